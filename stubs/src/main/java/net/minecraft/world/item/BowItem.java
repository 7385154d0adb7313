// Stand-in for Minecraft's BowItem (net.minecraft.world.item.BowItem): a bow; draw power grows with the ticks it was held.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    public static final int MAX_DRAW_DURATION = 20;

    public BowItem(Properties properties) {
        super(properties);
    }

    /** Draw power in [0, 1] after holding the bow for the given ticks. */
    public static float getPowerForTime(int ticks) {
        // Power grows linearly here; Minecraft curves it as (t² + 2t) / 3 with t = ticks / 20,
        // capped at 1.
        return Math.max(0.0F, Math.min(ticks / (float) MAX_DRAW_DURATION, 1.0F));
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        return getPowerForTime(getUseDuration(stack, entity) - remainingTime) >= 0.1F;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
