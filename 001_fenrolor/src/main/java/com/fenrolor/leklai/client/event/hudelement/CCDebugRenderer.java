/*
 * Each HUD frame, when the option is on, a player exists and the GUI is not hidden, the renderer
 * builds a fresh list of text lines (a title, a block for the local player, then a block for any
 * entity under the crosshair) and hands it to renderPanel, which sizes a dark box to the widest
 * line and centres it on the left edge. No state is kept between frames, so every value shown is
 * read live from the synced components and the client stun tracker.
 */
package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.state.ClientStunTracker;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.NonNull;

/**
 * Crowd-control debug panel (config "CC visual debug"): the local player's synced CC state (active CC,
 * tier, CC points, immunity, i-frame / super armor / forward guard flags, client stun flag), and the same
 * for the entity under the crosshair (only its stun flag when it is not a player).
 */
@Environment(EnvType.CLIENT)
public final class CCDebugRenderer implements HudElement {
    private static final int MARGIN = 4;
    private static final int PADDING = 3;
    private static final int BG_COLOR = 0xA0000000;
    private static final int TITLE_COLOR = 0xFFFFD700;
    private static final int TEXT_COLOR = 0xFFE0E0E0;
    /** CC points at which a target becomes immune (see {@link PlayerCCResistanceComponent#apply}). */
    private static final float MAX_CC_POINTS = 2.0f;

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, @NonNull DeltaTracker tickCounter) {
        // The config flag is checked first, so with the debug option off nothing else is read each
        // frame.
        if (!LeklaiClientConfig.getInstance().ccVisualDebug) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) return;

        List<String> lines = new ArrayList<>();
        lines.add("CC Debug");
        describe(client.player, "Self", lines);
        // The hit result can also be a block or a miss; only an entity hit adds a target block,
        // labelled with that entity's display name.
        if (client.hitResult instanceof EntityHitResult hit) {
            describe(hit.getEntity(), "Target " + hit.getEntity().getName().getString(), lines);
        }
        renderPanel(graphics, client.font, lines);
    }

    private static void describe(Entity entity, String label, List<String> lines) {
        // The stun flag is looked up by entity id in the client tracker, so it shows for any
        // entity; the remaining lines need a player.
        lines.add(label + (ClientStunTracker.isStunned(entity.getId()) ? " [stunned]" : ""));
        if (!(entity instanceof Player player)) return;
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        // When the player has no CC component, only the header line (label plus stun flag) is
        // listed for it.
        if (cc == null) return;
        PlayerCCResistanceComponent.CCType active = cc.getActiveCCType();
        lines.add(" Active: " + (active != null ? active.name() + " (" + active.tier.name() + ")" : "none"));
        lines.add(" Tier: " + cc.getCurrentTier().name());
        // Locale.ROOT keeps a dot as the decimal mark in every locale; for example 1.5 points
        // prints as "1.50 / 2.0".
        lines.add(String.format(Locale.ROOT, " CC points: %.2f / %.1f", cc.getCCPoints(), MAX_CC_POINTS));
        lines.add(" Last CC tick: " + cc.getLastCCTick());
        lines.add(" Immune: " + (cc.isImmune() ? "yes, until tick " + cc.getImmunityEndTick() : "no")
                + " (max " + cc.getMaxImmunityTime() + "t)");
        lines.add(" I-frame: " + yesNo(cc.hasIFrame()) + "  Super armor: " + yesNo(cc.hasSuperArmor())
                + "  Guard: " + yesNo(cc.isForwardGuard()));
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    /** The lines in a dark box at the left edge, vertically centred; the first line is the title. */
    private static void renderPanel(GuiGraphicsExtractor graphics, Font font, List<String> lines) {
        int width = 0;
        // The box width is the pixel width of the longest line.
        for (String line : lines) width = Math.max(width, font.width(line));
        int height = lines.size() * font.lineHeight;
        int x = MARGIN;
        // Integer centring: with a GUI height of 240 and 9 lines of 9 pixels (81 in all), y = (240
        // - 81) / 2 = 79.
        int y = (graphics.guiHeight() - height) / 2;
        // The box reaches PADDING pixels past the text on every side, so with MARGIN 4 and PADDING
        // 3 it starts 1 pixel from the left edge.
        graphics.fill(x - PADDING, y - PADDING, x + width + PADDING, y + height + PADDING, BG_COLOR);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), x, y + i * font.lineHeight, i == 0 ? TITLE_COLOR : TEXT_COLOR, false);
        }
    }
}
