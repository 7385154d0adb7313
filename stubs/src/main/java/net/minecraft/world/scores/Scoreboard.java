// Stand-in for Minecraft's Scoreboard (net.minecraft.world.scores.Scoreboard): the world scoreboard, here only the holder the mod's scoreboard components attach to.
package net.minecraft.world.scores;

public class Scoreboard {
    public Scoreboard() {
    }
}
