/*
 * Checks the pickup cap, which is 1.1 times the MAX_WEIGHT attribute. touch weaves ItemEntityMixin
 * into an item entity with WovenMixin and runs preventOverweightPickup with a cancellable
 * playerTouch callback. A true result means the handler took over the pickup, possibly moving only
 * part of the stack; false means vanilla pickup goes on. The expected counts are worked out from
 * the per-item weights noted in the tests, where an iron ingot weighs 12.
 */
package com.fenrolor.leklai.mixin.core.weight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.component.cca.PlayerWeightComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Picking items up stops at 110% of the player's max weight. */
class ItemEntityMixinTest {

    /** The item entity touched by the player, with the mixin's handler run where it injects; returns whether it took over. */
    private static boolean touch(ItemEntity item, Player player) {
        // The woven entity is the one the handler acts on, so counts are read from the returned
        // entity's stack, which the tests assume is the same stack as the item passed in.
        ItemEntity woven = WovenMixin.weave(ItemEntityMixin.class, item);
        CallbackInfo ci = new CallbackInfo("playerTouch", true);
        WovenMixin.call(woven, "preventOverweightPickup", player, ci);
        return ci.isCancelled();
    }

    @Test
    void aPlayerNearTheWeightLimitPicksUpOnlyWhatStillFits() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Carry");
        alice.getAttribute(LeklaiEntityAttributes.MAX_WEIGHT).setBaseValue(1000.0);
        alice.getInventory().add(new ItemStack(Items.ANVIL));
        alice.getInventory().add(new ItemStack(Items.ANVIL));
        // Ticking lets the weight component count the two anvils added straight to the inventory
        // before any pickup.
        game.tick(20); // 800 carried
        ItemEntity ingots = new ItemEntity(alice.level(), 0, 64, 0, new ItemStack(Items.IRON_INGOT, 30));

        // 30 ingots weigh 360 against 300 of headroom, so the whole stack does not fit and the
        // handler takes over.
        assertTrue(touch(ingots, alice));

        // 1100 - 800 = 300 left: 25 ingots of 12
        assertEquals(25, alice.getInventory().getItem(alice.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_INGOT))).getCount());
        // 30 - 25 = 5 ingots are left on the ground.
        assertEquals(5, ingots.getItem().getCount());
        // The carried weight lands exactly on the cap: 800 + 25 × 12 = 1100 = 1.1 × 1000.
        assertEquals(1100.0, LeklaiEntityComponents.PLAYER_WEIGHT.get(alice).getCurrentWeight(), 1e-3);
    }

    @Test
    void whatTheFullInventoryCannotHoldStaysOnTheGround() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CarryC");
        alice.getInventory().add(new ItemStack(Items.IRON_INGOT, 61)); // room for 3 more
        // Every remaining empty main-inventory slot gets a full glass stack, so the only free
        // space left is the 3 missing from the 61-ingot stack.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) if (alice.getInventory().getItem(i).isEmpty()) alice.getInventory().setItem(i, new ItemStack(Items.GLASS, 64));
        game.tick(20);
        double carried = LeklaiEntityComponents.PLAYER_WEIGHT.get(alice).getCurrentWeight();
        // Setting max to (carried + 306) / 1.1 puts the cap at carried + 306; 306 / 12 = 25.5, so
        // 25 ingots fit by weight, while space allows only 3.
        alice.getAttribute(LeklaiEntityAttributes.MAX_WEIGHT).setBaseValue((carried + 306) / 1.1); // 25 ingots of 12 still fit
        ItemEntity ingots = new ItemEntity(alice.level(), 0, 64, 0, new ItemStack(Items.IRON_INGOT, 30));

        assertTrue(touch(ingots, alice));

        // Space wins over weight: 3 are taken and 30 - 3 = 27 stay.
        assertEquals(27, ingots.getItem().getCount());
        // Only the 3 ingots that were moved add weight: 3 × 12 = 36.
        assertEquals(carried + 3 * 12, LeklaiEntityComponents.PLAYER_WEIGHT.get(alice).getCurrentWeight(), 1e-3);
    }

    @Test
    void nothingIsTakenPastTheLimitAndLightLoadsAreLeftToTheGame() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CarryB");
        alice.getAttribute(LeklaiEntityAttributes.MAX_WEIGHT).setBaseValue(1000.0);
        PlayerWeightComponent weight = LeklaiEntityComponents.PLAYER_WEIGHT.get(alice);

        ItemEntity ingot = new ItemEntity(alice.level(), 0, 64, 0, new ItemStack(Items.IRON_INGOT, 1));
        // One ingot weighs 12 against a cap of 1100 with nothing carried, so the handler does not
        // cancel.
        assertFalse(touch(ingot, alice)); // fits: the game's own pickup goes on

        // The weight is pushed straight into the component, so it counts toward the cap without
        // any item being in the inventory.
        weight.updateWeightDelta(ItemStack.EMPTY, new ItemStack(Items.MACE, 2)); // 1000
        weight.updateWeightDelta(ItemStack.EMPTY, new ItemStack(Items.IRON_INGOT, 8)); // 1096
        // 1096 + 12 = 1108 exceeds the 1100 cap and not even one ingot fits, so the handler
        // cancels and moves nothing.
        assertTrue(touch(ingot, alice));
        assertEquals(1, ingot.getItem().getCount());
        // -1 means no slot holds an iron ingot, so nothing was moved into the inventory.
        assertEquals(-1, alice.getInventory().findSlotMatchingItem(new ItemStack(Items.IRON_INGOT)));
    }
}
