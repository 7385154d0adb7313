// Stand-in for Cardinal Components' ComponentRegistry (org.ladysnake.cca.api.v3.component.ComponentRegistry): one key per component id.
package org.ladysnake.cca.api.v3.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v8.component.CardinalComponent;

public final class ComponentRegistry {
    private static final Map<Identifier, ComponentKey<?>> KEYS = new LinkedHashMap<>();

    private ComponentRegistry() {}

    /** The key of {@code id}, made on first request; asking again with another component class is an error. */
    @SuppressWarnings("unchecked")
    public static synchronized <C extends CardinalComponent> ComponentKey<C> getOrCreate(Identifier id, Class<C> componentClass) {
        ComponentKey<?> key = KEYS.get(id);
        if (key == null) {
            key = new ComponentKey<>(id, componentClass);
            KEYS.put(id, key);
        } else if (key.getComponentClass() != componentClass) {
            throw new IllegalStateException("Component " + id + " is registered with " + key.getComponentClass().getName()
                    + ", not " + componentClass.getName());
        }
        return (ComponentKey<C>) key;
    }

    public static synchronized @Nullable ComponentKey<?> get(Identifier id) {
        return KEYS.get(id);
    }
}
