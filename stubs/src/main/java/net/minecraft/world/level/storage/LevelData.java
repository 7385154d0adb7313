// Stand-in for Minecraft's LevelData (net.minecraft.world.level.storage.LevelData): a level's clock, weather, difficulty, hardcore flag and spawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

public class LevelData {
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    /**
     * Thundering and hardcore have no setters, so both stay false; Minecraft's LevelData is an
     * interface, not a concrete class.
     */
    private boolean hardcore;
    private Difficulty difficulty = Difficulty.NORMAL;
    private BlockPos spawnPos = BlockPos.ZERO;

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { this.gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isThundering() { return thundering; }
    public boolean isHardcore() { return hardcore; }
    public Difficulty getDifficulty() { return difficulty; }
    public BlockPos getSpawnPos() { return spawnPos; }
}
