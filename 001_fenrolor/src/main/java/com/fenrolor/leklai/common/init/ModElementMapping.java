/*
 * Resolves a damage source to an element type by checking a table of damage-type tags in the order
 * they were registered. init fills the table. After that, getElementFromSource returns the element
 * of the first tag that matches, or NEUTRAL if none does. The two has-checks report whether any
 * table tag, or the separate magic tag, applies. Until init runs the table is empty, so every
 * source reads as NEUTRAL and has no elemental tag.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.system.damage.ElementType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public final class ModElementMapping {


    /**
     * LinkedHashMap keeps insertion order, and that order settles ties. A source tagged both fire
     * and cold resolves to FIRE because FIRE was registered first. Registering an existing tag
     * again replaces its element but keeps its original position.
     */
    private static final Map<TagKey<DamageType>, ElementType> TAG_MAP = new LinkedHashMap<>();

    public static void init() {

        register(LeklaiTags.DamageTags.FIRE_DAMAGE, ElementType.FIRE);
        register(LeklaiTags.DamageTags.COLD_DAMAGE, ElementType.COLD);
        register(LeklaiTags.DamageTags.ELECTRIC_DAMAGE, ElementType.ELECTRIC);
        register(LeklaiTags.DamageTags.WATER_DAMAGE, ElementType.WATER);
        register(LeklaiTags.DamageTags.WIND_DAMAGE, ElementType.WIND);
        register(LeklaiTags.DamageTags.HOLY_DAMAGE, ElementType.HOLY);
        register(LeklaiTags.DamageTags.EARTH_DAMAGE, ElementType.EARTH);
        register(LeklaiTags.DamageTags.POISON_DAMAGE, ElementType.POISON);
        register(LeklaiTags.DamageTags.SHADOW_DAMAGE, ElementType.SHADOW);
        register(LeklaiTags.DamageTags.GHOST_DAMAGE, ElementType.GHOST);
        register(LeklaiTags.DamageTags.UNDEAD_DAMAGE, ElementType.UNDEAD);
    }

    private ModElementMapping() {}

    public static ElementType getElementFromSource(DamageSource source) {
        for (var entry : TAG_MAP.entrySet()) {
            if (source.is(entry.getKey())) {
                return entry.getValue();
            }
        }
        return ElementType.NEUTRAL;
    }

    public static boolean hasElementalTag(DamageSource source) {
        return TAG_MAP.keySet().stream().anyMatch(source::is);
    }

    public static boolean hasElementalOrMagicTag(DamageSource source) {
        return hasElementalTag(source) || source.is(LeklaiTags.DamageTags.MAGIC_DAMAGE);
    }

    public static void register(TagKey<DamageType> tag, ElementType element) {
        TAG_MAP.put(tag, element);
    }

    public static Map<TagKey<DamageType>, ElementType> getMappings() {
        // Map.copyOf gives an unmodifiable snapshot whose iteration order is unspecified, so
        // callers cannot read registration precedence from it.
        return Map.copyOf(TAG_MAP);
    }
}
