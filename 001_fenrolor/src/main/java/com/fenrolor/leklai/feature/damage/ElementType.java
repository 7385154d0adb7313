package com.fenrolor.leklai.feature.damage;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public enum ElementType {
    NEUTRAL("neutral", 0x9C9393, "\u0003", LeklaiEntityAttributes.NEUTRAL_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.NEUTRAL_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.NEUTRAL_RESISTANCE, LeklaiEntityAttributes.FLAT_NEUTRAL_REDUCTION),
    WATER("water", 0x4169E1, "\u0007", LeklaiEntityAttributes.WATER_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.WATER_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.WATER_RESISTANCE, LeklaiEntityAttributes.FLAT_WATER_REDUCTION),
    EARTH("earth", 0x8B4513, "\n", LeklaiEntityAttributes.EARTH_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.EARTH_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.EARTH_RESISTANCE, LeklaiEntityAttributes.FLAT_EARTH_REDUCTION),
    FIRE("fire", 0xFF4500, "\u0004", LeklaiEntityAttributes.FIRE_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.FIRE_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.FIRE_RESISTANCE, LeklaiEntityAttributes.FLAT_FIRE_REDUCTION),
    WIND("wind", 0x98FB98, "\b", LeklaiEntityAttributes.WIND_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.WIND_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.WIND_RESISTANCE, LeklaiEntityAttributes.FLAT_WIND_REDUCTION),
    POISON("poison", 0x9400D3, "\u0012", LeklaiEntityAttributes.POISON_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.POISON_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.POISON_RESISTANCE, LeklaiEntityAttributes.FLAT_POISON_REDUCTION),
    HOLY("holy", 0xDDA0DD, "\t", LeklaiEntityAttributes.HOLY_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.HOLY_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.HOLY_RESISTANCE, LeklaiEntityAttributes.FLAT_HOLY_REDUCTION),
    SHADOW("shadow", 0x2F2F2F, "\u0013", LeklaiEntityAttributes.SHADOW_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.SHADOW_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.SHADOW_RESISTANCE, LeklaiEntityAttributes.FLAT_SHADOW_REDUCTION),
    GHOST("ghost", 0x778899, "\u0015", LeklaiEntityAttributes.GHOST_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.GHOST_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.GHOST_RESISTANCE, LeklaiEntityAttributes.FLAT_GHOST_REDUCTION),
    UNDEAD("undead", 0x556B2F, "\u0016", LeklaiEntityAttributes.UNDEAD_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.UNDEAD_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.UNDEAD_RESISTANCE, LeklaiEntityAttributes.FLAT_UNDEAD_REDUCTION),
    COLD("cold", 0x70C1E3, "\u0005", LeklaiEntityAttributes.COLD_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.COLD_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.COLD_RESISTANCE, LeklaiEntityAttributes.FLAT_COLD_REDUCTION),
    ELECTRIC("electric", 0xFFD700, "\u0006", LeklaiEntityAttributes.ELECTRIC_ATTACK_DAMAGE_FLAT, LeklaiEntityAttributes.ELECTRIC_ATTACK_DAMAGE_MULT, LeklaiEntityAttributes.ELECTRIC_RESISTANCE, LeklaiEntityAttributes.FLAT_ELECTRIC_REDUCTION);

    public final String name;
    public final int color;
    public final String icon;
    public final Holder<Attribute> damageFlat;
    public final Holder<Attribute> damageMult;
    public final Holder<Attribute> resistance;
    public final Holder<Attribute> flatReduction;

    ElementType(String name, int color, String icon, Holder<Attribute> damageFlat, Holder<Attribute> damageMult, Holder<Attribute> resistance, Holder<Attribute> flatReduction) {
        this.name = name;
        this.color = color;
        this.icon = icon;
        this.damageFlat = damageFlat;
        this.damageMult = damageMult;
        this.resistance = resistance;
        this.flatReduction = flatReduction;
    }

    public static ElementType fromDamageAttribute(Holder<Attribute> attribute) {
        for (ElementType type : values()) {
            if (type.damageFlat.equals(attribute)) {
                return type;
            }
        }
        return NEUTRAL;
    }

    public static ElementType fromResistanceAttribute(Holder<Attribute> attribute) {
        for (ElementType type : values()) {
            if (type.resistance.equals(attribute)) {
                return type;
            }
        }
        return NEUTRAL;
    }

    /** The element's colour, lifted halfway to white when too dark to read on a tooltip. */
    public int tooltipColor() {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        if (Math.max(r, Math.max(g, b)) >= 0x80) return color;
        return ((r + 0xFF) / 2) << 16 | ((g + 0xFF) / 2) << 8 | (b + 0xFF) / 2;
    }

}
