// Stand-in for Minecraft's LevelRenderer (net.minecraft.client.renderer.LevelRenderer): renders nothing; exists as the type the project's mixins target.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
