/*
 * Resolves a mob type's element and level from the mob element dynamic registry, keyed by the
 * entity type's registry id. getForEntity delegates to getForEntityType, and each stored component
 * is converted through fromComponent.
 */
package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.MobElementData;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

/**
 * Element and element level of a mob type, looked up in the mob element dynamic registry.
 * <p>
 * Unknown element names fall back to neutral; the level is clamped to 1-4.
 */
public record MobElementDataEntry(ElementType element, int level) {

    public static Optional<MobElementDataEntry> getForEntity(class_5455 provider, class_1297 entity) {
        // A null entity yields an empty result instead of failing on the type lookup.
        if (entity == null) return Optional.empty();
        class_1299<?> entityType = entity.method_5864();
        return getForEntityType(provider, entityType);
    }

    public static Optional<MobElementDataEntry> getForEntityType(class_5455 provider, class_1299<?> entityType) {
        class_2378<MobElementData> registry = ModDynamicRegistries.mobElements(provider);
        return registry.method_17966(class_7923.field_41177.method_10221(entityType))
                .map(MobElementDataEntry::fromComponent);
    }

    /**
     * Checks only that the id is present; the entry is neither read nor parsed.
     */
    public static boolean hasEntry(class_5455 provider, class_1299<?> entityType) {
        class_2378<MobElementData> registry = ModDynamicRegistries.mobElements(provider);
        return registry.method_10250(class_7923.field_41177.method_10221(entityType));
    }

    public static MobElementDataEntry fromComponent(MobElementData component) {
        ElementType elementType = parseElementType(component.element());
        // For example, a stored level of 7 becomes min(4, 7) = 4, and a level of 0 becomes max(1,
        // 0) = 1.
        int level = Math.max(1, Math.min(4, component.level()));
        return new MobElementDataEntry(elementType, level);
    }

    private static ElementType parseElementType(String elementName) {
        // Case and surrounding whitespace are dropped so that they don't affect matching against
        // each constant's lowercase-compared name field.
        String normalized = elementName.toLowerCase().trim();

        // The first constant in declaration order whose name matches wins.
        for (ElementType type : ElementType.values()) {
            if (type.name.equals(normalized)) {
                return type;
            }
        }

        return ElementType.NEUTRAL;
    }

    @Override
    public String toString() {
        return String.format("MobElementDataEntry{element=%s, level=%d}", element.name, level);
    }
}
