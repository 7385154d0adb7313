/*
 * Draws a top-centre debug panel for the skill the local player is casting, reading all state from
 * ClientSkillRuntime on every frame. extractRenderState draws nothing unless the config flag is
 * on, a player exists, the phase is not IDLE and the skill id resolves in SkillRegistry. Holding
 * during CHARGING selects the charge bar; every other phase selects the phase timeline. Both modes
 * stack rows downward by advancing a running y, map ticks onto a fixed-width bar through
 * tickToPixel, and end with the status-flag row read from the player's CC resistance component.
 * register attaches one shared instance after the vanilla boss bar.
 */
package com.fenrolor.leklai.client.event.hud;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.ScheduledSkillAction;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.NonNull;

/**
 * Debug HUD that visualizes the current skill cast timeline.
 * <p>
 * <b>Timeline mode</b>: horizontal bar showing windup/active/recovery
 * phases, animation keyframes, Java action ticks, and a playhead.
 * <p>
 * <b>Charging mode</b> (holding): powerup bar showing charge percentage vs chargeTime
 * threshold, with overcharge indicator beyond it.
 */
@Environment(EnvType.CLIENT)
public final class SkillPhaseDebugHud implements HudElement {

    // ── Layout ──────────────────────────────────────────────────────────────
    private static final int BAR_WIDTH = 260;
    private static final int BAR_HEIGHT = 12;
    /**
     * Height of the keyframe diamonds and action arrows; the timeline panel reserves one such row
     * above the bar and one below it.
     */
    private static final int MARKER_HEIGHT = 6;
    /**
     * Inner margin on every side of the panel, so the panel is BAR_WIDTH + 12 = 272 pixels wide
     * and the bar starts 6 pixels in.
     */
    private static final int PADDING = 6;

    // ── Phase colors ────────────────────────────────────────────────────────
    private static final int COLOR_WINDUP = 0xFF3366FF;
    private static final int COLOR_ACTIVE = 0xFFFF4444;
    private static final int COLOR_RECOVERY = 0xFFFFCC00;
    private static final int COLOR_CHARGING = 0xFF9944FF;
    private static final int COLOR_BG = 0xFF1A1A1A;
    private static final int COLOR_BG_BORDER = 0xFF333333;

    // ── Marker colors ───────────────────────────────────────────────────────
    private static final int COLOR_JAVA_ACTION = 0xFF44FF44;
    private static final int COLOR_KF_INSTR = 0xFFFF9944;
    private static final int COLOR_PLAYHEAD = 0xFFFFFFFF;

    // ── Charge-specific colors ──────────────────────────────────────────────
    private static final int COLOR_SKIP_REGION = 0x44FFFFFF;
    private static final int COLOR_MIN_CHARGE = 0xFFFF8800;

    // ── Status flag colors ──────────────────────────────────────────────────
    private static final int COLOR_FLAG_ON = 0xFF44FF44;
    private static final int COLOR_FLAG_OFF = 0xFF333333;

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, @NonNull DeltaTracker deltaTracker) {
        if (!LeklaiClientConfig.getInstance().skillPhaseDebugHud) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
        SkillPhase phase = castingManager.getCurrentPhase();
        // An IDLE phase hides the panel entirely, so no panel is left over between casts.
        if (phase == SkillPhase.IDLE) return;

        Identifier skillId = castingManager.getCurrentSkill();
        if (skillId == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) return;

        // Both conditions are required: a CHARGING phase without holding still falls through to
        // the timeline view.
        if (castingManager.isHolding() && phase == SkillPhase.CHARGING) {
            renderChargingHud(g, mc, castingManager, skill);
        } else {
            renderTimelineHud(g, mc, castingManager, skill, phase);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  POWERUP MODE — HUD-based charge tracker (holding)
    // ════════════════════════════════════════════════════════════════════════

    private void renderChargingHud(GuiGraphicsExtractor g, Minecraft mc,
                                   ClientSkillRuntime castingManager, Skill skill) {
        var font = mc.font;
        int screenWidth = g.guiWidth();

        // Each text row takes the font height plus 2 pixels of spacing.
        int lineH = font.lineHeight + 2;
        int panelWidth = BAR_WIDTH + PADDING * 2;
        // Centres the panel horizontally; for example, a GUI width of 480 gives (480 - 272) / 2 =
        // 104.
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = 4;

        // The percentage is only printed in the header; the bar itself is driven purely by the
        // tick counts below.
        float chargePercent = castingManager.getChargePercent();
        int holdTicks = castingManager.getHoldElapsedTicks();
        int maxHoldTicks = castingManager.getMaxHoldTicks();
        int chargeTimeTicks = castingManager.getChargeTimeTicks();
        float minChargePercent = castingManager.getMinChargePercent();

        // Background panel
        int panelH = PADDING + lineH + 2 + BAR_HEIGHT + 2 + lineH + 4 + lineH + PADDING;
        // The panel height is the sum of the header, bar, legend and status rows plus their gaps,
        // and it must stay in step with the y increments below or rows will spill outside the
        // panel.
        RenderHelper.rectangle(g, panelX, panelY, panelWidth, panelH, 0xCC000000);
        drawOutline(g, panelX, panelY, panelWidth, panelH, COLOR_BG_BORDER);

        int cx = panelX + PADDING;
        int y = panelY + PADDING;

        // ── Row 1: Header — SkillName | CHARGING | XX% t/maxt ──
        drawHeader(g, font, cx, y, skill.getName().getString(), "CHARGING",
                String.format("%.0f%%  %dt/%dt", chargePercent * 100, holdTicks, maxHoldTicks), COLOR_CHARGING);
        // The extra 2 pixels separate the header from the bar.
        y += lineH + 2;

        // ── Row 2: Powerup bar ──────────────────────────────────────────────
        int barY = y;

        RenderHelper.rectangle(g, cx, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG);

        // Fill from left: charging (purple) up to chargeTime, then full (green)
        if (maxHoldTicks > 0) {
            // Example: with chargeTime 20 and maxHold 40, the charge-time line lands at 20/40 ×
            // 260 = 130 pixels.
            int pixelAtChargeTime = tickToPixel(chargeTimeTicks, maxHoldTicks);
            // Hold ticks are clamped to the maximum so the playhead and the fill stop at the bar's
            // right end.
            int playheadX = tickToPixel(Math.min(holdTicks, maxHoldTicks), maxHoldTicks);

            // At exactly chargeTime the fill is still all purple; green only starts once the hold
            // goes past it.
            if (holdTicks <= chargeTimeTicks) {
                // Still charging — fill from start to playhead in purple
                RenderHelper.rectangle(g, cx, barY, playheadX, BAR_HEIGHT, COLOR_CHARGING);
            } else {
                // Charging complete — purple up to chargeTime, green from there to playhead
                RenderHelper.rectangle(g, cx, barY, pixelAtChargeTime, BAR_HEIGHT, COLOR_CHARGING);
                // The green part starts at the charge-time pixel and runs up to the playhead.
                RenderHelper.rectangle(g, cx + pixelAtChargeTime, barY,
                        playheadX - pixelAtChargeTime, BAR_HEIGHT, COLOR_FLAG_ON);
            }

            // Beyond playhead: dimmed
            if (playheadX < BAR_WIDTH)
                RenderHelper.rectangle(g, cx + playheadX, barY, BAR_WIDTH - playheadX, BAR_HEIGHT,
                        dimColor(COLOR_CHARGING));

            // Charge-time line (only when chargeTime < max, i.e., overcharge is possible)
            if (chargeTimeTicks < maxHoldTicks)
                RenderHelper.rectangle(g, cx + pixelAtChargeTime, barY, 1, BAR_HEIGHT, COLOR_PLAYHEAD);

            // Min-charge threshold marker
            if (minChargePercent > 0f && minChargePercent < 1f) {
                // The minimum marker is a fraction of the charge-time width, not of the whole bar:
                // a minimum of 0.5 with pixelAtChargeTime 130 puts it at 65.
                int minX = Math.round(minChargePercent * pixelAtChargeTime);
                // Two pixels wide, centred on minX, and 2 pixels taller than the bar above and
                // below so it stays visible over the fill.
                RenderHelper.rectangle(g, cx + minX - 1, barY - 2, 2, BAR_HEIGHT + 4, COLOR_MIN_CHARGE);
            }

            // Playhead (current position)
            RenderHelper.rectangle(g, cx + playheadX, barY - 1, 2, BAR_HEIGHT + 2, COLOR_PLAYHEAD);
        }

        // The outline is drawn after the fills so the border sits on top of them.
        drawOutline(g, cx, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG_BORDER);
        y += BAR_HEIGHT + 2;

        // ── Row 3: Legend ────────────────────────────────────────────────────────
        int lx = cx;
        // Each legend call returns the x just past its label, which chains the items left to
        // right.
        lx = drawLegendItem(g, font, lx, y, COLOR_CHARGING, "Charging");
        lx = drawLegendItem(g, font, lx, y, COLOR_FLAG_ON, "Full");
        drawLegendItem(g, font, lx, y, COLOR_MIN_CHARGE, "Min");
        y += lineH + 2;

        // ── Row 4: Status ────────────────────────────────────────────────────────
        renderStatusFlags(g, font, mc, cx, y);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  TIMELINE MODE — Phase bar + markers
    // ════════════════════════════════════════════════════════════════════════

    private void renderTimelineHud(GuiGraphicsExtractor g, Minecraft mc,
                                   ClientSkillRuntime castingManager, Skill skill, SkillPhase phase) {
        // Without timings nothing is drawn, not even the background panel.
        CastTimeline timings = castingManager.getCurrentTimings();
        if (timings == null) return;

        int elapsed = castingManager.getElapsedTicks();
        int skipOffset = castingManager.getSkipOffset();
        float speed = castingManager.getAnimationSpeed();
        // The recovery end is treated as the full length of the cast, and every marker and segment
        // is scaled against it.
        int total = timings.recoveryEndTick();
        if (total <= 0) return;

        // Adding the skip offset puts the playhead in timeline ticks; for example, 5 elapsed ticks
        // after a skip of 10 display as 15.
        int effectiveElapsed = elapsed + skipOffset;

        var font = mc.font;
        int screenWidth = g.guiWidth();

        int lineH = font.lineHeight + 2;
        int panelWidth = BAR_WIDTH + PADDING * 2;
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = 4;

        Identifier animId = castingManager.getCurrentAnimationId();
        boolean hasJavaActions = !castingManager.getCurrentActions().isEmpty();

        // Background panel
        int panelH = PADDING + lineH + 2 + MARKER_HEIGHT + 1 + BAR_HEIGHT + 1 + MARKER_HEIGHT + 2 + lineH + 4 + lineH + PADDING;
        // Compared with charging mode, this height adds two marker rows and their 1-pixel gaps
        // around the bar.
        RenderHelper.rectangle(g, panelX, panelY, panelWidth, panelH, 0xCC000000);
        drawOutline(g, panelX, panelY, panelWidth, panelH, COLOR_BG_BORDER);

        int cx = panelX + PADDING;
        int y = panelY + PADDING;

        // ── Row 1: Header — SkillName | PHASE | XX/YYt ──        
        String timeStr = effectiveElapsed + "/" + total + "t";
        // The speed multiplier is appended only when it differs from 1, for example "15/40t
        // (1.5x)".
        if (speed != 1f) timeStr += String.format(" (%.1fx)", speed);
        drawHeader(g, font, cx, y, skill.getName().getString(), phase.name(), timeStr, phaseColor(phase));
        y += lineH + 2;

        // ── Row 2: Keyframe markers ──────────────────────────────────────────────────
        int markerTopY = y;
        if (animId != null) {
            Animation anim = PlayerAnimResources.getAnimation(animId);
            if (anim != null && anim.keyFrames() != null) {
                CustomInstructionKeyframeData[] instructions = anim.keyFrames().customInstructions();
                if (instructions != null) {
                    for (CustomInstructionKeyframeData kf : instructions) {
                        // Keyframe ticks are divided by the playback speed to match the timeline;
                        // a start tick of 30 at 1.5x lands at 20. A speed of 0 or below uses the
                        // raw tick.
                        int animTicks = speed > 0 ? Math.round(kf.getStartTick() / speed) : Math.round(kf.getStartTick());
                        // The tick is not clamped, so a tick greater than total maps past 260
                        // pixels, beyond the bar.
                        int mx = cx + tickToPixel(animTicks, total);
                        drawDiamond(g, mx, markerTopY, MARKER_HEIGHT, COLOR_KF_INSTR);
                        // Semicolons are stripped and blank labels are skipped, so only the
                        // diamond is drawn for them.
                        String label = kf.getInstructions().replace(";", "").trim();
                        if (!label.isEmpty()) g.text(font, label, mx + 4, markerTopY, COLOR_KF_INSTR, false);
                    }
                }
            }
        }
        y += MARKER_HEIGHT + 1;

        // ── Row 3: Phase timeline bar ────────────────────────────────────────────────
        int barY = y;

        RenderHelper.rectangle(g, cx, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG);

        // Windup spans from 0 to windupX, and active spans from windupX to activeX. Recovery uses
        // its own start, so any ticks between activeEnd and recoveryStart stay
        // background-coloured.
        int windupX = tickToPixel(timings.windupEndTick(), total);
        int activeX = tickToPixel(timings.activeEndTick(), total);
        int recoveryStartX = tickToPixel(timings.recoveryStartTick(), total);
        int recoveryEndX = tickToPixel(timings.recoveryEndTick(), total);
        // Clamping to total keeps the lit portions and the playhead inside the bar once the cast
        // overruns.
        int playheadX = tickToPixel(Math.min(effectiveElapsed, total), total);

        // Each segment is lit up to the playhead and dimmed after it.
        drawPhaseSegment(g, cx, barY, 0, windupX, playheadX, COLOR_WINDUP);
        drawPhaseSegment(g, cx, barY, windupX, activeX, playheadX, COLOR_ACTIVE);
        drawPhaseSegment(g, cx, barY, recoveryStartX, recoveryEndX, playheadX, COLOR_RECOVERY);

        // When part of the cast was skipped, a translucent white overlay covers ticks 0 to
        // skipOffset.
        if (skipOffset > 0) {
            int skipEndX = tickToPixel(skipOffset, total);
            RenderHelper.rectangle(g, cx, barY, skipEndX, BAR_HEIGHT, COLOR_SKIP_REGION);
        }

        // Boundary lines are drawn only at the windup and active ends.
        drawBoundary(g, cx + windupX, barY);
        drawBoundary(g, cx + activeX, barY);

        // The playhead disappears once the effective elapsed ticks exceed the total.
        if (effectiveElapsed <= total)
            RenderHelper.rectangle(g, cx + playheadX, barY - 1, 2, BAR_HEIGHT + 2, COLOR_PLAYHEAD);

        drawOutline(g, cx, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG_BORDER);
        y += BAR_HEIGHT + 1;

        // ── Row 4: Java action markers ───────────────────────────────────────────────
        int actionY = y;
        if (hasJavaActions) {
            for (ScheduledSkillAction action : castingManager.getCurrentActions()) {
                // Uses the same speed scaling as the keyframes, for example tick 12 at 2x draws at
                // 6; a non-positive speed keeps the scheduled tick.
                int actionTicks = speed > 0 ? Math.round(action.tick() / speed) : action.tick();
                int actX = cx + tickToPixel(actionTicks, total);
                drawUpArrow(g, actX, actionY, MARKER_HEIGHT, COLOR_JAVA_ACTION);
            }
        }
        y += MARKER_HEIGHT + 2;

        // ── Row 5: Legend ───────────────────────────────────────────────────────
        int lx = cx;
        lx = drawLegendItem(g, font, lx, y, COLOR_WINDUP, "Windup");
        lx = drawLegendItem(g, font, lx, y, COLOR_ACTIVE, "Active");
        lx = drawLegendItem(g, font, lx, y, COLOR_RECOVERY, "Recovery");
        lx = drawLegendItem(g, font, lx, y, COLOR_KF_INSTR, "Keyframe");
        // The Action legend entry appears only when there are action markers for it to explain.
        if (hasJavaActions) drawLegendItem(g, font, lx, y, COLOR_JAVA_ACTION, "Action");
        y += lineH + 2;

        // ── Row 6: Status flags ──────────────────────────────────────────────────────
        renderStatusFlags(g, font, mc, cx, y);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Shared: status flags (I-Frame, Super Armor, Front Guard)
    // ════════════════════════════════════════════════════════════════════════

    private void renderStatusFlags(GuiGraphicsExtractor g, Font font, Minecraft mc, int x, int y) {
        // Without the component the status row is left blank, although the panel still reserves
        // space for it.
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(mc.player);
        if (cc == null) return;
        var lx = x;
        lx = drawStatusFlag(g, font, lx, y, cc.hasIFrame(), "I-Frame");
        lx = drawStatusFlag(g, font, lx, y, cc.hasSuperArmor(), "Super Armor");
        drawStatusFlag(g, font, lx, y, cc.isForwardGuard(), "Front Guard");
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Helpers
    // ════════════════════════════════════════════════════════════════════════

    /** Header row: SkillName | PHASE | info — skill name white, phase colored, rest gray. */
    private static void drawHeader(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font,
                                   int cx, int y, String skillName, String phase, String info, int phaseColor) {
        g.text(font, skillName, cx, y, 0xFFFFFFFF, false);
        // x advances by the rendered width of each piece so the parts sit flush against each
        // other.
        int hx = cx + font.width(skillName);
        g.text(font, " | ", hx, y, 0xFF555555, false); hx += font.width(" | ");
        g.text(font, phase, hx, y, phaseColor, false); hx += font.width(phase);
        g.text(font, " | ", hx, y, 0xFF555555, false); hx += font.width(" | ");
        g.text(font, info, hx, y, 0xFFAAAAAA, false);
    }

    /** Draw a phase segment with lit and dimmed portions split at playheadX. */
    private static void drawPhaseSegment(GuiGraphicsExtractor g, int cx, int barY,
                                         int startX, int endX, int playheadX, int color) {
        // An empty or reversed range draws nothing.
        if (endX <= startX) return;
        // Example: for start 0, end 80 and playhead 50, pixels 0–50 are lit and 50–80 are dimmed;
        // a playhead at or before start dims the whole segment, and one at or past end lights all
        // of it.
        int litEnd = Math.min(endX, playheadX);
        if (litEnd > startX)
            RenderHelper.rectangle(g, cx + startX, barY, litEnd - startX, BAR_HEIGHT, color);
        if (endX > Math.max(playheadX, startX)) {
            int dimStart = Math.max(playheadX, startX);
            RenderHelper.rectangle(g, cx + dimStart, barY, endX - dimStart, BAR_HEIGHT,
                    dimColor(color));
        }
    }

    /** Draw a phase boundary line. */
    private static void drawBoundary(GuiGraphicsExtractor g, int x, int barY) {
        RenderHelper.rectangle(g, x, barY, 1, BAR_HEIGHT, 0x88FFFFFF);
    }

    /** Draw a small diamond shape (for keyframe markers). */
    private static void drawDiamond(GuiGraphicsExtractor g, int cx, int y, int h, int color) {
        // With h = 6 the shape is 1 pixel wide for rows 0–1, 3 pixels wide for rows 2–3 and 1
        // pixel wide for rows 4–5, centred on cx.
        g.fill(cx, y, cx + 1, y + 2, color);
        g.fill(cx - 1, y + 2, cx + 2, y + h - 2, color);
        g.fill(cx, y + h - 2, cx + 1, y + h, color);
    }

    /** Draw a small upward triangle (for Java action markers, points to timeline). */
    private static void drawUpArrow(GuiGraphicsExtractor g, int cx, int y, int h, int color) {
        // Narrow tip at the top (towards timeline bar), wider base below
        g.fill(cx, y, cx + 1, y + 2, color);
        // The base is 3 pixels wide and runs from y+2 to the bottom of the marker row.
        g.fill(cx - 1, y + 2, cx + 2, y + h, color);
    }

    /**
     * Linear mapping onto the bar width, for example tick 30 of 120 gives 0.25 × 260 = 65. Nothing
     * is clamped, so negative ticks or ticks past the total fall outside the bar.
     */
    private static int tickToPixel(int tick, int totalDuration) {
        if (totalDuration <= 0) return 0;
        return Math.round(((float) tick / totalDuration) * BAR_WIDTH);
    }

    /** Create a dimmed version of a color (reduce alpha and brightness). */
    private static int dimColor(int color) {
        // Alpha is cut to a third, so 0xFF becomes 0x55, and the RGB channels are scaled to half
        // brightness; this gives the not-yet-reached part of a segment.
        return ARGB.color(ARGB.alpha(color) / 3, ARGB.scaleRGB(color, 0.5F));
    }

    /**
     * Any other phase gets neutral gray.
     */
    private static int phaseColor(SkillPhase phase) {
        return switch (phase) {
            case WINDUP -> COLOR_WINDUP;
            case ACTIVE -> COLOR_ACTIVE;
            case RECOVERY -> COLOR_RECOVERY;
            case CHARGING -> COLOR_CHARGING;
            default -> 0xFF888888;
        };
    }

    /**
     * Draws four 1-pixel edges inside the given rectangle, because fill's right and bottom bounds
     * are exclusive.
     */
    private static void drawOutline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /** Draw a colored square + text label for legend. Returns the new X after the label. */
    private static int drawLegendItem(GuiGraphicsExtractor g, Font font, int x, int y, int color, String text) {
        // Draws a 6×6 swatch with the label 8 pixels to its right; the returned x adds a 6-pixel
        // gap before the next item.
        g.fill(x, y + 2, x + 6, y + 8, color);
        g.text(font, text, x + 8, y + 1, 0xFF888888, false);
        return x + 8 + font.width(text) + 6;
    }

    /** Draw a status flag: bright when on, dark when off. Returns new X. */
    private static int drawStatusFlag(GuiGraphicsExtractor g, Font font, int x, int y, boolean active, String text) {
        // Off flags use the same dark gray for both swatch and text.
        int color = active ? COLOR_FLAG_ON : COLOR_FLAG_OFF;
        g.fill(x, y + 2, x + 6, y + 8, color);
        g.text(font, text, x + 8, y + 1, color, false);
        return x + 8 + font.width(text) + 6;
    }

    /**
     * Uses the same boss-bar anchor as the toast HUD.
     */
    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("skill_phase_debug_hud"), new SkillPhaseDebugHud());
    }
}
