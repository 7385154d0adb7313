package com.fenrolor.nawalo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the mob a Nawalo spawner is set to spawn, small and spinning inside the cage, as the vanilla
 * spawner does. The spin comes from the block entity ({@code clientTick}: slow while waiting for players,
 * fast while active); nothing is shown once the spawner is depleted or while it has no mob set.
 */
@Environment(EnvType.CLIENT)
public final class NawaloSpawnerRenderer implements BlockEntityRenderer<NawaloSpawnerBlockEntity, NawaloSpawnerRenderer.State> {
    /** Largest side of the shown mob, in blocks. */
    private static final float DISPLAY_SIZE = 0.53125F;

    /** One display entity per mob type, made for the level it was last shown in. */
    private final Map<Identifier, Entity> displayEntities = new HashMap<>();
    /**
     * Level the cached entities were made for; when it differs, the cache is rebuilt.
     */
    private @Nullable Level displayLevel;

    public NawaloSpawnerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(NawaloSpawnerBlockEntity spawner, State state, float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // Fills the base state before the spawner's own fields.
        BlockEntityRenderer.super.extractRenderState(spawner, state, partialTicks, cameraPosition, breakProgress);
        // Blends the previous and current tick's spin by partialTicks, so the rotation moves
        // smoothly between ticks.
        state.spin = (float) Mth.lerp(partialTicks, spawner.oSpin, spawner.spin);
        // Cleared first, so that a depleted spawner or a missing entity draws nothing even if this
        // state held one before.
        state.displayEntity = null;
        if (spawner.isDepleted()) return;

        Entity display = displayEntity(spawner.getLevel(), spawner.getEntityTypeId());
        if (display == null) return;
        float largestSide = Math.max(display.getBbWidth(), display.getBbHeight());
        // Mobs larger than a block are shrunk to fit: a mob 0.6 wide and 1.95 tall gets 0.53125 /
        // 1.95 ≈ 0.272. Mobs whose largest side is at most 1 are drawn at the fixed scale 0.53125,
        // not enlarged.
        state.scale = largestSide > 1.0F ? DISPLAY_SIZE / largestSide : DISPLAY_SIZE;
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        state.displayEntity = dispatcher.getRenderer(display).createRenderState(display, partialTicks);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.displayEntity == null) return;
        poseStack.pushPose();
        // Centre of the block, 0.4 up. The spin comes before the drop and the tilt, so the tilted
        // mob turns about the block's vertical axis.
        poseStack.translate(0.5F, 0.4F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.spin));
        poseStack.translate(0.0F, -0.2F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-30.0F));
        poseStack.scale(state.scale, state.scale, state.scale);
        // The entity is drawn at the pose origin; all placement is in the pose stack.
        Minecraft.getInstance().getEntityRenderDispatcher().submit(state.displayEntity, camera, 0.0, 0.0, 0.0, poseStack, collector);
        poseStack.popPose();
    }

    /** The cached display entity of the type, made on first use; null for no, or an unknown, type. */
    private @Nullable Entity displayEntity(@Nullable Level level, @Nullable Identifier entityTypeId) {
        if (level == null || entityTypeId == null) return null;
        // Entities made for an earlier level are all dropped when the level changes.
        if (level != displayLevel) {
            displayEntities.clear();
            displayLevel = level;
        }
        // Checked before computeIfAbsent so an unknown id is never cached.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(entityTypeId)) return null;
        // If create returns null, computeIfAbsent stores nothing, and creation is tried again on
        // the next frame.
        return displayEntities.computeIfAbsent(entityTypeId, id -> {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            return type.create(level, EntitySpawnReason.SPAWNER);
        });
    }

    /** A spawner as extracted for one frame. */
    public static final class State extends BlockEntityRenderState {
        /** Spin of the shown mob, degrees. */
        float spin;
        /**
         * Used until the first extraction that shows a mob.
         */
        float scale = DISPLAY_SIZE;
        @Nullable EntityRenderState displayEntity;
    }
}
