// Stand-in for Minecraft's ArmedEntityRenderState (net.minecraft.client.renderer.entity.state.ArmedEntityRenderState): a living entity's extracted state with its main arm.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
