package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * The player's class weapon slot: one weapon kept outside the inventory, drawn in combat stance.
 * It accepts only weapons in the item tags the player's class allows.
 */
public final class PlayerClassWeaponComponent implements AutoSyncedComponent {
    private static final String TAG_WEAPON = "ClassWeapon";

    private final Player player;
    /**
     * Never null; an empty stack means the slot is empty.
     */
    private ItemStack weapon = ItemStack.EMPTY;

    public PlayerClassWeaponComponent(Player player) {
        this.player = player;
    }

    public ItemStack getWeapon() {
        return weapon;
    }

    public boolean hasWeapon() {
        return !weapon.isEmpty();
    }

    /** Whether the stack is a weapon the player's current class may hold in the class weapon slot. */
    public boolean canHoldWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Without a class component, or with no class loaded, no weapon is allowed.
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        PlayerClass cls = classComponent != null ? classComponent.getCurrentClass() : null;
        if (cls == null) return false;
        // Any one matching tag is enough; a class with no tags allows no weapon.
        for (TagKey<Item> tag : cls.getAllowedWeaponTags()) {
            if (stack.is(tag)) return true;
        }
        return false;
    }

    /** Puts the stack (or an empty stack) in the slot, replacing what was there. */
    public void swapWeapon(ItemStack stack) {
        // canHoldWeapon is not called here, so callers check the stack first. The stack is stored
        // as given, not copied.
        this.weapon = stack.isEmpty() ? ItemStack.EMPTY : stack;
        sync();
    }

    public void clearWeapon() {
        this.weapon = ItemStack.EMPTY;
        sync();
    }

    @Override
    public void writeData(ValueOutput output) {
        // An empty slot writes no tag; readData turns the missing tag back into an empty stack.
        if (!weapon.isEmpty()) {
            output.store(TAG_WEAPON, ItemStack.CODEC, weapon);
        }
    }

    @Override
    public void readData(ValueInput input) {
        this.weapon = input.read(TAG_WEAPON, ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    public void sync() {
        // Only the server syncs; on the client this does nothing.
        if (!player.level().isClientSide()) {
            LeklaiEntityComponents.PLAYER_CLASS_WEAPON.sync(player);
        }
    }
}
