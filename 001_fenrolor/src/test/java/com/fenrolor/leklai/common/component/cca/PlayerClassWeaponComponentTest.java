/*
 * Tests the class weapon slot from several sides. It covers the creative-inventory payload that
 * fills the slot and which items the class accepts. It also covers the mixin handlers that make a
 * drawn weapon stand in for the selected, main-hand and weapon item, and the trident handlers that
 * return a thrown trident to the slot it left. Most handlers are called directly: handler finds a
 * declared method by name through reflection, and held builds a CallbackInfoReturnable, appends it
 * to the arguments and reports what a cancelling handler returned. The stance component is toggled
 * and its combat draw finished before the handlers swap in the weapon.
 */
package com.fenrolor.leklai.common.component.cca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.SwapClassWeaponInventoryPayloadC2S;
import com.fenrolor.leklai.mixin.core.classweapon.InventoryMenuMixin;
import com.fenrolor.leklai.mixin.core.classweapon.InventoryMixin;
import com.fenrolor.leklai.mixin.core.classweapon.edgecase.AbstractArrowMixin;
import com.fenrolor.leklai.mixin.core.classweapon.edgecase.TridentItemMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The class weapon slot: filled from the creative inventory's payload, used as the main hand when drawn. */
class PlayerClassWeaponComponentTest {

    /**
     * Makes the first declared method with this name accessible and invokes it. Overloads are not
     * told apart, and getDeclaredMethods has no set order. Throws NoSuchMethodException when no
     * method matches.
     */
    private static Object handler(Object mixin, Class<?> declaring, String name, Object... args) throws ReflectiveOperationException {
        for (Method m : declaring.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void aCreativePlayerPutsAnIronSwordInTheClassWeaponSlot() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Weapon");
        alice.setGameMode(GameType.CREATIVE);

        // a novice's weapon by leklai:weapon_style/sword, which names the vanilla #minecraft:swords
        SwapClassWeaponInventoryPayloadC2S.send(50, new ItemStack(Items.IRON_SWORD, 3));

        // Of the three swords sent, the slot keeps a count of 1, and the client player's copy
        // shows the same sword.
        assertEquals(1, LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).getWeapon().getCount());
        assertTrue(LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(game.client.player).getWeapon().is(Items.IRON_SWORD));
    }

    @Test
    void onlyCreativePlayersAndWeaponsTheClassAllowsGetIn() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("WeaponB");
        PlayerClassWeaponComponent slot = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice);

        // The player is not creative yet, so even an allowed mace is refused.
        SwapClassWeaponInventoryPayloadC2S.send(50, new ItemStack(Items.MACE));
        assertFalse(slot.hasWeapon());
        alice.setGameMode(GameType.CREATIVE);
        SwapClassWeaponInventoryPayloadC2S.send(50, new ItemStack(Items.BOW)); // novices hold swords, axes, spears, maces
        assertFalse(slot.hasWeapon());
        SwapClassWeaponInventoryPayloadC2S.send(50, new ItemStack(Items.MACE));
        assertTrue(slot.hasWeapon());
        // An empty stack clears the slot.
        SwapClassWeaponInventoryPayloadC2S.send(50, ItemStack.EMPTY);
        assertFalse(slot.hasWeapon());
    }

    @Test
    void theDrawnClassWeaponIsTheSelectedItem() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("WeaponC");
        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).swapWeapon(new ItemStack(Items.MACE));
        // An empty anonymous subclass gives an InventoryMixin instance. Its private player field
        // is set by reflection so the handler acts for alice.
        InventoryMixin inventory = new InventoryMixin() { };
        Field player = InventoryMixin.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(inventory, alice);

        // While sheathed the handler leaves the callback uncancelled, so vanilla's selected item
        // stands.
        CallbackInfoReturnable<ItemStack> sheathed = new CallbackInfoReturnable<>("getSelectedItem", true);
        handler(inventory, InventoryMixin.class, "useClassWeaponInCombatStance", sheathed);
        assertFalse(sheathed.isCancelled());

        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(alice);
        // The stance is toggled and the combat draw finished before the second call, which then
        // returns the mace.
        stance.toggleStance();
        stance.finishCombatDraw();
        CallbackInfoReturnable<ItemStack> drawn = new CallbackInfoReturnable<>("getSelectedItem", true);
        handler(inventory, InventoryMixin.class, "useClassWeaponInCombatStance", drawn);
        assertTrue(drawn.getReturnValue().is(Items.MACE));
    }

    @Test
    void theDrawnClassWeaponIsTheMainHandAndWeaponItem() {
        TestGame game = new TestGame();
        // This weave uses the class-weapon LivingEntityMixin, not the skill-status one with the
        // same simple name.
        ServerPlayer alice = WovenMixin.weave(com.fenrolor.leklai.mixin.core.classweapon.LivingEntityMixin.class, game.join("WeaponE"));
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).swapWeapon(new ItemStack(Items.MACE));
        assertNull(held(alice, "useClassWeaponMainHand")); // sheathed: the sword
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(alice);
        stance.toggleStance();
        stance.finishCombatDraw();

        assertTrue(held(alice, "useClassWeaponMainHand").is(Items.MACE));
        assertTrue(held(alice, "useClassWeaponAsWeaponItem").is(Items.MACE));
        assertTrue(held(alice, "useClassWeaponByHand", InteractionHand.MAIN_HAND).is(Items.MACE));
        assertTrue(held(alice, "useClassWeaponBySlot", EquipmentSlot.MAINHAND).is(Items.MACE));
        assertNull(held(alice, "useClassWeaponBySlot", EquipmentSlot.OFFHAND)); // the offhand stays what it is
    }

    /** What the getter's head handler answers instead (null: the getter's own answer stands). */
    private static ItemStack held(ServerPlayer woven, String handler, Object... args) {
        // The callback is appended after the caller's own arguments, matching the handler's
        // parameter order.
        CallbackInfoReturnable<ItemStack> cir = new CallbackInfoReturnable<>(handler, true);
        Object[] withCir = java.util.Arrays.copyOf(args, args.length + 1);
        withCir[args.length] = cir;
        WovenMixin.call(woven, handler, withCir);
        return cir.isCancelled() ? cir.getReturnValue() : null;
    }

    @Test
    void aPickedUpTridentGoesBackToTheSlotItWasThrownFrom() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("WeaponD");
        // The anonymous subclass supplies a trident as the pickup item.
        AbstractArrowMixin arrow = new AbstractArrowMixin() {
            @Override
            protected ItemStack getPickupItem() {
                return new ItemStack(Items.TRIDENT);
            }
        };
        arrow.pickup = AbstractArrow.Pickup.ALLOWED;
        int hotbar3 = InventoryMenu.USE_ROW_SLOT_START + 3; // the menu slot of hotbar slot 3
        // The arrow records the menu slot it was thrown from.
        arrow.setItemSlot(hotbar3);

        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("tryPickup", true);
        // The inventory slot is empty, so the handler puts the trident there and answers true.
        // Hotbar slot 3 then holds it.
        handler(arrow, AbstractArrowMixin.class, "redirectPickupToOriginSlot", alice, cir);
        assertTrue(cir.getReturnValue());
        assertTrue(alice.getInventory().getItem(3).is(Items.TRIDENT));

        // A second pickup into the now-filled slot is not redirected.
        CallbackInfoReturnable<Boolean> taken = new CallbackInfoReturnable<>("tryPickup", true);
        handler(arrow, AbstractArrowMixin.class, "redirectPickupToOriginSlot", alice, taken);
        assertFalse(taken.isCancelled()); // slot filled: vanilla pickup goes on
    }

    @Test
    void theInventoryMenuHasTheClassWeaponSlotAndATridentThrownFromItComesBack() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("WeaponF");
        InventoryMenu menu = WovenMixin.weave(InventoryMenuMixin.class, alice.inventoryMenu); // shares alice's menu slots
        // Calls the constructor-tail handler by hand with the inventory, active flag and owner the
        // menu was built with. This appends the class weapon slot as the menu's last slot.
        WovenMixin.call(menu, "addClassWeaponSlot", alice.getInventory(), true, alice, new CallbackInfo("<init>", false));
        Slot slot = alice.inventoryMenu.slots.getLast();
        PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice);

        // The slot checks the class's weapons, so a bow may not go in.
        assertFalse(slot.mayPlace(new ItemStack(Items.BOW)));
        slot.set(new ItemStack(Items.TRIDENT)); // spears (tridents among them) are a novice's weapons
        // Setting the menu slot writes through to the component and syncs to the client's copy.
        assertTrue(component.getWeapon().is(Items.TRIDENT));
        assertTrue(LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(game.client.player).getWeapon().is(Items.TRIDENT));

        TridentItemMixin trident = new TridentItemMixin();
        // Runs the handler that records the trident's source slot before releaseUsing consumes the
        // item. 0 is the time-left argument.
        handler(trident, TridentItemMixin.class, "captureSlotBeforeConsume", slot.getItem(), alice.level(), alice, 0,
                new CallbackInfoReturnable<Boolean>("releaseUsing", false));
        Field thrownFrom = TridentItemMixin.class.getDeclaredField("leklai$capturedSlotIndex");
        thrownFrom.setAccessible(true);
        assertEquals(slot.index, thrownFrom.get(trident));
        // Removing the item from the slot empties the component, as a throw would.
        assertTrue(slot.remove(1).is(Items.TRIDENT));
        assertFalse(component.hasWeapon());

        AbstractArrowMixin thrown = new AbstractArrowMixin() {
            @Override
            protected ItemStack getPickupItem() {
                return new ItemStack(Items.TRIDENT);
            }
        };
        thrown.pickup = AbstractArrow.Pickup.ALLOWED;
        // The thrown trident carries the class weapon slot's menu index recorded above.
        thrown.setItemSlot(slot.index);
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("tryPickup", true);
        // The slot is empty, so the pickup is redirected into it and the component holds the
        // trident again.
        handler(thrown, AbstractArrowMixin.class, "redirectPickupToOriginSlot", alice, cir);
        assertTrue(cir.getReturnValue());
        assertTrue(component.getWeapon().is(Items.TRIDENT));
    }
}
