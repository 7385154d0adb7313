// Stand-in for Minecraft's GameRenderState (net.minecraft.client.renderer.state.GameRenderState): the frame's extracted state.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
