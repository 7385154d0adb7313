// Stand-in for Plateau's ConfigSyncRegistry (com.fenrolor.plateau.common.v1.network.ConfigSyncRegistry): the configs whose @RequireSync fields are synced.
package com.fenrolor.plateau.common.v1.network;

import com.fenrolor.plateau.common.v1.config.RequireSync;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ConfigSyncRegistry {
    private static final Map<String, Entry<?>> ENTRIES = new LinkedHashMap<>();

    private ConfigSyncRegistry() {
    }

    /** Registers the config of {@code modId}: {@code instance} gives the server's current config object. */
    public static <T> void register(String modId, Supplier<T> instance, Class<T> configClass) {
        ENTRIES.put(modId, new Entry<>(modId, instance, configClass));
    }

    /** The registered config of {@code modId}, or null. */
    public static Entry<?> get(String modId) {
        return ENTRIES.get(modId);
    }

    public record Entry<T>(String modId, Supplier<T> instance, Class<T> configClass) {
        /** The current values of the config's {@link RequireSync} fields, by field name. */
        public Map<String, Object> syncedValues() {
            Map<String, Object> values = new LinkedHashMap<>();
            T config = instance.get();
            for (Field field : configClass.getDeclaredFields()) {
                if (!field.isAnnotationPresent(RequireSync.class) || Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    values.put(field.getName(), field.get(config));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read " + field, e);
                }
            }
            return values;
        }
    }
}
