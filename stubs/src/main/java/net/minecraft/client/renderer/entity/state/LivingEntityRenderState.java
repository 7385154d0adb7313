// Stand-in for Minecraft's LivingEntityRenderState (net.minecraft.client.renderer.entity.state.LivingEntityRenderState): a living entity's extracted rotations, scale, pose and walk animation.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public Pose pose = Pose.STANDING;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public boolean isInWater;
}
