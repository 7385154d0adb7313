// Stand-in for Minecraft's AvatarRenderState (net.minecraft.client.renderer.entity.state.AvatarRenderState): a player-like entity's extracted id and cape flag.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public boolean showCape;
}
