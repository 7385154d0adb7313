/*
 * Resolves an entity type's element and level from a data-driven registry keyed by entity type id,
 * and normalizes the raw entry so callers get a known element and a level from 1 to 4. Lookups by
 * entity delegate to the entity-type lookup, and both go through fromComponent for the conversion.
 */
package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.MobElementData;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.NonNull;

public record MobElementDataEntry(ElementType element, int level) {

    private static final int MIN_LEVEL = 1;
    private static final int MAX_LEVEL = 4;

    /**
     * Built once at class load from every ElementType; toUnmodifiableMap throws if two types share
     * a name, which fails class initialization.
     */
    private static final Map<String, ElementType> ELEMENT_BY_NAME = Arrays.stream(ElementType.values())
            .collect(Collectors.toUnmodifiableMap(type -> type.name, Function.identity()));

    /**
     * A null entity yields empty instead of reaching the registry.
     */
    public static Optional<MobElementDataEntry> getForEntity(RegistryAccess access, Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }

        return getForEntityType(access, entity.getType());
    }

    public static Optional<MobElementDataEntry> getForEntityType(RegistryAccess access, EntityType<?> entityType) {
        Registry<MobElementData> registry = LeklaiDynamicRegistries.mobElements(access);

        return registry.getOptional(BuiltInRegistries.ENTITY_TYPE.getKey(entityType))
                .map(MobElementDataEntry::fromComponent);
    }

    public static boolean hasEntry(RegistryAccess access, EntityType<?> entityType) {
        Registry<MobElementData> registry = LeklaiDynamicRegistries.mobElements(access);

        return registry.containsKey(BuiltInRegistries.ENTITY_TYPE.getKey(entityType));
    }

    public static MobElementDataEntry fromComponent(MobElementData component) {
        ElementType elementType = parseElementType(component.element());
        // Out-of-range levels are clamped rather than rejected, so 0 becomes 1 and 9 becomes 4.
        int normalizedLevel = Math.clamp(component.level(), MIN_LEVEL, MAX_LEVEL);
        return new MobElementDataEntry(elementType, normalizedLevel);
    }


    /**
     * Null or unrecognized names fall back to NEUTRAL, so a bad data entry never fails the lookup.
     */
    private static ElementType parseElementType(String elementName) {
        if (elementName == null) {
            return ElementType.NEUTRAL;
        }

        // Input is lowercased with the root locale and trimmed before matching, so surrounding
        // spaces and letter case in the data are ignored.
        String normalized = elementName.toLowerCase(Locale.ROOT).trim();
        return ELEMENT_BY_NAME.getOrDefault(normalized, ElementType.NEUTRAL);
    }

    @Override
    public @NonNull String toString() {
        return String.format("MobElementDataEntry{element=%s, level=%d}", element.name, level);
    }
}
