// Stand-in for Minecraft's MapColor (net.minecraft.world.level.material.MapColor): a block's colour on maps.
package net.minecraft.world.level.material;

/**
 * Only five colours are defined in this stub, while Minecraft's MapColor has a much larger fixed
 * table.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 7368816);
    public static final MapColor SNOW = new MapColor(8, 16777215);
    public static final MapColor GOLD = new MapColor(30, 16445005);
    public static final MapColor WOOD = new MapColor(13, 9402184);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
