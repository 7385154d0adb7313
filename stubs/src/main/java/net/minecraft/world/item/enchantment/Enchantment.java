// Stand-in for Minecraft's Enchantment (net.minecraft.world.item.enchantment.Enchantment): an enchantment's name and maximum level (data-driven in the game).
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
    public int getMaxLevel() { return maxLevel; }
}
