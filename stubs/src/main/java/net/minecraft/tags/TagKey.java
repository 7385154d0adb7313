// Stand-in for Minecraft's TagKey (net.minecraft.tags.TagKey): the name of a tag inside a registry.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Builds a new record on each call, where Minecraft interns tag keys so that equal keys
        // are also the same object.
        return new TagKey<>(registry, location);
    }

    /** The tag as a plain id ("namespace:path"). */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry == other; }

    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> other) {
        return isFor(other) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }

    @Override
    public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
