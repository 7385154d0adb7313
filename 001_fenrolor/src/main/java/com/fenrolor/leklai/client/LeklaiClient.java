/*
 * Sets up the mod's client side once, when Fabric starts the client. It loads the config, then
 * registers particles, network receivers, key bindings, render layers, level-render hooks, HUD
 * elements, tooltips, reload listeners and per-tick handlers. Most per-frame and per-tick work
 * then runs through these Fabric callbacks rather than through this class. Joining a server
 * rebuilds data derived from the synced registries. Leaving a server clears session-scoped client
 * state such as party, cooldowns, lights and stun tracking. The static cosmetic map is filled here
 * and read elsewhere by cosmetic id.
 */
package com.fenrolor.leklai.client;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.animprev.AnimPreviewScenePipRenderer;
import com.fenrolor.leklai.client.classweapon.presentation.CombatStanceAnimation;
import com.fenrolor.leklai.client.compat.imgui.ImGuiMCInit;
import com.fenrolor.leklai.client.compat.imgui.overlay.DamageDebugOverlay;
import com.fenrolor.leklai.client.compat.imgui.overlay.LeklaiDebugOverlay;
import com.fenrolor.leklai.client.compat.imgui.overlay.SkillDebugOverlay;
import com.fenrolor.leklai.client.event.AvatarTrailEvent;
import com.fenrolor.leklai.client.event.CombatInputEvent;
import com.fenrolor.leklai.client.event.SwordTrailEvent;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.event.hud.SkillPhaseDebugHud;
import com.fenrolor.leklai.client.event.hudelement.CCDebugRenderer;
import com.fenrolor.leklai.client.event.hudelement.IconOverlayRenderer;
import com.fenrolor.leklai.client.event.hudelement.PartyHudRenderer;
import com.fenrolor.leklai.client.event.hudelement.ShieldScoreHudRenderer;
import com.fenrolor.leklai.client.event.hudelement.SkillChargeHudRenderer;
import com.fenrolor.leklai.client.event.hudelement.SkillCooldownGridRenderer;
import com.fenrolor.leklai.client.event.hudelement.SkillHudOverlayRenderer;
import com.fenrolor.leklai.client.event.hudelement.ToastHudRenderer;
import com.fenrolor.leklai.client.event.tooltip.ItemWeightTooltip;
import com.fenrolor.leklai.client.feature.data.HeadDataDefine;
import com.fenrolor.leklai.client.feature.data.HeadFeatureMotion;
import com.fenrolor.leklai.client.feature.model.BlueArchiveSignaModel;
import com.fenrolor.leklai.client.feature.model.ConfuseModel;
import com.fenrolor.leklai.client.particle.LeklaiTextParticleTypes;
import com.fenrolor.leklai.client.particle.state.CubeSparkParticleGroup;
import com.fenrolor.leklai.client.particle.state.ElementalDamageParticleGroup;
import com.fenrolor.leklai.client.particle.state.SparkParticleGroup;
import com.fenrolor.leklai.client.particle.state.TextParticleGroup;
import com.fenrolor.leklai.client.renderer.LekLaiRenderPipelines;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;
import com.fenrolor.leklai.client.renderer.layer.ClassWeaponRenderLayer;
import com.fenrolor.leklai.client.renderer.layer.HeadFeatureRenderer;
import com.fenrolor.leklai.client.renderer.layer.StunConfuseRenderLayer;
import com.fenrolor.leklai.client.renderer.level.AvatarTrailRenderer;
import com.fenrolor.leklai.client.renderer.level.DebugBoxRenderer;
import com.fenrolor.leklai.client.renderer.level.SwordTrailRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.HeatDistortionRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.SwordTrailDistortionRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid;
import com.fenrolor.leklai.client.renderer.state.ClientStunTracker;
import com.fenrolor.leklai.client.resource.ClassWeaponStyleLoader;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.util.ClickableHudElement;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.client.util.ClientTime;
import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.common.component.cca.StanceClientCallback;
import com.fenrolor.leklai.common.init.core.LekLaiParticle;
import com.fenrolor.leklai.common.init.core.LeklaiPayloads;
import com.fenrolor.leklai.common.network.server.SetSitAnimationStylesPayloadC2S;
import com.fenrolor.leklai.feature.party.ClientPartyManager;
import com.fenrolor.leklai.feature.playerclass.PlayerClassRegistry;
import com.fenrolor.leklai.feature.skill.cooldown.ClientSkillCooldowns;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;
import com.fenrolor.nawalo.common.NawaloPayloads;
import com.zigythebird.playeranim.animation.PlayerAnimationController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.server.packs.PackType;

public class LeklaiClient implements ClientModInitializer {
    /**
     * Stays null until registerDataCollection runs during onInitializeClient. After that it is an
     * immutable map from a cosmetic id ("signa", "hanega") to how that head feature is built and
     * animated.
     */
    public static ImmutableMap<String, HeadDataDefine> COSMETIC_COLLECTION;

    @Override
    public void onInitializeClient() {
        // The config is loaded before anything else is registered. The join handler below reads
        // sitAnimationstyles from it.
        LeklaiClientConfig.HANDLER.load();
        LeklaiTextParticleTypes.register();
        PlayerInfoRegistry.register();
        AnimationManager.register();
        LeklaiPayloads.Client.registerClientReceiver();
        NawaloPayloads.Client.registerClientReceiver();
        LeklaiKeyBindings.register();
        LekLaiParticle.Client.register();
        // The factory gets its buffer source and Minecraft instance from the registry context, so
        // each picture-in-picture renderer it creates draws into the context's buffers.
        PictureInPictureRendererRegistry.register(ctx ->
                new AnimPreviewScenePipRenderer(ctx.bufferSource(), ctx.minecraft()));
        registerDataCollection();
        // When StanceClientCallback reports a stance change, CombatStanceAnimation plays the
        // matching transition animation. The pre-attack callback below checks that same
        // transition's controller.
        StanceClientCallback.registerTransitionHandler(CombatStanceAnimation::startTransitionAnimation);

        // Fabric calls listeners of one event in the order they were registered. ClientTime
        // therefore advances before the handlers below, so any of them that reads it sees this
        // tick's value.
        ClientTickEvents.END_CLIENT_TICK.register(ClientTime::tick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // There is no local player on the title screen or before a world has loaded, so root
            // motion is only ticked while one exists.
            if (client.player != null) {
                AnimationManager.tickBodyRootMotion(client.player);
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(CombatStanceAnimation::tickStanceIdle);
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> ClientScheduler.tick());
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> ClientSkillRuntime.getInstance().tickHoldSkill());
        ClientTickEvents.END_CLIENT_TICK.register(CombatInputEvent::handleKeyInputs);
        ClientTickEvents.END_CLIENT_TICK.register(AvatarTrailEvent::tick);
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> SwordTrailEvent.tick());
        // Runs once for each living-entity renderer. Only player-avatar renderers get the
        // class-weapon and head-feature layers. Every living renderer, players included, gets the
        // stun/confuse layer.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(((type, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof AvatarRenderer<?> avatarRenderer) {
                registrationHelper.register(new ClassWeaponRenderLayer(avatarRenderer));
                registrationHelper.register(new HeadFeatureRenderer(avatarRenderer, context));
            }
            addStunConfuseLayer(entityRenderer, registrationHelper, context);
        }));

        LevelRenderEvents.COLLECT_SUBMITS.register(AvatarTrailRenderer::onCollectSubmits);
        // Both sword-trail hooks use AFTER_TRANSLUCENT_TERRAIN. Because listeners run in
        // registration order, the trail geometry is drawn before SwordTrailDistortionRenderer runs
        // at that stage.
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(SwordTrailRenderer::onLevelRender);
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(HeatDistortionRenderer::onLevelRender);
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(SwordTrailDistortionRenderer::onLevelRender);
        // Lights are rendered in the stage before translucent terrain, earlier than the trail and
        // heat-distortion passes above.
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.register(LightRenderer::renderSafe);

        // The ImGui debug overlays are only set up in a development environment, and only when the
        // imguimc mod is present. Otherwise none of these classes are touched.
        if (FabricLoader.getInstance().isDevelopmentEnvironment() && FabricLoader.getInstance().isModLoaded("imguimc")) {
            ImGuiMCInit.register();
            LeklaiDebugOverlay.register();
            SkillDebugOverlay.register();
            DamageDebugOverlay.register();
        }
        registerHudRenderers();
        ItemTooltipCallback.EVENT.register(new ItemWeightTooltip());
        // Returning true from ClientPreAttackCallback cancels the attack. The player therefore
        // cannot attack while a stance-transition controller exists and is active; a null
        // controller allows the attack.
        ClientPreAttackCallback.EVENT.register((minecraft, player, missTime) -> {
            PlayerAnimationController c = AnimationManager.getStanceTransitionController(player);
            return c != null && c.isActive();
        });
        // ClassWeaponStyleLoader is reloaded along with client resources, under the id
        // class_weapon_presentation.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Leklai.id("class_weapon_presentation"),
                ClassWeaponStyleLoader.INSTANCE);
        // Each custom particle render type is mapped to the group class that collects and renders
        // particles of that type.
        ParticleGroupRegistry.register(LeklaiParticleRenderTypes.ELEMENTAL_DAMAGE_PARTICLE, ElementalDamageParticleGroup::new);
        ParticleGroupRegistry.register(LeklaiParticleRenderTypes.SPARK, SparkParticleGroup::new);
        ParticleGroupRegistry.register(LeklaiParticleRenderTypes.CUBE_SPARK, CubeSparkParticleGroup::new);
        ParticleGroupRegistry.register(LeklaiParticleRenderTypes.TEXT_PARTICLE, TextParticleGroup::new);
        // Debug boxes are drawn after solid features. endBatch flushes the buffered geometry right
        // away, so the boxes are drawn in this stage rather than whenever the shared buffer source
        // is next flushed.
        LevelRenderEvents.AFTER_SOLID_FEATURES.register(context -> {
            PoseStack poseStack = context.poseStack();
            MultiBufferSource.BufferSource consumers = context.bufferSource();
            DebugBoxRenderer.render(poseStack, consumers, context.gameRenderer().getMainCamera());
            consumers.endBatch();
        });
        // The debug box renderer also runs its own per-level tick, separate from its per-frame
        // render call above.
        ClientTickEvents.END_LEVEL_TICK.register(DebugBoxRenderer::tick);
        // Class and animation-timing data come from registries the server syncs. They are rebuilt
        // on every join so each server's data is used, and skipped if no level exists yet. The
        // sit-animation styles from the local config are sent to the server either way.
        ClientPlayConnectionEvents.JOIN.register((listener, sender, client) -> {
            if (client.level != null) {
                PlayerClassRegistry.rebuildFromAccess(client.level.registryAccess());
                AnimTimingData.rebuild(client.level.registryAccess());
                Leklai.LOGGER.info("Client: Rebuilt PlayerClassRegistry and AnimTimingData from synced registry");
            }
            SetSitAnimationStylesPayloadC2S.send(LeklaiClientConfig.getInstance().sitAnimationstyles);
        });
        // Clears state that belongs to one server session, so party members, cooldowns, lights,
        // icon-overlay mode and stun status do not carry over to the next server.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, mc) -> {
            ClientPartyManager.clear();
            PartyHudRenderer.clearAnimations();
            ClientSkillCooldowns.clear();
            VoxelShadowGrid.close();
            LightRenderer.clearLights();
            IconOverlayRenderer.exitOverlayMode(mc);
            ClientStunTracker.clear();
            Leklai.LOGGER.debug("Client: Cleared party, cooldowns, lights, and post-process resources on disconnect");
        });
        // When Iris is loaded, the additive particle-light pipeline is drawn with Iris's
        // emissive-entities program so it still renders under shader packs.
        if (FabricLoader.getInstance().isModLoaded("iris")) {
            IrisApi.getInstance().assignPipeline(
                    LekLaiRenderPipelines.PARTICLE_LIGHT_ADD,
                    IrisProgram.EMISSIVE_ENTITIES
            );
        }
    }

    private void registerHudRenderers() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("toast_hud"), new ToastHudRenderer());
        // The same IconOverlayRenderer instance is attached as a HUD element and registered as
        // clickable, so the object that draws the icons also receives the clicks.
        IconOverlayRenderer iconOverlay = new IconOverlayRenderer();
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("icon_overlay"), iconOverlay);
        ClickableHudElement.register(iconOverlay);
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("party_hud"), new PartyHudRenderer());
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("shield_score_hud"), new ShieldScoreHudRenderer());
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("skill_cooldown_grid"), new SkillCooldownGridRenderer());
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("skill_hud_overlay"), new SkillHudOverlayRenderer());
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("skill_charge"), new SkillChargeHudRenderer());
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("cc_debug_hud"), new CCDebugRenderer());
        SkillPhaseDebugHud.register();
    }

    /**
     * Generic helper that captures the renderer's render-state and model type parameters. This
     * lets the stun/confuse layer be built with types matching a renderer the callback only knows
     * by wildcard.
     */
    private static <S extends LivingEntityRenderState, M extends EntityModel<? super S>> void addStunConfuseLayer(LivingEntityRenderer<?, S, M> entityRenderer, LivingEntityRenderLayerRegistrationCallback.RegistrationHelper registrationHelper, EntityRendererProvider.Context context) {
        RenderLayer<S, M> stunConfuseLayer = new StunConfuseRenderLayer<>(entityRenderer, context);
        registrationHelper.register(stunConfuseLayer);
    }

    /**
     * The two model layers are registered before the cosmetic map that uses them is built. "signa"
     * and "hanega" both use BlueArchiveSignaModel and SIGNA motion, and differ only in the name
     * they carry.
     */
    private void registerDataCollection() {
        ModelLayerRegistry.registerModelLayer(BlueArchiveSignaModel.MODEL_LAYER, BlueArchiveSignaModel::getTexturedModelData);
        ModelLayerRegistry.registerModelLayer(ConfuseModel.MODEL_LAYER, ConfuseModel::getTexturedModelData);
        COSMETIC_COLLECTION = ImmutableMap.<String, HeadDataDefine>builder()
                .put("signa", new HeadDataDefine(BlueArchiveSignaModel::new, "signa", HeadFeatureMotion.SIGNA))
                .put("hanega", new HeadDataDefine(BlueArchiveSignaModel::new, "hanega", HeadFeatureMotion.SIGNA))
                .build();
    }
}
