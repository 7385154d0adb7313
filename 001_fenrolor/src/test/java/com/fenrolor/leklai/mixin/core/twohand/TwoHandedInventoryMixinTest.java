/*
 * Checks the two-handed rule by running the inventory mixin's handlers directly rather than
 * through a woven Inventory. mixinOf builds a bare mixin and fills its shadowed player and
 * selected-slot fields from the live player. call invokes a handler by name with a cancellable
 * CallbackInfo and returns it, so a test can see whether the change was refused and, if not, make
 * the vanilla write itself. The damage bonus is measured through the damage test's incoming
 * helper, and the swap packet through the packet-listener mixin called via WovenMixin.
 */
package com.fenrolor.leklai.mixin.core.twohand;

import static com.fenrolor.leklai.mixin.core.damage.LivingEntityDamageMixinTest.incoming;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two-handed weapons (axes, by the shipped tag): the offhand stays empty while one is in the main hand, and an empty
 * offhand makes its hits stronger.
 */
class TwoHandedInventoryMixinTest {

    /** The inventory mixin of the player, with its shadowed fields as the player's inventory has them. */
    private static TwoHandedInventoryMixin mixinOf(ServerPlayer player) throws ReflectiveOperationException {
        // An empty anonymous subclass gives a mixin instance with nothing woven into a real
        // Inventory, so the fields it shadows must be filled by hand below.
        TwoHandedInventoryMixin mixin = new TwoHandedInventoryMixin() { };
        Field owner = TwoHandedInventoryMixin.class.getDeclaredField("player");
        owner.setAccessible(true);
        owner.set(mixin, player);
        Field selected = TwoHandedInventoryMixin.class.getDeclaredField("selected");
        selected.setAccessible(true);
        // The selected slot is copied once, when the mixin is built, so a test that changes the
        // selected slot must build a fresh mixin, as the second test does after each
        // setSelectedSlot.
        selected.setInt(mixin, player.getInventory().getSelectedSlot());
        return mixin;
    }

    /**
     * Runs every declared handler with this name on the given arguments plus a fresh cancellable
     * CallbackInfo, and returns that info; if no method has the name, nothing runs and the info
     * comes back uncancelled.
     */
    private static CallbackInfo call(TwoHandedInventoryMixin mixin, String handler, Object... args) throws ReflectiveOperationException {
        CallbackInfo ci = new CallbackInfo(handler, true);
        // Copying into an array one longer leaves the last slot for the CallbackInfo, which an
        // injector handler takes as its final parameter.
        Object[] withCi = java.util.Arrays.copyOf(args, args.length + 1);
        withCi[args.length] = ci;
        // Methods are matched by name only, so the arguments must fit every declared method that
        // shares the handler's name.
        for (Method m : TwoHandedInventoryMixin.class.getDeclaredMethods()) {
            if (m.getName().equals(handler)) {
                m.setAccessible(true);
                m.invoke(mixin, withCi);
            }
        }
        return ci;
    }

    /**
     * Counts every item entity in the level, not only those near the player, so drops add up
     * across one test: the second test expects 1 and then 2.
     */
    private static List<ItemEntity> dropped(ServerPlayer player) {
        return player.level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
    }

    @Test
    void takingAnAxeInTheSelectedSlotDropsTheOffhand() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Axe");
        alice.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        ItemStack axe = new ItemStack(Items.IRON_AXE);

        // The handler sees setItem(0, axe) before it happens; slot 0 is the selected slot of a
        // freshly joined player, as the main-hand assertion relies on.
        CallbackInfo ci = call(mixinOf(alice), "preventTwoHandedConflicts", 0, axe);
        // Without cancellation the vanilla write would follow the injection point, so the test
        // performs it itself.
        if (!ci.isCancelled()) alice.getInventory().setItem(0, axe);

        assertTrue(alice.getMainHandItem().is(Items.IRON_AXE));
        assertTrue(alice.getOffhandItem().isEmpty());
        assertTrue(dropped(alice).getFirst().getItem().is(Items.SHIELD));
    }

    @Test
    void theOffhandRefusesItemsNextToAnAxeAndScrollingToAnAxeEmptiesIt() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("AxeB");
        alice.getInventory().setItem(0, new ItemStack(Items.IRON_AXE));
        alice.getInventory().setItem(1, new ItemStack(Items.IRON_SWORD));

        // With the axe selected in slot 0, an offhand insert is refused, and the refused shield is
        // the one item entity in the level, so it is dropped rather than deleted.
        assertTrue(call(mixinOf(alice), "preventTwoHandedConflicts", Inventory.SLOT_OFFHAND, new ItemStack(Items.SHIELD)).isCancelled());
        assertEquals(1, dropped(alice).size());

        // Selecting the sword slot lifts the rule; a new mixin is built so that its copied
        // selected slot is 1.
        alice.getInventory().setSelectedSlot(1);
        assertFalse(call(mixinOf(alice), "preventTwoHandedConflicts", Inventory.SLOT_OFFHAND, new ItemStack(Items.SHIELD)).isCancelled());
        alice.getInventory().setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.SHIELD));

        alice.getInventory().setSelectedSlot(0);
        // The selection is switched back first, so the axe is in the main hand when the handler
        // runs; the shield already in the offhand is dropped, making two item entities.
        call(mixinOf(alice), "onHotbarSlotChange", 0);
        assertTrue(alice.getOffhandItem().isEmpty());
        assertEquals(2, dropped(alice).size());
    }

    @Test
    void anAxeHitsHarderWithTheOffhandEmpty() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("AxeC");
        Mob zombie = game.spawn(EntityType.ZOMBIE, 0, 64, 2);
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        var swing = zombie.level().damageSources().playerAttack(alice);

        // The same 10 incoming damage becomes 15 with the offhand empty, a factor of 1.5, and
        // stays 10 once a shield fills the offhand.
        assertEquals(15.0f, incoming(zombie, swing, 10.0f), 1e-4f);
        alice.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        assertEquals(10.0f, incoming(zombie, swing, 10.0f), 1e-4f);
    }

    @Test
    void theSwapPacketCantMoveAnAxeIntoTheOffhand() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("AxeD");
        // The listener mixin is built directly and given its player, so no connection is needed.
        ServerGamePacketListenerImplMixin connection = new ServerGamePacketListenerImplMixin();
        connection.player = alice;
        var swap = new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, BlockPos.ZERO, Direction.DOWN);

        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // Each call gets a fresh CallbackInfo because cancellation, once set, stays set.
        CallbackInfo refused = new CallbackInfo("handlePlayerAction", true);
        WovenMixin.call(connection, "preventTwoHandedSwap", swap, refused);
        assertTrue(refused.isCancelled());

        // A sword is not two-handed, so the same swap packet is let through.
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        CallbackInfo swapped = new CallbackInfo("handlePlayerAction", true);
        WovenMixin.call(connection, "preventTwoHandedSwap", swap, swapped);
        assertFalse(swapped.isCancelled());
    }
}
