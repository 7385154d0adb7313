/*
 * Builds Minecraft damage sources that also report a list of damage components, taking those
 * components from the skill or projectile the source was built for. Each factory resolves the
 * damage type from the world's registry, then passes the entities and the component supplier to
 * the private constructor.
 */
package com.fenrolor.leklai.system.damage;

import com.fenrolor.leklai.common.entity.AbstractSkillProjectile;
import com.fenrolor.leklai.system.skill.SkillDamage;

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

public class HybridSkillDamageSource extends DamageSource implements HybridDamageSource {
    /**
     * The skill or projectile this source was created from; it answers every component query.
     */
    private final HybridDamageSource delegate;

    private HybridSkillDamageSource(Holder<DamageType> type, Entity directEntity,
                                    @Nullable Entity causingEntity, HybridDamageSource delegate) {
        super(type, directEntity, causingEntity);
        this.delegate = delegate;
    }

    @Override
    public List<DamageComponent> getDamageComponents() {
        // The result is whatever the delegate returns at call time.
        return delegate.getDamageComponents();
    }

    public static HybridSkillDamageSource ofSkill(Level world, ResourceKey<DamageType> key,
                                                  LivingEntity attacker, SkillDamage skill) {
        // Throws if the damage type registry or the key is absent from this world's registry
        // access.
        Holder<DamageType> holder = world.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(key);
        // A skill hit has no separate projectile, so the attacker is both direct and causing
        // entity.
        return new HybridSkillDamageSource(holder, attacker, attacker, skill);
    }

    public static HybridSkillDamageSource ofProjectile(Level world, ResourceKey<DamageType> key,
                                                       AbstractSkillProjectile projectile,
                                                       @Nullable Entity owner) {
        Holder<DamageType> holder = world.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(key);
        // The projectile is the direct entity and supplies the components; a null owner leaves no
        // causing entity.
        return new HybridSkillDamageSource(holder, projectile, owner, projectile);
    }

    @Deprecated
    public static HybridSkillDamageSource source(Level world, ResourceKey<DamageType> key,
                                                 LivingEntity attacker, SkillDamage skill) {
        // Kept as an alias and behaves exactly like ofSkill.
        return ofSkill(world, key, attacker, skill);
    }
}
