/*
 * Tracks the weight a player carries in two ways. updateWeightDelta adjusts the stored total when
 * one stack is replaced by another, taking away the old stack's weight and adding the new one's,
 * while serverTick recounts every inventory slot plus the class weapon once every 20 ticks and
 * overwrites the total, so any drift from missed updates is corrected within a second. Both paths
 * call sync only when the value changes. getWeightTier compares the total with the max_weight
 * attribute.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.data.ItemWeightDataEntry;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * The weight the player carries: the sum of the item weights in the inventory (and the class weapon slot),
 * against the {@code max_weight} attribute. Updated on each change made through
 * {@link #updateWeightDelta}, and recounted from the inventory every second.
 * <p>
 * Weight tiers: 0 under 50% of max weight, 1 from 50%, 2 from 90%, 3 over 100%.
 */
public final class PlayerWeightComponent implements AutoSyncedComponent, ServerTickingComponent {
    private static final String TAG_WEIGHT = "CurrentWeight";
    /**
     * Server ticks between two full recounts (20 ticks, about one second).
     */
    private static final int RECOUNT_INTERVAL = 20;

    private final Player player;
    private double currentWeight;
    /**
     * Counts up to RECOUNT_INTERVAL and is reset to 0 at each recount; it is not saved.
     */
    private int recountTicks;

    public PlayerWeightComponent(Player player) {
        this.player = player;
    }

    public double getCurrentWeight() {
        return currentWeight;
    }

    public double getMaxWeight() {
        return player.getAttributeValue(LeklaiEntityAttributes.MAX_WEIGHT);
    }

    public int getWeightTier() {
        double max = getMaxWeight();
        // Guards against dividing by zero: with a max of 0, any carried weight is tier 3 and none
        // is tier 0.
        if (max <= 0.0) return currentWeight > 0.0 ? 3 : 0;
        // Example: max 2000 and weight 1800 give 0.9, tier 2; exactly 2000 gives 1.0, still tier
        // 2, because tier 3 needs a ratio above 1.
        double ratio = currentWeight / max;
        if (ratio > 1.0) return 3;
        if (ratio >= 0.9) return 2;
        if (ratio >= 0.5) return 1;
        return 0;
    }

    /** Updates the weight for one stack replaced by another (either may be empty). */
    public void updateWeightDelta(ItemStack oldStack, ItemStack newStack) {
        var access = player.level().registryAccess();
        double delta = 0.0;
        if (!oldStack.isEmpty()) delta -= ItemWeightDataEntry.getTotalWeight(access, oldStack);
        if (!newStack.isEmpty()) delta += ItemWeightDataEntry.getTotalWeight(access, newStack);
        // Swapping stacks of equal weight changes nothing and sends no sync.
        if (delta == 0.0) return;
        // Clamped at 0 so taking away more than the tracked total can't go negative; the next
        // recount then sets the exact value.
        this.currentWeight = Math.max(0.0, currentWeight + delta);
        sync();
    }

    @Override
    public void serverTick() {
        // Pre-increment returns on ticks 1 to 19 and recounts on the 20th.
        if (++recountTicks < RECOUNT_INTERVAL) return;
        this.recountTicks = 0;

        var access = player.level().registryAccess();
        double total = 0.0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) total += ItemWeightDataEntry.getTotalWeight(access, stack);
        }
        PlayerClassWeaponComponent classWeapon = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(player);
        if (classWeapon != null && classWeapon.hasWeapon()) {
            total += ItemWeightDataEntry.getTotalWeight(access, classWeapon.getWeapon());
        }

        // The small tolerance keeps floating-point rounding between incremental updates and the
        // recount from causing a sync each second.
        if (Math.abs(total - currentWeight) > 1.0E-4) {
            this.currentWeight = total;
            sync();
        }
    }

    @Override
    public void writeData(ValueOutput output) {
        output.putDouble(TAG_WEIGHT, currentWeight);
    }

    @Override
    public void readData(ValueInput input) {
        // A missing tag gives 0; on the server the next recount replaces the loaded value anyway.
        this.currentWeight = input.getDoubleOr(TAG_WEIGHT, 0.0);
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_WEIGHT.sync(player);
    }
}
