// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.core.DefaultedRegistry): a Registry that answers its default entry for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}
