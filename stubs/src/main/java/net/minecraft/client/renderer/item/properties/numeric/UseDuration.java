// Stand-in for Minecraft's UseDuration (net.minecraft.client.renderer.item.properties.numeric.UseDuration): the item-model property "how long the item is used"; only the type is needed here (the project's mixin names its method by string).
package net.minecraft.client.renderer.item.properties.numeric;

public record UseDuration(boolean remaining) {
}
