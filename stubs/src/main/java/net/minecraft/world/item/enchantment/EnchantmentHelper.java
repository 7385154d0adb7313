// Stand-in for Minecraft's EnchantmentHelper (net.minecraft.world.item.enchantment.EnchantmentHelper): enchantment effects on combat values; the stand-in has no enchantment effects, so values pass through.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** Armour effectiveness against an attack with this weapon: unchanged (no enchantment effects here). */
    public static float modifyArmorEffectiveness(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float armorEffectiveness) {
        return armorEffectiveness;
    }
}
