/*
 * Wraps a vanilla DamageSource around a list of DamageComponents, which damage handlers can read
 * back through getDamageComponents. Both factories resolve the DamageType holder from the world's
 * registry by key, and throw if the registry or the key is missing. ofSkill makes the attacker
 * both the direct and the causing entity. ofProjectile makes the projectile the direct entity and
 * its owner, which may be null, the cause.
 */
package com.fenrolor.leklai.feature.damage;

import com.fenrolor.leklai.common.entity.AbstractSkillProjectile;
import com.fenrolor.leklai.feature.skill.damage.DamageSpec;
import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A {@link DamageSource} that carries a list of {@link DamageComponent}s.
 *
 * <p>Use via factory methods {@link #ofSkill}, {@link #ofProjectile}.
 */
public class HybridSkillDamageSource extends DamageSource {

    /**
     * Holds the exact list passed to the constructor; this class neither copies nor modifies it.
     */
    private final List<DamageComponent> components;

    private HybridSkillDamageSource(Holder<DamageType> type, Entity directEntity,
                                    @Nullable Entity causingEntity, List<DamageComponent> components) {
        // causingEntity can be null only through ofProjectile, since both ofSkill paths pass the
        // attacker.
        super(type, directEntity, causingEntity);
        this.components = components;
    }

    public static HybridSkillDamageSource ofSkill(Level world, ResourceKey<DamageType> damageTypeKey,
                                                  LivingEntity attacker, DamageSpec damageSpec) {
        // The same LivingEntity is passed twice, so both the direct and the causing entity report
        // the attacker.
        return new HybridSkillDamageSource(
                world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(damageTypeKey),
                attacker, attacker, damageSpec.getDamageComponents()
        );
    }

    /**
     * Resolves a {@link SkillDamageProfile} into a {@link DamageSpec} (via {@link DamageSpec#of}) and wraps it.
     */
    public static HybridSkillDamageSource ofSkill(Level world, ResourceKey<DamageType> damageTypeKey,
                                                  LivingEntity attacker, SkillDamageProfile damageProfile) {
        return ofSkill(world, damageTypeKey, attacker, DamageSpec.of(damageProfile));
    }

    public static HybridSkillDamageSource ofProjectile(Level world, ResourceKey<DamageType> damageTypeKey,
                                                       AbstractSkillProjectile projectile, @Nullable Entity owner) {
        // The component list comes from the projectile itself rather than from a spec, so the
        // source carries whatever the projectile holds when the source is built.
        return new HybridSkillDamageSource(
                world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(damageTypeKey),
                projectile, owner, projectile.getDamageComponents()
        );
    }

    /**
     * Returns the stored list itself, so callers see any later changes its owner makes to it.
     */
    public List<DamageComponent> getDamageComponents() { return components; }
}
