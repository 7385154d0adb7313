/*
 * Builds a class_1282 that also serves as a HybridDamageSource, forwarding its damage components
 * to a delegate fixed at construction. Both factories look up the class_8110 entry for the given
 * key in the world's registries. ofSkill uses the attacker as both direct and causing entity and
 * uses the SkillDamage as the delegate. ofProjectile uses the projectile as both direct entity and
 * delegate, with an owner that may be null.
 */
package com.fenrolor.leklai.system.damage;

import com.fenrolor.leklai.common.entity.AbstractSkillProjectile;
import com.fenrolor.leklai.system.skill.SkillDamage;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.jspecify.annotations.Nullable;

/**
 * Skill-based damage source with element support.
 * Damage components are taken from the delegate.
 */
public class HybridSkillDamageSource extends class_1282 implements HybridDamageSource {
    private final HybridDamageSource delegate;

    /**
     * Private so that instances come only from the factories, which pick the entities and delegate
     * together.
     */
    private HybridSkillDamageSource(
            class_6880<class_8110> type,
            class_1297 directEntity,
            @Nullable class_1297 causingEntity,
            HybridDamageSource delegate
    ) {
        super(type, directEntity, causingEntity);
        this.delegate = delegate;
    }

    @Override
    public List<DamageComponent> getDamageComponents() {
        // Forwards every call to the delegate, so the components depend on the delegate's current
        // state and are not stored here.
        return delegate.getDamageComponents();
    }

    /**
     * Direct skill damage caused by the attacker.
     */
    public static HybridSkillDamageSource ofSkill(
            class_1937 world,
            class_5321<class_8110> key,
            class_1309 attacker,
            SkillDamage skill
    ) {
        // The attacker fills both entity slots, so the direct entity and the cause are the same.
        return new HybridSkillDamageSource(
                world.method_30349().method_30530(class_7924.field_42534).method_46747(key),
                attacker,
                attacker, skill
        );
    }

    /**
     * Projectile-based skill damage.
     */
    public static HybridSkillDamageSource ofProjectile(
            class_1937 world,
            class_5321<class_8110> key,
            AbstractSkillProjectile projectile,
            @Nullable class_1297 owner
    ) {
        // The projectile is both the direct entity and the component delegate, and a null owner
        // leaves the causing entity empty.
        return new HybridSkillDamageSource(
                world.method_30349().method_30530(class_7924.field_42534).method_46747(key),
                projectile,
                owner, projectile
        );
    }

    @Deprecated
    public static HybridSkillDamageSource source(class_1937 world, class_5321<class_8110> key, class_1309 attacker, SkillDamage skill) {
        // Forwards unchanged to ofSkill.
        return ofSkill(world, key, attacker, skill);
    }
}
