/*
 * Tests the weight a player carries, using per-item weights from the shipped item_weight data. One
 * test fills the inventory and the class-weapon slot, waits for the periodic recount, and checks
 * both the server copy and the client's synced copy. The other test drives updateWeightDelta
 * directly against a max weight of 1000 and checks the tier reached at each step.
 */
package com.fenrolor.leklai.common.component.cca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The weight a player carries, by the shipped item_weight data, recounted every second. */
class PlayerWeightComponentTest {

    @Test
    void theCarriedWeightIsRecountedFromTheInventoryAndTheClassWeapon() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Weight");
        alice.getInventory().add(new ItemStack(Items.IRON_INGOT, 10));
        alice.getInventory().add(new ItemStack(Items.ANVIL));
        alice.getInventory().add(new ItemStack(Items.WATER_BUCKET)); // no weight data: 0.01
        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).swapWeapon(new ItemStack(Items.MACE));

        // 20 ticks is one second, long enough for the recount to run at least once.
        game.tick(20);

        // Ten iron ingots at 12 each, an anvil at 400, the water bucket's 0.01 fallback, and the
        // mace at 500 held in the class-weapon slot.
        double expected = 10 * 12.0 + 400.0 + 0.01 + 500.0;
        assertEquals(expected, LeklaiEntityComponents.PLAYER_WEIGHT.get(alice).getCurrentWeight(), 1e-3);
        // The client player's component holds the same total, which shows the recount is synced to
        // the client.
        assertEquals(expected, LeklaiEntityComponents.PLAYER_WEIGHT.get(game.client.player).getCurrentWeight(), 1e-3);
    }

    @Test
    void weightTiersStartAtHalfNinetyAndPastTheMaximum() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("WeightB");
        PlayerWeightComponent weight = LeklaiEntityComponents.PLAYER_WEIGHT.get(alice);
        // A max weight of 1000 puts the tier edges at 500 (half), 900 (ninety percent), and
        // anything past 1000.
        alice.getAttribute(LeklaiEntityAttributes.MAX_WEIGHT).setBaseValue(1000.0);

        // The first argument is taken away and the second added, so this adds the anvil's 400 and
        // stays in tier 0.
        weight.updateWeightDelta(ItemStack.EMPTY, new ItemStack(Items.ANVIL));
        assertEquals(0, weight.getWeightTier());
        // 400 + 9 × 12 = 508, which is past 500.
        weight.updateWeightDelta(ItemStack.EMPTY, new ItemStack(Items.IRON_INGOT, 9));
        assertEquals(1, weight.getWeightTier()); // 508 of 1000
        // Swapping the 108 of iron for the 500 mace gives exactly 900, so the ninety percent edge
        // counts as reached.
        weight.updateWeightDelta(new ItemStack(Items.IRON_INGOT, 9), new ItemStack(Items.MACE));
        assertEquals(2, weight.getWeightTier()); // 900
        weight.updateWeightDelta(ItemStack.EMPTY, new ItemStack(Items.IRON_INGOT, 9));
        assertEquals(3, weight.getWeightTier()); // 1008
        assertEquals(1008.0, weight.getCurrentWeight(), 1e-3);
    }
}
