// Stand-in for Minecraft's LevelRenderState (net.minecraft.client.renderer.state.level.LevelRenderState): the level values extracted for a frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
