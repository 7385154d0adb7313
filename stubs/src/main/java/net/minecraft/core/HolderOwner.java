// Stand-in for Minecraft's HolderOwner (net.minecraft.core.HolderOwner): what a Holder.Reference belongs to (its registry).
package net.minecraft.core;

public interface HolderOwner<T> {
    default boolean canSerializeIn(HolderOwner<T> other) { return other == this; }
}
