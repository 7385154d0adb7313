/*
 * Draws a vertically centred table of a spawner block entity's settings at the left edge, shown
 * only while SpawnerGizmoRenderer.isHoldingStick accepts the player and the crosshair rests on a
 * block whose entity is a NawaloSpawnerBlockEntity. extractRenderState runs those checks in order
 * and hands the entity to renderPanel. renderPanel reads the entity's values each frame into three
 * parallel arrays and draws one label/value row per entry.
 */
package com.fenrolor.nawalo.client.hud;

import com.fenrolor.nawalo.client.renderer.SpawnerGizmoRenderer;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.NonNull;

/**
 * Spawner info panel — left edge, only visible while holding a stick and
 * looking at a NawaloSpawnerBlockEntity.
 *
 * Y-centered on screen.
 */
@Environment(EnvType.CLIENT)
public final class SpawnerGizmoHud implements HudElement {

    private static final float SCALE   = 0.75f;
    private static final int   PANEL_W = 190;
    private static final int   MARGIN  = 8;

    private static final int HEADER_H = 22;
    private static final int ROW_H    = 12;
    private static final int ROW_GAP  = 3;
    private static final int PAD      = 8;

    private static void renderPanel(GuiGraphicsExtractor g, Minecraft mc, NawaloSpawnerBlockEntity spawner) {
        UITheme t = UITheme.current();

        // labels, values and valueColors are matched by index; a new row must go into all three,
        // or the loop over labels.length runs past the end of the shorter array.
        String[] labels = {
                "State",
                "Mob",
                "Waves",
                "Spawn R",
                "Detect R",
                "Delay",
                "Cooldown"
        };
        String[] values = {
                stateLabel(spawner.getSpawnerState()),
                formatMobId(spawner.getMobId()),
                waveLabel(spawner.getWavesCompleted(), spawner.getMaxWaves()),
                spawner.getRadius()          + " blocks",
                spawner.getPlayerRange()     + " blocks",
                spawner.getSpawnDelay()      + " ticks",
                spawner.getCooldownTicks()   + " ticks",
        };
        int[] valueColors = {
                stateColor(spawner.getSpawnerState()),
                t.text().primary(),
                t.text().primary(),
                0xFF44DDDD,
                0xFFDDAA11,
                t.text().secondary(),
                t.text().secondary(),
        };

        int rows  = labels.length;
        // Seven rows at 15 each plus 8 of padding give a body of 113 and a panel of 135 in panel
        // space.
        int bodyH = rows * (ROW_H + ROW_GAP) + PAD;
        int panelH = HEADER_H + bodyH;

        // Y-center on the panel's SCALED height so the scaled panel sits centered.
        int visualW = (int) (PANEL_W * SCALE);
        int visualH = (int) (panelH * SCALE);
        // e.g. visualH = (int)(135 * 0.75) = 101, so on a 270-high GUI py = 135 - 50 = 85.
        int py = g.guiHeight() / 2 - visualH / 2;

        g.pose().pushMatrix();
        g.pose().translate(MARGIN, py);
        g.pose().scale(SCALE, SCALE);

        RenderHelper.floatingPanel(g, 0, 0, PANEL_W, panelH, t.panel().bg(), t.panel().border());

        // Header
        g.fill(1, 1, PANEL_W - 1, HEADER_H, t.panel().headerBg());
        g.centeredText(mc.font, Component.literal("SPAWNER INFO"),
                PANEL_W / 2, 7, t.text().accent());

        // Data rows
        int valueX = PANEL_W - PAD;
        // The first row starts at 27, ROW_GAP above HEADER_H + PAD, and each row steps down by 15.
        int y = HEADER_H + PAD - ROW_GAP;
        for (int i = 0; i < rows; i++) {
            g.text(mc.font, labels[i], PAD, y, t.text().secondary(), false);
            // Values are right-aligned to x 182 by subtracting their font width from valueX.
            int vw = mc.font.width(values[i]);
            g.text(mc.font, values[i], valueX - vw, y, valueColors[i], false);
            y += ROW_H + ROW_GAP;
        }

        g.pose().popMatrix();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String stateLabel(NawaloSpawnerBlockEntity.SpawnerState s) {
        // Gives each spawner state a short label; stateColor supplies the colour for the same row.
        return switch (s) {
            case WAITING_FOR_PLAYERS -> "Waiting";
            case ACTIVE              -> "Active";
            case COOLDOWN            -> "Cooldown";
            case DEPLETED            -> "Depleted";
        };
    }

    private static int stateColor(NawaloSpawnerBlockEntity.SpawnerState s) {
        return switch (s) {
            case WAITING_FOR_PLAYERS -> 0xFFAAAAAA;
            case ACTIVE              -> 0xFF55FF55;
            case COOLDOWN            -> 0xFFFFAA00;
            case DEPLETED            -> 0xFFFF5555;
        };
    }

    private static String waveLabel(int completed, int max) {
        // A max of 0 is shown as infinity, e.g. "3 / ∞"; any other max is printed as it is.
        return completed + " / " + (max == 0 ? "∞" : max);
    }

    /**
     * Unlike DungeonHudPanel.formatId, this drops the namespace through getPath and keeps the case
     * of each word after its first letter, so "zombie_villager" gives "Zombie Villager"; a null id
     * shows "(none)".
     */
    private static String formatMobId(Identifier id) {
        if (id == null) return "(none)";
        String path = id.getPath();
        String[] parts = path.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                if (!sb.isEmpty()) sb.append(' ');
                sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
            }
        }
        return sb.toString();
    }

    // ── HUD entry ─────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor g, @NonNull DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        // Block entities are read from the client level, so without a level there is nothing to
        // show.
        if (mc.level == null) return;

        // Stick-only gate: only show when holding the spawner stick.
        if (!SpawnerGizmoRenderer.isHoldingStick(mc.player)) return;

        // The type check below also rejects a BlockHitResult that reports a miss.
        if (!(mc.hitResult instanceof BlockHitResult hit)) return;
        if (hit.getType() != HitResult.Type.BLOCK) return;

        // The block at the looked-at position must hold a spawner entity; any other block, or no
        // entity at all, hides the panel.
        BlockEntity be = mc.level.getBlockEntity(hit.getBlockPos());
        if (!(be instanceof NawaloSpawnerBlockEntity spawner)) return;

        renderPanel(g, mc, spawner);
    }
}
