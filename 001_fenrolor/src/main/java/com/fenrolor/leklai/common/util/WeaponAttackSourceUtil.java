package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.common.init.impl.ModElementMapping;
import com.fenrolor.leklai.feature.damage.HybridSkillDamageSource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Tells plain weapon hits (a swing, an arrow) from elemental, magic and skill damage, so the damage
 * resolvers know whether the weapon's element data applies.
 */
public final class WeaponAttackSourceUtil {
    private WeaponAttackSourceUtil() {
    }

    /**
     * A basic weapon attack: dealt by an attacker, not a skill, carrying no elemental or magic tag, and
     * tagged as a player attack, melee or projectile damage.
     */
    public static boolean isBasicWeaponAttack(DamageSource source, @Nullable LivingEntity attacker) {
        // Damage with no attacker is never a weapon attack.
        if (attacker == null) return false;
        // The skill and elemental checks come first, so a skill or elemental hit that also carries
        // a melee or projectile tag still gives false.
        if (source instanceof HybridSkillDamageSource) return false;
        if (ModElementMapping.hasElementalOrMagicTag(source)) return false;

        return source.is(DamageTypeTags.IS_PLAYER_ATTACK)
                || source.is(LeklaiTags.DamageTags.MELEE_DAMAGE)
                || source.is(LeklaiTags.DamageTags.PROJECTILE_DAMAGE);
    }
}
