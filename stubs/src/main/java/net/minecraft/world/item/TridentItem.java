// Stand-in for Minecraft's TridentItem (net.minecraft.world.item.TridentItem): a trident.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        // This checks only the charge time, while the game also throws the trident.
        return getUseDuration(stack, entity) - remainingTime >= 10;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
