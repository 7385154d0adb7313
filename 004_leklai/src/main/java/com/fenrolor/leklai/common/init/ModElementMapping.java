/*
 * Maps damage-type tags to ElementType values. init fills an insertion-ordered map, and
 * getElementFromSource returns the element of the first tag, in that order, that the damage source
 * carries, or NEUTRAL when none matches. init must run before any lookup; otherwise every source
 * resolves to NEUTRAL.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.system.damage.ElementType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_6862;
import net.minecraft.class_8110;

public final class ModElementMapping {
    /**
     * Insertion order sets lookup priority. Registering a tag that is already present replaces its
     * element but keeps its original position.
     */
    private static final Map<class_6862<class_8110>, ElementType> TAG_MAP = new LinkedHashMap<>();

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

    /**
     * Example: a source tagged with both FIRE_DAMAGE and COLD_DAMAGE yields FIRE, because
     * FIRE_DAMAGE was registered first.
     */
    public static ElementType getElementFromSource(class_1282 source) {
        for (var entry : TAG_MAP.entrySet()) {
            if (source.method_48789(entry.getKey())) {
                return entry.getValue();
            }
        }
        return ElementType.NEUTRAL;
    }

    public static boolean hasElementalTag(class_1282 source) {
        return TAG_MAP.keySet().stream().anyMatch(source::method_48789);
    }

    /**
     * True for a source carrying only MAGIC_DAMAGE, even though getElementFromSource reports that
     * source as NEUTRAL.
     */
    public static boolean hasElementalOrMagicTag(class_1282 source) {
        return hasElementalTag(source) || source.method_48789(LeklaiTags.DamageTags.MAGIC_DAMAGE);
    }

    public static void register(class_6862<class_8110> tag, ElementType element) {
        TAG_MAP.put(tag, element);
    }

    public static Map<class_6862<class_8110>, ElementType> getMappings() {
        // Returns an unmodifiable copy, so later register calls do not appear in it; the copy does
        // not keep the priority order.
        return Map.copyOf(TAG_MAP);
    }
}
