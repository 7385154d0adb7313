// Stand-in for Minecraft's HumanoidRenderState (net.minecraft.client.renderer.entity.state.HumanoidRenderState): a humanoid's extracted crouch/swim/use state, arm poses and held item.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public boolean isCrouching;
    public boolean isVisuallySwimming;
    public boolean isUsingItem;
    public float attackTime;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
}
