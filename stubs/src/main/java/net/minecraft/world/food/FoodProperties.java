// Stand-in for Minecraft's FoodProperties (net.minecraft.world.food.FoodProperties): how much hunger and saturation a food restores.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
