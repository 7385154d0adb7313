/*
 * Declares tag keys in the mod's namespace, grouped into nested classes for entity types, items
 * and damage types. Each key comes from class_6862.method_40092, given a registry constant
 * (field_41266, field_41197 or field_42534) and a Leklai.id path. Every field is a static final
 * constant, built when its nested class is first loaded. Only the damage keys are read within
 * these files, by ModElementMapping.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Has no constructor of its own, but holds nothing except the three static nested holders; none of
 * them share state.
 */
public final class LeklaiTags {

    // ==================== ENTITY TYPE TAGS ====================
    public static class EntityTypes {
        /**
         * Both entity keys are built against field_41266, matching their class_1299 type
         * parameter; keys built from a different registry constant would not match these entries.
         */
        public static final class_6862<class_1299<?>> BOSSES = class_6862.method_40092(class_7924.field_41266, Leklai.id("bosses"));
        public static final class_6862<class_1299<?>> CC_IMMUNE = class_6862.method_40092(class_7924.field_41266, Leklai.id("cc_immune"));
    }

    public static class Items {
        /**
         * The one-hand and two-hand keys are independent tags. An item may belong to both, to
         * either, or to neither, and nothing here enforces that they exclude each other.
         */
        public static final class_6862<class_1792> ONE_HAND_WEAPONS = class_6862.method_40092(class_7924.field_41197, Leklai.id("one_hand_weapons"));
        public static final class_6862<class_1792> TWO_HAND_WEAPONS = class_6862.method_40092(class_7924.field_41197, Leklai.id("two_hand_weapons"));
    }

    // ==================== DAMAGE TYPE TAGS ====================
    public static class DamageTags {
        // ------------------ DAMAGE CATEGORIES ------------------
        public static final class_6862<class_8110> MELEE_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("melee_damage"));
        /**
         * MELEE_DAMAGE, PROJECTILE_DAMAGE and MAGIC_DAMAGE are categories rather than elements. Of
         * the three, only MAGIC_DAMAGE is read by ModElementMapping, in hasElementalOrMagicTag.
         */
        public static final class_6862<class_8110> PROJECTILE_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("projectile_damage"));
        public static final class_6862<class_8110> MAGIC_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("magic_damage"));

        // ------------------ ELEMENTAL DAMAGE ------------------
        public static final class_6862<class_8110> FIRE_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("fire_damage"));
        /**
         * FIRE_DAMAGE and every elemental key from here down are registered in
         * ModElementMapping.init. A new elemental key affects getElementFromSource only once it is
         * registered there too.
         */
        public static final class_6862<class_8110> ELECTRIC_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("electric_damage"));
        public static final class_6862<class_8110> WATER_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("water_damage"));
        public static final class_6862<class_8110> WIND_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("wind_damage"));
        public static final class_6862<class_8110> HOLY_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("holy_damage"));
        /**
         * COLD_DAMAGE is declared after HOLY_DAMAGE here but registered second in
         * ModElementMapping. Lookup priority follows that registration order, not this declaration
         * order.
         */
        public static final class_6862<class_8110> COLD_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("cold_damage"));
        public static final class_6862<class_8110> EARTH_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("earth_damage"));
        public static final class_6862<class_8110> POISON_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("poison_damage"));
        public static final class_6862<class_8110> SHADOW_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("shadow_damage"));
        public static final class_6862<class_8110> GHOST_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("ghost_damage"));
        /**
         * UNDEAD_DAMAGE is also registered last, so a source that carries it together with any
         * other elemental tag resolves to that other element.
         */
        public static final class_6862<class_8110> UNDEAD_DAMAGE = class_6862.method_40092(class_7924.field_42534, Leklai.id("undead_damage"));
    }
}
