// Stand-in for Minecraft's EntityRenderDispatcher (net.minecraft.client.renderer.entity.EntityRenderDispatcher): the renderers by entity type, built on first use (player-model renderers for players and mannequins, each offered to Fabric's layer-registration callback, plus those added with register); submitting hands the state to its renderer, which draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renderers exist here only for players and mannequins, plus any passed to register, and they are
 * built lazily on first use; vanilla builds one for every entity type when resources reload.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final ItemModelResolver itemModelResolver;
    private final Supplier<EntityModelSet> entityModels;
    private final Font font;
    private boolean built;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver, Supplier<EntityModelSet> entityModels, Font font) {
        this.itemModelResolver = itemModelResolver;
        this.entityModels = entityModels;
        this.font = font;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void ensureRenderers() {
        if (built) return;
        built = true;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemModelResolver, entityModels.get(), font);
        // Both entries always use the wide player model; vanilla keeps wide and slim player
        // renderers and picks one by the player's skin.
        addLiving(EntityType.PLAYER, new AvatarRenderer(context, false), context);
        addLiving(EntityType.MANNEQUIN, new AvatarRenderer(context, false), context);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void addLiving(EntityType<? extends LivingEntity> type, LivingEntityRenderer renderer, EntityRendererProvider.Context context) {
        renderers.putIfAbsent(type, renderer);
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(type, renderer, renderer::addLayer, context);
    }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRenderer<T, ?> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        ensureRenderers();
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer == null) throw new IllegalStateException("No renderer registered for " + entity.getType());
        return (EntityRenderer<? super T, ?>) renderer;
    }

    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
                                                     PoseStack poseStack, SubmitNodeCollector collector) {
        ensureRenderers();
        EntityRenderer<?, S> renderer = (EntityRenderer<?, S>) renderers.get(state.entityType);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}
