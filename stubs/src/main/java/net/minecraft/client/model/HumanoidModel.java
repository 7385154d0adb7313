// Stand-in for Minecraft's HumanoidModel (net.minecraft.client.model.HumanoidModel): head, body, arms and legs; setupAnim turns the head to the state's look and swings the limbs with its walk animation.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        super(root, renderType);
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /**
     * Only head look and walk swing are set; Minecraft's model also poses crouching, held-item arm
     * poses, attack swings and riding.
     */
    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        float swing = state.walkAnimationPos * 0.6662F;
        float amount = state.walkAnimationSpeed;
        rightArm.xRot = Mth.cos(swing + (float) Math.PI) * amount;
        leftArm.xRot = Mth.cos(swing) * amount;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * amount;
        leftLeg.xRot = Mth.cos(swing + (float) Math.PI) * 1.4F * amount;
    }

    public enum ArmPose {
        EMPTY,
        ITEM
    }
}
