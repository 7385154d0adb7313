/*
 * Draws an AnimPreviewSceneRenderState into an offscreen texture for the GUI picture-in-picture
 * layer. renderToTexture sets a perspective projection, backs the camera off to a distance that
 * matches the requested pixels-per-block scale, and applies the scene rotation and pan. It then
 * submits a checkered platform of snow and white concrete blocks, each target, and the actor, and
 * finally flushes everything in one renderAllFeatures call. The block model states and tile
 * positions are built on the first frame and reused after that.
 */
package com.fenrolor.leklai.client.animprev;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Projection;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AnimPreviewScenePipRenderer extends PictureInPictureRenderer<AnimPreviewSceneRenderState> {
    /**
     * Edge length of the platform in blocks; initPlatformIfNeeded centres it with a half-width of
     * 4.
     */
    private static final int PLATFORM_SIZE = 8;
    /**
     * Each checker square covers 2 by 2 blocks.
     */
    private static final int TILE_SIZE = 2;
    private static final float PREVIEW_FOV = 50.0F;
    private static final float ZNEAR = 0.1F;
    private static final float ZFAR = 100.0F;
    /**
     * Minimum distance from camera to scene centre, used when a large scale would otherwise pull
     * the camera closer.
     */
    private static final float MIN_CAMERA_DIST = 0.5F;
    private final Minecraft minecraft;
    private final BlockModelResolver blockModelResolver;
    private final Projection perspProjection = new Projection();
    private final ProjectionMatrixBuffer perspProjBuf = new ProjectionMatrixBuffer("leklai_pip_scene");
    /**
     * The X and Z block offsets drawn with each material, filled once by initPlatformIfNeeded.
     */
    private final List<int[]> snowPositions = new ArrayList<>();
    private final List<int[]> concretePositions = new ArrayList<>();
    private @Nullable BlockModelRenderState snowRenderState;
    private @Nullable BlockModelRenderState concreteRenderState;

    public AnimPreviewScenePipRenderer(MultiBufferSource.BufferSource bufferSource, Minecraft minecraft) {
        super(bufferSource);
        this.minecraft = minecraft;
        this.blockModelResolver = new BlockModelResolver(minecraft.getModelManager());
    }

    @Override
    public @NonNull Class<AnimPreviewSceneRenderState> getRenderStateClass() {
        return AnimPreviewSceneRenderState.class;
    }

    @Override
    public void close() {
        this.perspProjBuf.close();
        super.close();
    }

    @Override
    protected void renderToTexture(AnimPreviewSceneRenderState renderState, @NonNull PoseStack ignoredPoseStack) {
        this.minecraft.gameRenderer.getLighting().setupFor(Lighting.Entry.LEVEL);
        float guiScale = this.minecraft.getWindow().getGuiScale();
        float texW = (renderState.x1() - renderState.x0()) * guiScale;
        float texH = (renderState.y1() - renderState.y0()) * guiScale;
        float fovRad = (float) Math.toRadians(PREVIEW_FOV);
        float screenH = renderState.y1() - renderState.y0();
        float cameraZ = Math.max(MIN_CAMERA_DIST, screenH / (2.0F * renderState.scale() * (float) Math.tan(fovRad / 2.0F)));

        this.perspProjection.setupPerspective(ZNEAR, ZFAR, PREVIEW_FOV, texW, texH);
        RenderSystem.setProjectionMatrix(this.perspProjBuf.getBuffer(this.perspProjection), ProjectionType.PERSPECTIVE);

        // Order matters: the camera is pushed back first, then the scene is rotated about its
        // centre, then panned. Y is negated so a positive translation lowers the scene, bringing
        // the model's middle up to the view centre.
        PoseStack poseStack = new PoseStack();
        poseStack.translate(0.0F, 0.0F, -cameraZ);
        poseStack.mulPose(renderState.rotation());
        poseStack.translate(renderState.translation().x, -renderState.translation().y, 0.0F);

        FeatureRenderDispatcher featureRenderDispatcher = this.minecraft.gameRenderer.getFeatureRenderDispatcher();
        SubmitNodeCollector collector = featureRenderDispatcher.getSubmitNodeStorage();
        CameraRenderState camera = new CameraRenderState();
        this.renderPlatform(poseStack, collector);
        // Count is the smaller of the two lists, so a shorter state list never indexes past its
        // end.
        int targetCount = Math.min(renderState.targets().size(), renderState.targetPositions().size());
        for (int i = 0; i < targetCount; ++i) {
            this.submitEntity(renderState.targets().get(i), renderState.targetPositions().get(i), camera, poseStack, collector);
        }
        // The actor is submitted after the targets, and nothing is drawn until renderAllFeatures
        // processes every submission together.
        this.submitEntity(renderState.actor(), renderState.actorPosition(), camera, poseStack, collector);
        featureRenderDispatcher.renderAllFeatures();
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        return (float) height / 2.0f;
    }

    @Override
    protected @NonNull String getTextureLabel() {
        return "leklai_skill_preview_scene";
    }

    /**
     * Runs once, guarded only by the snow state. Tiles follow ((x + 4) div 2 + (z + 4) div 2)
     * parity: x = -4 and z = -4 give 0 + 0, which is even, so snow; x = -2 with z = -4 gives 1, so
     * concrete.
     */
    private void initPlatformIfNeeded() {
        if (this.snowRenderState != null) {
            return;
        }
        this.snowRenderState = new BlockModelRenderState();
        this.concreteRenderState = new BlockModelRenderState();
        this.blockModelResolver.update(this.snowRenderState, Blocks.SNOW_BLOCK.defaultBlockState(), BlockDisplayContext.create());
        this.blockModelResolver.update(this.concreteRenderState, Blocks.WHITE_CONCRETE.defaultBlockState(), BlockDisplayContext.create());
        int half = 4;
        for (int x = -half; x < half; ++x) {
            for (int z = -half; z < half; ++z) {
                int tileX = Math.floorDiv(x + half, TILE_SIZE);
                int tileZ = Math.floorDiv(z + half, TILE_SIZE);
                // Since + binds tighter than &, this tests the parity of the sum of both tile
                // indices.
                List<int[]> tile = (tileX + tileZ & 1) == 0 ? this.snowPositions : this.concretePositions;
                tile.add(new int[]{x, z});
            }
        }
    }

    private void renderPlatform(PoseStack poseStack, SubmitNodeCollector collector) {
        this.initPlatformIfNeeded();
        this.submitBlockType(poseStack, collector, this.snowRenderState, this.snowPositions);
        this.submitBlockType(poseStack, collector, this.concreteRenderState, this.concretePositions);
    }

    /**
     * Skips a material whose model state is missing or empty. Each block is moved to (x, -1, z) so
     * its top face lies at y = 0, where the entities stand.
     */
    private void submitBlockType(PoseStack poseStack, SubmitNodeCollector collector, @Nullable BlockModelRenderState renderState, List<int[]> positions) {
        if (renderState == null || renderState.isEmpty()) {
            return;
        }
        for (int[] pos : positions) {
            poseStack.pushPose();
            poseStack.translate(pos[0], -1.0f, pos[1]);
            // packed full-bright light
            renderState.submit(poseStack, collector, 15728880, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    private void submitEntity(EntityRenderState renderState, Vector3f position, CameraRenderState camera, PoseStack poseStack, SubmitNodeCollector collector) {
        this.minecraft.getEntityRenderDispatcher().submit(renderState, camera, position.x(), position.y(), position.z(), poseStack, collector);
    }
}
