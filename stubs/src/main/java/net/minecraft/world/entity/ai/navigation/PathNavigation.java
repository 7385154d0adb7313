// Stand-in for Minecraft's PathNavigation (net.minecraft.world.entity.ai.navigation.PathNavigation): a mob's path following; the stand-in has no AI, so no path is ever followed.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    /** Drops the path being followed (there is none in the stand-in). */
    public void stop() { }
}
