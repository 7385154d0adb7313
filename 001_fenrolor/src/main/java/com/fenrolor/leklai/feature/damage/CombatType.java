package com.fenrolor.leklai.feature.damage;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jspecify.annotations.Nullable;

/**
 * The way a hit is delivered (melee, ranged, magic), next to its {@link ElementType}.
 * Each type has its own flat damage bonus, damage multiplier and resistance attributes;
 * {@link #name} is the key item element data uses for it.
 */
public enum CombatType {
    MELEE("melee", LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.MELEE_RESISTANCE),
    RANGED("ranged", LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.PROJECTILE_RESISTANCE),
    MAGIC("magic", LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.MAGIC_RESISTANCE);

    /**
     * The key in item element data. Renaming it stops existing data from matching this type.
     */
    public final String name;
    public final Holder<Attribute> damageFlat;
    public final Holder<Attribute> damageMult;
    public final Holder<Attribute> resistance;

    CombatType(String name, Holder<Attribute> damageFlat, Holder<Attribute> damageMult, Holder<Attribute> resistance) {
        this.name = name;
        this.damageFlat = damageFlat;
        this.damageMult = damageMult;
        this.resistance = resistance;
    }

    /** Whether this type has its damage and resistance attributes, so it can scale a hit. */
    public boolean hasAttributes() {
        return damageFlat != null && damageMult != null && resistance != null;
    }

    /** The combat type whose flat damage attribute this is, or null. */
    public static @Nullable CombatType fromDamageAttribute(Holder<Attribute> attribute) {
        for (CombatType type : values()) {
            // Only the flat damage attribute matches; passing the multiplier attribute returns
            // null.
            if (type.damageFlat.equals(attribute)) {
                return type;
            }
        }
        return null;
    }

    /** The combat type whose resistance attribute this is, or null. */
    public static @Nullable CombatType fromResistanceAttribute(Holder<Attribute> attribute) {
        for (CombatType type : values()) {
            if (type.resistance.equals(attribute)) {
                return type;
            }
        }
        return null;
    }

    /** The combat type with this {@link #name} (case-insensitive), or null. */
    public static @Nullable CombatType byName(String name) {
        // Case is ignored, so "MELEE" and "Melee" both find MELEE. Any other string gives null.
        for (CombatType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
