// Stand-in for Fabric API's ArgumentTypeRegistry (net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry): keeps the custom command argument types by id.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.resources.Identifier;

public final class ArgumentTypeRegistry {
    /** One registered argument type: its class and how it is described to clients. */
    public record Entry(Class<?> argumentClass, SingletonArgumentInfo<?> info) {}

    private static final Map<Identifier, Entry> TYPES = new LinkedHashMap<>();

    private ArgumentTypeRegistry() {}

    public static synchronized <A extends ArgumentType<?>> void registerArgumentType(Identifier id, Class<? extends A> argumentClass, SingletonArgumentInfo<A> info) {
        if (TYPES.containsKey(id)) throw new IllegalArgumentException("Argument type " + id + " is already registered");
        TYPES.put(id, new Entry(argumentClass, info));
    }

    public static synchronized Map<Identifier, Entry> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(TYPES));
    }
}
