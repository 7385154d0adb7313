/*
 * Declares the tag keys the mod checks against data-driven tags for entity types, damage types and
 * items, grouped in nested classes by registry. Each key is made with Leklai.id, so the path
 * string given here, not the field name, decides which tag it refers to. Creating a key never
 * fills it. Membership comes only from tag files loaded from data packs, and a key with no tag
 * file matches nothing, so checks against it return false.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.Leklai;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class LeklaiTags {
    /**
     * Entity type keys built against Registries.ENTITY_TYPE. An entity type counts as BOSSES or
     * CC_IMMUNE only if a loaded tag file lists it.
     */
    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Leklai.id("bosses"));
        public static final TagKey<EntityType<?>> CC_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Leklai.id("cc_immune"));
    }

    /**
     * Damage type keys: general categories for melee, projectile and magic, followed by one key
     * per element. Tags are independent sets, so a single damage type can belong to several of
     * these at once, for example both a general category and an element.
     */
    public static class DamageTags {
        public static final TagKey<DamageType> MELEE_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("melee_damage"));
        public static final TagKey<DamageType> PROJECTILE_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("projectile_damage"));
        public static final TagKey<DamageType> MAGIC_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("magic_damage"));
        public static final TagKey<DamageType> FIRE_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("fire_damage"));
        public static final TagKey<DamageType> ELECTRIC_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("electric_damage"));
        public static final TagKey<DamageType> WATER_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("water_damage"));
        public static final TagKey<DamageType> WIND_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE,Leklai.id("wind_damage"));
        public static final TagKey<DamageType> HOLY_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("holy_damage"));
        public static final TagKey<DamageType> COLD_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("cold_damage"));
        public static final TagKey<DamageType> EARTH_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("earth_damage"));
        public static final TagKey<DamageType> POISON_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("poison_damage"));
        public static final TagKey<DamageType> SHADOW_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("shadow_damage"));
        public static final TagKey<DamageType> GHOST_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("ghost_damage"));
        public static final TagKey<DamageType> UNDEAD_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE, Leklai.id("undead_damage"));
    }

    /**
     * Item keys, split into hand-count groups and per-style groups; an item can appear in one of
     * each, or in neither.
     */
    public static class Items {
        public static final TagKey<Item> ONE_HAND_WEAPONS = TagKey.create(Registries.ITEM, Leklai.id("one_hand_weapons"));
        public static final TagKey<Item> TWO_HAND_WEAPONS = TagKey.create(Registries.ITEM, Leklai.id("two_hand_weapons"));
        /**
         * The slash in the path puts the tag one folder down, so this key reads a tag file inside
         * a weapon_style subfolder of the item tags.
         */
        public static final TagKey<Item> WEAPON_STYLE_SWORD = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/sword"));
        public static final TagKey<Item> WEAPON_STYLE_AXE = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/axe"));
        public static final TagKey<Item> WEAPON_STYLE_KATANA = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/katana"));
        public static final TagKey<Item> WEAPON_STYLE_GREATSWORD = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/greatsword"));
        public static final TagKey<Item> WEAPON_STYLE_DAGGER = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/dagger"));
        public static final TagKey<Item> WEAPON_STYLE_SPEAR = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/spear"));
        public static final TagKey<Item> WEAPON_STYLE_MACE = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/mace"));
        public static final TagKey<Item> WEAPON_STYLE_STAFF = TagKey.create(Registries.ITEM, Leklai.id("weapon_style/staff"));
    }
}
