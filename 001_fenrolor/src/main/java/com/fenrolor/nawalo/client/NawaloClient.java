/*
 * Client-only start-up that runs once when the client initialises and wires Nawalo's networking,
 * rendering and HUD into Fabric's client hooks. It registers the payload receiver and a block
 * entity renderer for the spawner block entity type. It then attaches two HUD elements after the
 * vanilla boss bar and registers a level render callback for spawner gizmos.
 */
package com.fenrolor.nawalo.client;

import com.fenrolor.leklai.client.util.ClickableHudElement;
import com.fenrolor.nawalo.client.hud.DungeonHudPanel;
import com.fenrolor.nawalo.client.hud.SpawnerGizmoHud;
import com.fenrolor.nawalo.client.renderer.NawaloSpawnerRenderer;
import com.fenrolor.nawalo.client.renderer.SpawnerGizmoRenderer;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.NawaloPayloads;
import com.fenrolor.nawalo.common.init.NawaloBlocks;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

@Environment(EnvType.CLIENT)
public class NawaloClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		NawaloPayloads.Client.registerClientReceiver();

		BlockEntityRenderers.register(NawaloBlocks.SPAWNER_ENTITY_TYPE, NawaloSpawnerRenderer::new);

		// The panel is kept in a local because the same instance is attached as a HUD element and
		// registered with ClickableHudElement, so the panel that is drawn is the one that receives
		// clicks.
		DungeonHudPanel dungeonPanel = new DungeonHudPanel();
		HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR,
			Nawalo.id("dungeon_panel"), dungeonPanel);

		ClickableHudElement.register(dungeonPanel);

		HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR,
			Nawalo.id("spawner_gizmo"), new SpawnerGizmoHud());

		LevelRenderEvents.BEFORE_GIZMOS.register(SpawnerGizmoRenderer::register);
	}
}
