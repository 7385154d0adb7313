// Stand-in for Minecraft's DefaultedMappedRegistry (net.minecraft.core.DefaultedMappedRegistry): a MappedRegistry with a default id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override public Identifier getDefaultKey() { return defaultKey; }

    /** The id of the value, or the default id when the value is not registered. */
    @Override
    public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    /** The value under the id, or the default value (null only while the default is not registered yet). */
    @Override
    public T getValue(Identifier id) {
        T v = id == null ? null : super.getValue(id);
        return v != null ? v : super.getValue(defaultKey);
    }

    @Override
    public T getValue(ResourceKey<T> key) {
        T v = key == null ? null : super.getValue(key);
        return v != null ? v : super.getValue(defaultKey);
    }

    @Override
    public java.util.Optional<T> getOptional(Identifier id) { return java.util.Optional.ofNullable(id == null ? null : super.getValue(id)); }

    @Override
    public java.util.Optional<T> getOptional(ResourceKey<T> key) { return java.util.Optional.ofNullable(key == null ? null : super.getValue(key)); }
}
