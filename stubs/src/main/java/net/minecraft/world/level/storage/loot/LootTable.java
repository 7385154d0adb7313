// Stand-in for Minecraft's LootTable (net.minecraft.world.level.storage.loot.LootTable): a loot table (the mod only names them by key and reads their JSON itself).
package net.minecraft.world.level.storage.loot;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
