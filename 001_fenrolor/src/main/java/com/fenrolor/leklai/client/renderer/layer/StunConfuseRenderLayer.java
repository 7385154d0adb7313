/*
 * Positions and animates the confusion model each frame from ageInTicks. A phase taken from the
 * entity's world x and z makes entities at different spots spin, sway and bob out of step.
 */
package com.fenrolor.leklai.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.feature.model.ConfuseModel;
import com.fenrolor.leklai.client.renderer.state.StunRenderData;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;

import org.jspecify.annotations.NonNull;

/**
 * Renders the confusion spin ring above an entity's head while
 * {@link StunRenderData} carries {@code true}.
 */
public final class StunConfuseRenderLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    private static final Identifier TEXTURE = Leklai.id("textures/feature/confuse.png");

    /**
     * Degrees per tick, converted to radians in submit. The negative sign reverses the spin
     * direction, and one full turn takes 40 ticks.
     */
    private static final float SPIN_DEGREES_PER_TICK = -9.0F;

    private static final float FLOAT_HEIGHT_OFFSET = 0.20F;
    private static final float SCALE = 1.6F;
    private static final float SWAY_DEGREES = 9.0F;
    private static final float BOB_AMOUNT = 0.05F;
    private static final float BODY_MODEL_Y_SHIFT = 0.8F;

    private final ConfuseModel model;

    public StunConfuseRenderLayer(RenderLayerParent<S, M> renderer, EntityRendererProvider.Context ctx) {
        super(renderer);
        this.model = new ConfuseModel(ctx);
    }

    @Override
    public void submit(@NonNull PoseStack poseStack, @NonNull SubmitNodeCollector submitNodeCollector, int lightCoords, S state, float yRot, float xRot) {
        if (state.isInvisible) return;

        boolean stunned = StunRenderData.get(state);
        if(!stunned) return;

        // Example: x+z = 1.5 gives a phase of 4.5 radians, added to all three waves.
        float phase = (float) ((state.x + state.z) * 3.0);
        float spinAngle = state.ageInTicks * SPIN_DEGREES_PER_TICK * Mth.DEG_TO_RAD + phase;
        // Sway swings ±9 degrees with a period of about 62.8 ticks (2π/0.1). Bob moves ±0.05 with
        // a period of about 31.4 ticks.
        float sway = Mth.sin(state.ageInTicks * 0.1F + phase) * SWAY_DEGREES * Mth.DEG_TO_RAD;
        float bob = Mth.sin(state.ageInTicks * 0.2F + phase) * BOB_AMOUNT;

        // Resetting clears the previous frame's angles before the new ones are set.
        this.model.allParts().forEach(ModelPart::resetPose);
        this.model.head.yRot = -spinAngle;
        this.model.head.xRot = sway;

        poseStack.pushPose();
        // The shift is applied before the flip. The translate that follows is measured in the
        // flipped space: a 1.8-tall box gives 2.0 ± 0.05.
        poseStack.translate(0.0F, BODY_MODEL_Y_SHIFT, 0.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, state.boundingBoxHeight + FLOAT_HEIGHT_OFFSET + bob, 0.0F);
        // Scaling last enlarges the model without stretching the height offset above it.
        poseStack.scale(SCALE, SCALE, SCALE);

        submitNodeCollector.submitModel(this.model, Unit.INSTANCE, poseStack, RenderTypes.armorCutoutNoCull(TEXTURE), lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);

        poseStack.popPose();
    }
}
