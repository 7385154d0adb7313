/*
 * Client entry point that sets up the mod's client side once at startup. It installs the UI theme
 * and loads the config first. It then sets up registries, payload receivers, key bindings, the
 * tick manager, trail and post-process renderers, HUD and tooltip hooks, the skill animation data
 * reloader and particle render groups. Two hooks drive DebugBoxRenderer: one runs every frame
 * after entities are drawn, the other at the end of every world tick. Connection events bracket
 * each session. On join the class registry is rebuilt from the world's registries; on disconnect
 * party, cooldown, light and post-process state is cleared so none of it carries into the next
 * server.
 */
package com.fenrolor.leklai.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.compat.imgui.LeklaiDebugOverlay;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.event.hud.CCDebugHud;
import com.fenrolor.leklai.client.event.hud.IconOverlayRenderer;
import com.fenrolor.leklai.client.event.hud.LevelHudRenderer;
import com.fenrolor.leklai.client.event.hud.PartyHudRenderer;
import com.fenrolor.leklai.client.event.hud.ShieldScoreHudRenderer;
import com.fenrolor.leklai.client.event.hud.SkillChargeHudRenderer;
import com.fenrolor.leklai.client.event.hud.SkillCooldownGridRenderer;
import com.fenrolor.leklai.client.event.hud.SkillHudOverlayRenderer;
import com.fenrolor.leklai.client.event.hud.SkillPhaseDebugHud;
import com.fenrolor.leklai.client.event.hud.ToastHudRenderer;
import com.fenrolor.leklai.client.event.tooltip.FoodNutritionTooltip;
import com.fenrolor.leklai.client.event.tooltip.ItemWeightTooltip;
import com.fenrolor.leklai.client.event.tooltip.WaterPurityTooltip;
import com.fenrolor.leklai.client.manager.ClientTickManager;
import com.fenrolor.leklai.client.manager.HotbarIconOverlayManager;
import com.fenrolor.leklai.client.particle.state.CubeSparkParticleGroup;
import com.fenrolor.leklai.client.particle.state.ElementalDamageParticleGroup;
import com.fenrolor.leklai.client.particle.state.SparkParticleGroup;
import com.fenrolor.leklai.client.particle.state.TextParticleGroup;
import com.fenrolor.leklai.client.renderer.AvatarTrailRenderer;
import com.fenrolor.leklai.client.renderer.DebugBoxRenderer;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;
import com.fenrolor.leklai.client.renderer.SwordTrailRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.HeatDistortionRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.SwordTrailDistortionRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.theme.LeklaiTheme;
import com.fenrolor.leklai.common.init.LekLaiParticle;
import com.fenrolor.leklai.common.init.LeklaiPayloads;
import com.fenrolor.leklai.system.classes.PlayerClassRegistry;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;
import com.fenrolor.leklai.system.party.ClientPartyManager;
import com.fenrolor.leklai.system.skill.ClientSkillCooldowns;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3264;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class LeklaiClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // These two calls run before every other initializer in this method, so the theme and
        // loaded config are already in place when the later calls execute.
        UITheme.set(LeklaiTheme.INSTANCE);
        LeklaiClientConfig.HANDLER.load();

        PlayerInfoRegistry.init();
        AnimationManager.initialize();
        LeklaiPayloads.Client.registerClientPayloads();
        LeklaiKeyBindings.register();
        // Key bindings are registered on the line above, so their static fields are already
        // assigned when this registration runs.
        ClientTickManager.register();

        // Entity trails
        AvatarTrailRenderer.init();
        SwordTrailRenderer.init();

        // Particle system
        LekLaiParticle.Client.init();

        // PostChain effects
        HeatDistortionRenderer.init();
        SwordTrailDistortionRenderer.init();
        LightRenderer.init();

        // Debug overlay (dev only)
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            // Registered only when Fabric reports a development environment, so production clients
            // never get this overlay.
            LeklaiDebugOverlay.register();
        }

        registerHudRenderers();

        // Registers SkillAnimDataRegistry.INSTANCE as a reloader with the id skill_anim_data for
        // resource type class_3264.field_14188, so its data is loaded again on each reload of that
        // resource set.
        ResourceLoader.get(class_3264.field_14188).registerReloader(Leklai.id("skill_anim_data"), SkillAnimDataRegistry.INSTANCE);

        // Particle renderers
        ParticleRendererRegistry.register(LeklaiParticleRenderTypes.TEXT_PARTICLE, TextParticleGroup::new);
        // Each particle render type is mapped to the constructor of its group class, and the
        // registry calls that constructor to build the group that renders particles of that type.
        ParticleRendererRegistry.register(LeklaiParticleRenderTypes.ELEMENTAL_DAMAGE_PARTICLE, ElementalDamageParticleGroup::new);
        ParticleRendererRegistry.register(LeklaiParticleRenderTypes.SPARK, SparkParticleGroup::new);
        ParticleRendererRegistry.register(LeklaiParticleRenderTypes.CUBE_SPARK, CubeSparkParticleGroup::new);

        // Debug box rendering
        WorldRenderEvents.AFTER_ENTITIES.register((WorldRenderContext context) -> {
            // The consumers are cast to class_4597.class_4598 because method_22993, called right
            // after rendering, exists only on that type; the cast requires the context to hand
            // back that concrete type.
            class_4587 matrices = context.matrices();
            class_4597.class_4598 consumers = (class_4597.class_4598) context.consumers();
            DebugBoxRenderer.render(matrices, consumers, context.gameRenderer().method_19418());
            // Called straight after DebugBoxRenderer has written into the consumers, within the
            // same frame's AFTER_ENTITIES phase.
            consumers.method_22993();
        });

        // Runs separately from the per-frame render above, so DebugBoxRenderer's tick logic runs
        // at world-tick rate while its drawing runs per frame.
        ClientTickEvents.END_WORLD_TICK.register(DebugBoxRenderer::tick);

        // Rebuild PlayerClassRegistry from client registry on join
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // When client.field_1687 is null, the rebuild and its log line are both skipped and
            // the registry keeps whatever it held before.
            if (client.field_1687 != null) {
                // Runs on every join, so connecting to another server rebuilds the class registry
                // from that server's synced data.
                PlayerClassRegistry.rebuildFromAccess(client.field_1687.method_30349());
                Leklai.LOGGER.info("Client: Rebuilt PlayerClassRegistry from synced registry");
            }
        });

        // Clear client-only state on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Everything here is per-server client state: party data and its HUD animations, skill
            // cooldowns, both distortion renderers, the voxel shadow grid and the lights. Any new
            // state of that kind needs a matching reset in this callback.
            ClientPartyManager.clear();
            PartyHudRenderer.clearAnimations();
            ClientSkillCooldowns.clear();
            HeatDistortionRenderer.close();
            SwordTrailDistortionRenderer.close();
            VoxelShadowGrid.close();
            LightRenderer.clearLights();
            Leklai.LOGGER.debug("Client: Cleared party, cooldowns, lights, and post-process resources on disconnect");
        });
    }

    /**
     * Also registers the three item tooltip handlers and the hotbar icon overlay. Unlike the debug
     * overlay above, CCDebugHud and SkillPhaseDebugHud are registered in every environment.
     */
    private void registerHudRenderers() {
        LevelHudRenderer.register();
        ToastHudRenderer.register();
        SkillHudOverlayRenderer.register();
        SkillCooldownGridRenderer.register();
        SkillChargeHudRenderer.register();
        HotbarIconOverlayManager.register();
        CCDebugHud.register();
        SkillPhaseDebugHud.register();
        ShieldScoreHudRenderer.register();
        IconOverlayRenderer.register();
        FoodNutritionTooltip.register();
        WaterPurityTooltip.register();
        ItemWeightTooltip.register();
        PartyHudRenderer.register();
    }
}
