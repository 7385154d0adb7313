/*
 * Defines one fixed tuning record per nutrient, created once in the static block and looked up
 * through get or all. Each record carries the rdi and upperLimit that NutrientEffectManager turns
 * into zones. It also holds one list of ThresholdEffect per effect-bearing zone, built with attr
 * or mob; absorptionRate and drainMultiplier are only stored here. Every NutrientType constant
 * gets a profile, and WATER is the only one marked trackedAsHydration, which the zone code skips.
 */
package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.ModStatusEffects;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * All nutrient profiles with their threshold effects.
 */
public record NutrientProfile(
        NutrientType type,
        double rdi,
        double upperLimit,
        double absorptionRate,
        double drainMultiplier,
        boolean trackedAsHydration,
        List<ThresholdEffect> deficiencyEffects,
        List<ThresholdEffect> optimalEffects,
        List<ThresholdEffect> excessEffects
) {

    /**
     * Sets trackedAsHydration to false, so marking a profile as hydration takes the canonical
     * constructor.
     */
    public NutrientProfile(NutrientType type, double rdi, double upperLimit,
                          double absorptionRate, double drainMultiplier,
                          List<ThresholdEffect> deficiencyEffects,
                          List<ThresholdEffect> optimalEffects,
                          List<ThresholdEffect> excessEffects) {
        this(type, rdi, upperLimit, absorptionRate, drainMultiplier, false,
                deficiencyEffects, optimalEffects, excessEffects);
    }

    /**
     * Filled only by the static block; get returns null for a type without an entry.
     */
    private static final Map<NutrientType, NutrientProfile> PROFILES = new EnumMap<>(NutrientType.class);

    public static NutrientProfile get(NutrientType type) {
        return PROFILES.get(type);
    }

    /**
     * Hands out the backing map itself, so a caller's put or remove changes what get returns.
     */
    public static Map<NutrientType, NutrientProfile> all() {
        return PROFILES;
    }

    /**
     * Passes the id twice, as the ThresholdEffect id and into the AttributeEffect, so both always
     * carry the same string.
     */
    private static ThresholdEffect attr(String id, String descKey, Holder<Attribute> attribute, double amount, AttributeModifier.Operation op) {
        return new ThresholdEffect(id, descKey, new EffectAction.AttributeEffect(attribute, id, amount, op));
    }

    /**
     * The amplifier here is a base that NutrientEffectManager raises by severity, up to 4.
     */
    private static ThresholdEffect mob(String id, String descKey, Holder<MobEffect> effect, int amplifier) {
        return new ThresholdEffect(id, descKey, new EffectAction.MobEffectAction(effect, amplifier));
    }

    /**
     * ADD_MULTIPLIED_BASE adds amount times the attribute's base value, so the -0.10 protein
     * deficiency on a base max health of 20 takes away 2.
     */
    private static final AttributeModifier.Operation MULT = AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
    /**
     * This and MULT sit above the static block because static initializers run in source order;
     * declared below it, they would still be null when the block reads them.
     */
    private static final List<ThresholdEffect> NONE = List.of();

    static {
        // === MACROS ===

        PROFILES.put(NutrientType.PROTEIN, new NutrientProfile(
                NutrientType.PROTEIN, 50, 150, 0.90, 3.0,
                List.of(attr("nut_protein_def_hp", "effect.leklai.protein_def_hp", Attributes.MAX_HEALTH, -0.10, MULT)),
                List.of(attr("nut_protein_opt_hp", "effect.leklai.protein_opt_hp", Attributes.MAX_HEALTH, 0.05, MULT)),
                List.of(mob("nut_protein_exc_nausea", "effect.leklai.protein_exc_nausea", ModStatusEffects.NUTRIENT_EXCESS, 0))
        ));

        // Only EXCESS acts here, above 100, over a band of 50: level 125 gives 25 / 50 * 5 = 2.5,
        // truncated to 2, so nausea rises from amplifier 0 to 2 while the speed penalty stays at
        // -0.15.
        PROFILES.put(NutrientType.SATURATED_FAT, new NutrientProfile(
                NutrientType.SATURATED_FAT, 30, 100, 0.95, 3.0,
                NONE, NONE,
                List.of(
                        attr("nut_satfat_exc_speed", "effect.leklai.satfat_exc_speed", Attributes.MOVEMENT_SPEED, -0.15, MULT),
                        mob("nut_satfat_exc_nausea", "effect.leklai.satfat_exc_nausea", ModStatusEffects.NUTRIENT_EXCESS, 0)
                )
        ));

        // Zones are DEFICIENT below 10, LOW from 10, OPTIMAL from 25, HIGH from 50 and EXCESS
        // above 150; moving from OPTIMAL to HIGH drops the regen bonus and adds nothing.
        PROFILES.put(NutrientType.FAT, new NutrientProfile(
                NutrientType.FAT, 50, 150, 0.95, 3.0,
                List.of(attr("nut_fat_def_regen", "effect.leklai.fat_def_regen", LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN, -0.05, MULT)),
                List.of(attr("nut_fat_opt_regen", "effect.leklai.fat_opt_regen", LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN, 0.03, MULT)),
                List.of(attr("nut_fat_exc_speed", "effect.leklai.fat_exc_speed", Attributes.MOVEMENT_SPEED, -0.05, MULT))
        ));

        // Sugar acts only above 80, and its penalty is an attribute, so it does not grow with
        // severity.
        PROFILES.put(NutrientType.SUGAR, new NutrientProfile(
                NutrientType.SUGAR, 25, 80, 0.98, 3.0,
                NONE, NONE,
                List.of(attr("nut_sugar_exc_speed", "effect.leklai.sugar_exc_speed", Attributes.MOVEMENT_SPEED, -0.05, MULT))
        ));

        // With all three lists empty, zones are still computed and saved, but no transition adds
        // or removes anything.
        PROFILES.put(NutrientType.STARCH, new NutrientProfile(
                NutrientType.STARCH, 130, 300, 0.85, 3.0,
                NONE, NONE, NONE
        ));

        // Fiber's single effect is nausea above 70; its amplifier follows severity over a band of
        // 35, reaching 4 from level 98.
        PROFILES.put(NutrientType.FIBER, new NutrientProfile(
                NutrientType.FIBER, 25, 70, 0.60, 3.0,
                NONE, NONE,
                List.of(mob("nut_fiber_exc_nausea", "effect.leklai.fiber_exc_nausea", ModStatusEffects.NUTRIENT_EXCESS, 0))
        ));

        // With rdi 0 the rdi ratio is always 0, so alcohol is DEFICIENT up to 10 and EXCESS above;
        // both lists are empty, so neither zone does anything.
        PROFILES.put(NutrientType.ALCOHOL, new NutrientProfile(
                NutrientType.ALCOHOL, 0, 10, 1.00, 3.0,
                NONE, NONE, NONE
        ));

        // === FAT-SOLUBLE VITAMINS ===

        PROFILES.put(NutrientType.VITAMIN_A, new NutrientProfile(
                NutrientType.VITAMIN_A, 30, 90, 0.80, 0.5,
                List.of(attr("nut_vita_def_acc", "effect.leklai.vita_def_acc", LeklaiEntityAttributes.ACCURACY, -0.10, MULT)),
                List.of(attr("nut_vita_opt_acc", "effect.leklai.vita_opt_acc", LeklaiEntityAttributes.ACCURACY, 0.05, MULT)),
                List.of(mob("nut_vita_exc_nausea", "effect.leklai.vita_exc_nausea", ModStatusEffects.NUTRIENT_EXCESS, 0))
        ));

        // Deficiency starts below 4 and the regen bonus needs at least 10; with no excess list, a
        // level above 60 applies nothing.
        PROFILES.put(NutrientType.VITAMIN_D, new NutrientProfile(
                NutrientType.VITAMIN_D, 20, 60, 0.70, 0.5,
                List.of(attr("nut_vitd_def_regen", "effect.leklai.vitd_def_regen", LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN, -0.10, MULT)),
                List.of(attr("nut_vitd_opt_regen", "effect.leklai.vitd_opt_regen", LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN, 0.10, MULT)),
                NONE
        ));

        // Vitamin E and vitamin K only get zone tracking, with no effects.
        PROFILES.put(NutrientType.VITAMIN_E, new NutrientProfile(
                NutrientType.VITAMIN_E, 15, 50, 0.70, 0.2,
                NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_K, new NutrientProfile(
                NutrientType.VITAMIN_K, 12, 40, 0.65, 0.2,
                NONE, NONE, NONE
        ));

        // === WATER-SOLUBLE VITAMINS ===

        PROFILES.put(NutrientType.VITAMIN_C, new NutrientProfile(
                NutrientType.VITAMIN_C, 30, 100, 0.85, 0.5,
                List.of(attr("nut_vitc_def_heal", "effect.leklai.vitc_def_heal", LeklaiEntityAttributes.HEAL_EFFECTIVE, -0.20, MULT)),
                List.of(attr("nut_vitc_opt_heal", "effect.leklai.vitc_opt_heal", LeklaiEntityAttributes.HEAL_EFFECTIVE, 0.10, MULT)),
                NONE
        ));

        // The B vitamins share this shape, thresholds without effects, so getActiveEffects never
        // lists them.
        PROFILES.put(NutrientType.VITAMIN_B1, new NutrientProfile(
                NutrientType.VITAMIN_B1, 10, 40, 0.75, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B2, new NutrientProfile(
                NutrientType.VITAMIN_B2, 10, 40, 0.75, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B3, new NutrientProfile(
                NutrientType.VITAMIN_B3, 15, 50, 0.75, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B4, new NutrientProfile(
                NutrientType.VITAMIN_B4, 15, 60, 0.70, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B5, new NutrientProfile(
                NutrientType.VITAMIN_B5, 10, 40, 0.70, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B6, new NutrientProfile(
                NutrientType.VITAMIN_B6, 15, 50, 0.75, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B9, new NutrientProfile(
                NutrientType.VITAMIN_B9, 10, 40, 0.70, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.VITAMIN_B12, new NutrientProfile(
                NutrientType.VITAMIN_B12, 8, 30, 0.65, 0.2, NONE, NONE, NONE
        ));

        // === MINERALS ===

        PROFILES.put(NutrientType.CALCIUM, new NutrientProfile(
                NutrientType.CALCIUM, 30, 80, 0.70, 0.5,
                List.of(attr("nut_calcium_def_hp", "effect.leklai.calcium_def_hp", Attributes.MAX_HEALTH, -0.05, MULT)),
                List.of(attr("nut_calcium_opt_hp", "effect.leklai.calcium_opt_hp", Attributes.MAX_HEALTH, 0.03, MULT)),
                NONE
        ));

        // Iron's deficiency is a mob effect, so it scales: deficiency starts below 4, and level 1
        // gives (1 - 0.25) * 5 = 3.75, truncated to 3, for amplifier 3. The attack bonus needs at
        // least 10.
        PROFILES.put(NutrientType.IRON, new NutrientProfile(
                NutrientType.IRON, 20, 55, 0.65, 0.5,
                List.of(mob("nut_iron_def_fatigue", "effect.leklai.iron_def_fatigue", ModStatusEffects.NUTRIENT_DEFICIENCY, 0)),
                List.of(attr("nut_iron_opt_atk", "effect.leklai.iron_opt_atk", LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_MULT, 0.05, MULT)),
                List.of(mob("nut_iron_exc_nausea", "effect.leklai.iron_exc_nausea", ModStatusEffects.NUTRIENT_EXCESS, 0))
        ));

        // Sodium acts only above 60, with a fixed speed penalty.
        PROFILES.put(NutrientType.SODIUM, new NutrientProfile(
                NutrientType.SODIUM, 20, 60, 0.95, 0.5,
                NONE, NONE,
                List.of(attr("nut_sodium_exc_speed", "effect.leklai.sodium_exc_speed", Attributes.MOVEMENT_SPEED, -0.05, MULT))
        ));

        // The minerals from here on have thresholds but no effects; their zones are still saved.
        PROFILES.put(NutrientType.MAGNESIUM, new NutrientProfile(
                NutrientType.MAGNESIUM, 15, 50, 0.65, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.POTASSIUM, new NutrientProfile(
                NutrientType.POTASSIUM, 20, 70, 0.70, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.PHOSPHORUS, new NutrientProfile(
                NutrientType.PHOSPHORUS, 20, 60, 0.70, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.ZINC, new NutrientProfile(
                NutrientType.ZINC, 10, 35, 0.60, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.COPPER, new NutrientProfile(
                NutrientType.COPPER, 5, 20, 0.55, 0.2, NONE, NONE, NONE
        ));

        PROFILES.put(NutrientType.MANGANESE, new NutrientProfile(
                NutrientType.MANGANESE, 5, 18, 0.55, 0.2, NONE, NONE, NONE
        ));

        // Selenium has the smallest positive rdi, so it turns DEFICIENT below 0.6 and EXCESS above
        // 12.
        PROFILES.put(NutrientType.SELENIUM, new NutrientProfile(
                NutrientType.SELENIUM, 3, 12, 0.50, 0.2, NONE, NONE, NONE
        ));

        // === HYDRATION ===

        PROFILES.put(NutrientType.WATER, new NutrientProfile(
                NutrientType.WATER, 2000, 3000, 0.95, 1.0, true, NONE, NONE, NONE
        ));
    }
}
