// Stand-in for Minecraft's Stats (net.minecraft.stats.Stats): the vanilla statistic types the project awards.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");

    private Stats() {}
}
