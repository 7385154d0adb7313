/*
 * Defines the mod's entity attributes as static fields. Each field's initializer registers the
 * attribute in the built-in attribute registry when the class loads, through living or player,
 * which also records the holder in the LIVING or PLAYER list. addLivingAttributes and
 * addPlayerAttributes later add those recorded holders, with their defaults, to an entity's
 * AttributeSupplier builder. Because static initializers run in source order, the two lists must
 * stay declared above every attribute field, or living and player would add to a null list while
 * the class loads.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.Leklai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/**
 * Leklai's entity attributes. Each one is registered in {@link BuiltInRegistries#ATTRIBUTE} as
 * {@code leklai:<name>} (translation key {@code attribute.name.<name>}) when this class is first used,
 * the way vanilla's {@code Attributes} are.
 * <p>
 * Combat, elemental and recovery attributes are given to every living entity
 * ({@link #addLivingAttributes}); resource, weight and experience attributes only to players
 * ({@link #addPlayerAttributes}).
 * <p>
 * Value conventions: {@code *_MULT}, resistances, crit/back/special bonuses and experience gains are
 * fractions (0.1 = +10%); {@code *_FLAT} and {@code FLAT_*_REDUCTION} are damage points.
 */
public final class LeklaiEntityAttributes {
    /**
     * Holds only static members; no instances.
     */
    private LeklaiEntityAttributes() {}

    /**
     * Upper bound, and with a minus sign the lower bound, for attributes that hold damage points
     * or other plain amounts.
     */
    private static final double MAX_FLAT = 1_000_000.0;
    /**
     * Upper bound for fraction attributes; 1024 allows a bonus of up to 102400% in the 0.1 = +10%
     * convention.
     */
    private static final double MAX_FRACTION = 1024.0;

    /**
     * Filled while the attribute fields below initialize, which is why both lists come first.
     */
    private static final List<Holder<Attribute>> LIVING = new ArrayList<>();
    private static final List<Holder<Attribute>> PLAYER = new ArrayList<>();

    // ===== Recovery =====
    public static final Holder<Attribute> HEALTH_REGEN = living("health_regen", 0.0, 0.0, MAX_FLAT);
    /** Health healed every 5 s while sitting. */
    public static final Holder<Attribute> PASSIVE_HEALTH_REGEN = player("passive_health_regen", 1.0, 0.0, MAX_FLAT);
    /** Heal bonus and DOT (poison/wither) reduction, as a fraction. */
    public static final Holder<Attribute> HEAL_EFFECTIVE = living("heal_effective", 0.0, -1.0, 1.0);

    // ===== Class resource (mana, rage ...) =====
    public static final Holder<Attribute> RESOURCE = player("resource", 0.0, 0.0, MAX_FLAT);
    /** Resource regained at each regeneration step. */
    public static final Holder<Attribute> RESOURCE_REGEN = player("resource_regen", 1.0, 0.0, MAX_FLAT);
    /** Seconds between two regeneration steps. */
    public static final Holder<Attribute> RESOURCE_REGEN_RATE = player("resource_regen_rate", 1.0, 0.0, MAX_FRACTION);

    // ===== Precision =====
    public static final Holder<Attribute> ACCURACY = living("accuracy", 0.0, -MAX_FLAT, MAX_FLAT);
    /**
     * Like accuracy, a point value that can go negative down to -MAX_FLAT; default 0.
     */
    public static final Holder<Attribute> EVASION = living("evasion", 0.0, -MAX_FLAT, MAX_FLAT);
    /**
     * Held between 0 and 1.0, so at most 100%.
     */
    public static final Holder<Attribute> CRIT_CHANCE = living("crit_chance", 0.0, 0.0, 1.0);
    /** Bonus of a critical hit over normal damage (0.5 = x1.5). */
    public static final Holder<Attribute> CRIT_DAMAGE = living("crit_damage", 0.5, 0.0, MAX_FRACTION);
    /**
     * Default 0.25 means a +25% bonus, following the fraction convention.
     */
    public static final Holder<Attribute> BACK_ATTACK = living("back_attack", 0.25, 0.0, MAX_FRACTION);
    /**
     * Default 0, so no special bonus until something modifies it.
     */
    public static final Holder<Attribute> SPECIAL_ATTACK = living("special_attack", 0.0, 0.0, MAX_FRACTION);

    // ===== Combat types =====
    /** Base of magic skill damage, as {@code ATTACK_DAMAGE} is for physical skills. */
    public static final Holder<Attribute> SPELL_POWER = living("spell_power", 1.0, 0.0, MAX_FLAT);
    /**
     * flat gives default 0 and a range of plus or minus MAX_FLAT, and adds the attribute to every
     * living entity.
     */
    public static final Holder<Attribute> MELEE_ATTACK_DAMAGE_FLAT = flat("melee_attack_damage_flat");
    public static final Holder<Attribute> MAGIC_ATTACK_DAMAGE_FLAT = flat("magic_attack_damage_flat");
    public static final Holder<Attribute> PROJECTILE_ATTACK_DAMAGE_FLAT = flat("projectile_attack_damage_flat");
    /**
     * mult gives default 0 and a range from -1 to MAX_FRACTION, so the lowest value is -100%.
     */
    public static final Holder<Attribute> MELEE_ATTACK_DAMAGE_MULT = mult("melee_attack_damage_mult");
    public static final Holder<Attribute> MAGIC_ATTACK_DAMAGE_MULT = mult("magic_attack_damage_mult");
    public static final Holder<Attribute> PROJECTILE_ATTACK_DAMAGE_MULT = mult("projectile_attack_damage_mult");
    /**
     * resistance gives default 0 and caps at 1 (100%); values go as low as -MAX_FRACTION, so a
     * resistance can also be negative.
     */
    public static final Holder<Attribute> MAGIC_RESISTANCE = resistance("magic_resistance");
    /** Melee and projectile resistances, read through {@code feature.damage.CombatType}. */
    public static final Holder<Attribute> MELEE_RESISTANCE = resistance("melee_resistance");
    public static final Holder<Attribute> PROJECTILE_RESISTANCE = resistance("projectile_resistance");
    /**
     * Flat reductions use flat as well, so they are point values that may also go negative.
     */
    public static final Holder<Attribute> FLAT_MELEE_REDUCTION = flat("flat_melee_reduction");
    public static final Holder<Attribute> FLAT_MAGIC_REDUCTION = flat("flat_magic_reduction");
    public static final Holder<Attribute> FLAT_PROJECTILE_REDUCTION = flat("flat_projectile_reduction");

    // ===== Elements: damage (flat), affinity (mult), resistance, flat reduction =====
    public static final Holder<Attribute> NEUTRAL_ATTACK_DAMAGE_FLAT = flat("neutral_attack_damage_flat");
    /**
     * Each of the twelve elements gets four attributes across the groups here: flat damage, a
     * damage multiplier, a resistance and a flat reduction, with names built from the element's
     * name.
     */
    public static final Holder<Attribute> FIRE_ATTACK_DAMAGE_FLAT = flat("fire_attack_damage_flat");
    public static final Holder<Attribute> COLD_ATTACK_DAMAGE_FLAT = flat("cold_attack_damage_flat");
    public static final Holder<Attribute> ELECTRIC_ATTACK_DAMAGE_FLAT = flat("electric_attack_damage_flat");
    public static final Holder<Attribute> WATER_ATTACK_DAMAGE_FLAT = flat("water_attack_damage_flat");
    public static final Holder<Attribute> WIND_ATTACK_DAMAGE_FLAT = flat("wind_attack_damage_flat");
    public static final Holder<Attribute> HOLY_ATTACK_DAMAGE_FLAT = flat("holy_attack_damage_flat");
    public static final Holder<Attribute> EARTH_ATTACK_DAMAGE_FLAT = flat("earth_attack_damage_flat");
    public static final Holder<Attribute> POISON_ATTACK_DAMAGE_FLAT = flat("poison_attack_damage_flat");
    public static final Holder<Attribute> SHADOW_ATTACK_DAMAGE_FLAT = flat("shadow_attack_damage_flat");
    public static final Holder<Attribute> GHOST_ATTACK_DAMAGE_FLAT = flat("ghost_attack_damage_flat");
    public static final Holder<Attribute> UNDEAD_ATTACK_DAMAGE_FLAT = flat("undead_attack_damage_flat");

    /**
     * Element affinity multipliers, all made by mult with the -1 floor.
     */
    public static final Holder<Attribute> NEUTRAL_ATTACK_DAMAGE_MULT = mult("neutral_attack_damage_mult");
    public static final Holder<Attribute> FIRE_ATTACK_DAMAGE_MULT = mult("fire_attack_damage_mult");
    public static final Holder<Attribute> COLD_ATTACK_DAMAGE_MULT = mult("cold_attack_damage_mult");
    public static final Holder<Attribute> ELECTRIC_ATTACK_DAMAGE_MULT = mult("electric_attack_damage_mult");
    public static final Holder<Attribute> WATER_ATTACK_DAMAGE_MULT = mult("water_attack_damage_mult");
    public static final Holder<Attribute> WIND_ATTACK_DAMAGE_MULT = mult("wind_attack_damage_mult");
    public static final Holder<Attribute> HOLY_ATTACK_DAMAGE_MULT = mult("holy_attack_damage_mult");
    public static final Holder<Attribute> EARTH_ATTACK_DAMAGE_MULT = mult("earth_attack_damage_mult");
    public static final Holder<Attribute> POISON_ATTACK_DAMAGE_MULT = mult("poison_attack_damage_mult");
    public static final Holder<Attribute> SHADOW_ATTACK_DAMAGE_MULT = mult("shadow_attack_damage_mult");
    public static final Holder<Attribute> GHOST_ATTACK_DAMAGE_MULT = mult("ghost_attack_damage_mult");
    public static final Holder<Attribute> UNDEAD_ATTACK_DAMAGE_MULT = mult("undead_attack_damage_mult");

    /**
     * Element resistances, all made by resistance with the cap at 1.
     */
    public static final Holder<Attribute> NEUTRAL_RESISTANCE = resistance("neutral_resistance");
    public static final Holder<Attribute> FIRE_RESISTANCE = resistance("fire_resistance");
    public static final Holder<Attribute> COLD_RESISTANCE = resistance("cold_resistance");
    public static final Holder<Attribute> ELECTRIC_RESISTANCE = resistance("electric_resistance");
    public static final Holder<Attribute> WATER_RESISTANCE = resistance("water_resistance");
    public static final Holder<Attribute> WIND_RESISTANCE = resistance("wind_resistance");
    public static final Holder<Attribute> HOLY_RESISTANCE = resistance("holy_resistance");
    public static final Holder<Attribute> EARTH_RESISTANCE = resistance("earth_resistance");
    public static final Holder<Attribute> POISON_RESISTANCE = resistance("poison_resistance");
    public static final Holder<Attribute> SHADOW_RESISTANCE = resistance("shadow_resistance");
    public static final Holder<Attribute> GHOST_RESISTANCE = resistance("ghost_resistance");
    public static final Holder<Attribute> UNDEAD_RESISTANCE = resistance("undead_resistance");

    /**
     * Flat element reductions in damage points, made by flat.
     */
    public static final Holder<Attribute> FLAT_NEUTRAL_REDUCTION = flat("flat_neutral_reduction");
    public static final Holder<Attribute> FLAT_FIRE_REDUCTION = flat("flat_fire_reduction");
    public static final Holder<Attribute> FLAT_COLD_REDUCTION = flat("flat_cold_reduction");
    public static final Holder<Attribute> FLAT_ELECTRIC_REDUCTION = flat("flat_electric_reduction");
    public static final Holder<Attribute> FLAT_WATER_REDUCTION = flat("flat_water_reduction");
    public static final Holder<Attribute> FLAT_WIND_REDUCTION = flat("flat_wind_reduction");
    public static final Holder<Attribute> FLAT_HOLY_REDUCTION = flat("flat_holy_reduction");
    public static final Holder<Attribute> FLAT_EARTH_REDUCTION = flat("flat_earth_reduction");
    public static final Holder<Attribute> FLAT_POISON_REDUCTION = flat("flat_poison_reduction");
    public static final Holder<Attribute> FLAT_SHADOW_REDUCTION = flat("flat_shadow_reduction");
    public static final Holder<Attribute> FLAT_GHOST_REDUCTION = flat("flat_ghost_reduction");
    public static final Holder<Attribute> FLAT_UNDEAD_REDUCTION = flat("flat_undead_reduction");

    // ===== Player utility =====
    /** Carry capacity; strength adds 30 per point. */
    public static final Holder<Attribute> MAX_WEIGHT = player("max_weight", 2000.0, 0.0, MAX_FLAT);
    /**
     * Experience gain bonuses as fractions, player-only; default 0 means no bonus.
     */
    public static final Holder<Attribute> BASE_EXPERIENCE_GAIN = player("base_experience_gain", 0.0, 0.0, MAX_FRACTION);
    /**
     * Same range and default as the base experience gain.
     */
    public static final Holder<Attribute> JOB_EXPERIENCE_GAIN = player("job_experience_gain", 0.0, 0.0, MAX_FRACTION);

    /**
     * Adds the attributes every living entity carries to a living entity's attribute supplier.
     */
    public static AttributeSupplier.Builder addLivingAttributes(AttributeSupplier.Builder builder) {
        // Adds every attribute recorded in LIVING, in registration order, with its registered
        // default.
        LIVING.forEach(builder::add);
        return builder;
    }

    /**
     * Adds the player-only attributes (resource, weight, experience gain ...) to a player's attribute supplier.
     */
    public static AttributeSupplier.Builder addPlayerAttributes(AttributeSupplier.Builder builder) {
        // Adds only the player-only attributes; a player's builder also needs addLivingAttributes
        // for the shared ones.
        PLAYER.forEach(builder::add);
        return builder;
    }

    /**
     * Shorthand for point-valued living attributes: default 0, symmetric range.
     */
    private static Holder<Attribute> flat(String name) {
        return living(name, 0.0, -MAX_FLAT, MAX_FLAT);
    }

    /**
     * Shorthand for multiplier attributes, so 0 means unchanged and -1 the lowest possible.
     */
    private static Holder<Attribute> mult(String name) {
        return living(name, 0.0, -1.0, MAX_FRACTION);
    }

    /**
     * Shorthand for resistances: 1 is the cap and no lower value above -MAX_FRACTION is cut off.
     */
    private static Holder<Attribute> resistance(String name) {
        return living(name, 0.0, -MAX_FRACTION, 1.0);
    }

    /**
     * Registers the attribute and records it for living entities.
     */
    private static Holder<Attribute> living(String name, double defaultValue, double min, double max) {
        Holder<Attribute> holder = register(name, defaultValue, min, max);
        LIVING.add(holder);
        return holder;
    }

    /**
     * Registers the attribute and records it for players only.
     */
    private static Holder<Attribute> player(String name, double defaultValue, double min, double max) {
        Holder<Attribute> holder = register(name, defaultValue, min, max);
        PLAYER.add(holder);
        return holder;
    }

    /**
     * Registers under the mod's namespace with translation key attribute.name.<name>;
     * setSyncable(true) marks the attribute for syncing to clients.
     */
    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, Leklai.id(name),
                new RangedAttribute("attribute.name." + name, defaultValue, min, max).setSyncable(true));
    }
}
