/*
 * Draws a centered debug panel at the top of the screen while a skill is cast, reading its state
 * each frame from the SkillCastingManager singleton and the player's crowd-control component.
 * render stops early unless the config flag is on, a player exists, the phase is not IDLE and the
 * current skill id resolves in SkillRegistry. It then picks one of two layouts: a charge bar when
 * the manager reports holding during CHARGING, otherwise a timeline built from the current
 * SkillTimings. Both layouts map ticks to pixels through tickToPixel over a fixed-width bar and
 * end with the same row of status flags, and register attaches one instance to the Fabric HUD.
 */
package com.fenrolor.leklai.client.event.hud;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.HoldableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillCastingManager;
import com.fenrolor.leklai.system.skill.SkillPhase;
import com.fenrolor.leklai.system.skill.SkillRegistry;
import com.fenrolor.leklai.system.skill.SkillTimings;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.jspecify.annotations.NonNull;

/**
 * Unified debug HUD showing skill timeline phases, animation keyframes,
 * scheduled actions, and cast state flags during skill execution.
 *
 * <p>Two rendering modes based on whether the current skill is being held while charging:</p>
 * <ul>
 *   <li><b>Fixed-cast</b> — full timeline bar with windup/active/recovery segments,
 *       animation keyframe markers, and scheduled action markers</li>
 *   <li><b>Holdable</b> — simplified charge bar with phase-colored progress</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class SkillPhaseDebugHud implements HudElement {
    // Layout dimensions
    private static final int BAR_WIDTH = 260;
    /**
     * Bar height in pixels; the bar fills, the playhead and min-charge marker heights and both
     * panel height sums derive from it, so changing it resizes the whole panel.
     */
    private static final int BAR_HEIGHT = 12;
    private static final int MARKER_HEIGHT = 6;
    /**
     * Inset on every side of the panel; panel width is BAR_WIDTH + 2 * PADDING, which is 272
     * pixels at the current values.
     */
    private static final int PADDING = 6;

    // Phase colors
    private static final int COLOR_WINDUP    = 0xFF3366FF;
    private static final int COLOR_ACTIVE    = 0xFFFF4444;
    private static final int COLOR_RECOVERY  = 0xFFFFCC00;
    private static final int COLOR_CHARGING  = 0xFF9944FF;
    private static final int COLOR_BG        = 0xFF1A1A1A;
    private static final int COLOR_BG_BORDER = 0xFF333333;
    private static final int COLOR_JAVA_ACTION = 0xFF44FF44;
    private static final int COLOR_JSON_ACTION = 0xFF44CCFF;
    private static final int COLOR_KF_INSTR    = 0xFFFF9944;
    /**
     * Translucent grey (alpha 0x66) used for JSON scheduled actions and their legend swatch
     * whenever the skill also reports Java-side actions, in place of the light blue.
     */
    private static final int COLOR_OVERRIDDEN  = 0x66888888;

    // Overlay colors
    private static final int COLOR_PLAYHEAD  = 0xFFFFFFFF;
    /**
     * Half-transparent white laid over the bar from tick 0 to the skip offset, drawn after the
     * phase segments so it tints them.
     */
    private static final int COLOR_SKIP_REGION = 0x44FFFFFF;
    /**
     * Marks the minimum charge fraction on the charge bar; it is drawn four pixels taller than the
     * bar so it shows above and below the fill.
     */
    private static final int COLOR_MIN_CHARGE  = 0xFFFF8800;

    // Status flag colors
    private static final int COLOR_FLAG_ON  = 0xFF44FF44;
    /**
     * Inactive flags draw both their swatch and their label in this dark grey, the same value as
     * the border color.
     */
    private static final int COLOR_FLAG_OFF = 0xFF333333;

    @Override
    public void render(class_332 g, @NonNull class_9779 deltaTracker) {
        // render runs every frame; the config check comes first so nothing else is read while the
        // HUD is off.
        if (!LeklaiClientConfig.getInstance().skillPhaseDebugHud) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        SkillCastingManager castingManager = SkillCastingManager.getInstance();
        SkillPhase phase = castingManager.getCurrentPhase();

        // An IDLE phase means there is no cast to show.
        if (phase == SkillPhase.IDLE) return;

        class_2960 skillId = castingManager.getCurrentSkill();
        if (skillId == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        // An id that SkillRegistry does not know yields null here and ends the frame with nothing
        // drawn.
        if (skill == null) return;

        // Holdable + CHARGING → simplified charge bar
        if (castingManager.isHolding() && phase == SkillPhase.CHARGING) {
            // Only a held skill in CHARGING gets the charge bar; CHARGING without holding, and
            // every other phase, falls through to the timeline.
            renderChargingHud(g, mc, castingManager, skill);
        } else {
            renderTimelineHud(g, mc, castingManager, skill, phase);
        }
    }

    // ===== Mode 1: Holdable Charging (simple charge bar) =====

    private void renderChargingHud(class_332 g, class_310 mc,
                                   SkillCastingManager castingManager, Skill skill) {
        class_327 font = mc.field_1772;
        int screenWidth = g.method_51421();
        int lineHeight = font.field_2000 + 2;
        int panelWidth = BAR_WIDTH + PADDING * 2;
        // Integer division centers the panel, with an odd leftover pixel going to the right: a
        // 427-wide screen gives 77 pixels left and 78 right.
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = 4;

        float chargePercent = castingManager.getChargePercent();
        int holdElapsed = castingManager.getHoldElapsedTicks();
        int maxHoldTicks = castingManager.getMaxHoldTicks();
        int chargeTimeTicks = castingManager.getChargeTimeTicks();
        // Non-holdable skills get 0, which later skips the min-charge marker.
        float minCharge = skill instanceof HoldableSkill hs ? hs.getMinChargePercent() : 0f;

        // Compute panel height
        int panelHeight = PADDING + lineHeight + 2 + BAR_HEIGHT + 2 + lineHeight + 4 + lineHeight + PADDING;

        // Draw panel background
        GuiUtils.drawRect(g, panelX, panelY, panelWidth, panelHeight, 0xCC000000);
        drawOutline(g, panelX, panelY, panelWidth, panelHeight, COLOR_BG_BORDER);

        int contentX = panelX + PADDING;
        int y = panelY + PADDING;

        // Line 1: Skill name | CHARGING | percentage + ticks
        String chargeInfo = String.format("%.0f%%  %dt/%dt", chargePercent * 100f, holdElapsed, maxHoldTicks);
        // The percentage is rounded to a whole number, so 0.456 with 12 of 40 ticks prints "46%
        // 12t/40t".
        drawHeader(g, font, contentX, y, skill.getName().getString(), "CHARGING", chargeInfo, COLOR_CHARGING);
        y += lineHeight + 2;

        // Charge bar
        int barY = y;
        GuiUtils.drawRect(g, contentX, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG);

        // With zero max hold ticks no fill or markers are drawn, leaving only the empty background
        // and the outline.
        if (maxHoldTicks > 0) {
            int chargeEndX = tickToPixel(chargeTimeTicks, maxHoldTicks);
            // Elapsed ticks are clamped to the maximum so the fill never runs past the bar's end.
            int fillWidth = tickToPixel(Math.min(holdElapsed, maxHoldTicks), maxHoldTicks);

            // Example with maxHold 40 and chargeTime 20: chargeEndX is round(20/40 * 260) = 130;
            // at 30 elapsed ticks fillWidth is 195, so purple covers 0-130 and green covers
            // 130-195 (width 65).
            if (holdElapsed <= chargeTimeTicks) {
                GuiUtils.drawRect(g, contentX, barY, fillWidth, BAR_HEIGHT, COLOR_CHARGING);
            } else {
                GuiUtils.drawRect(g, contentX, barY, chargeEndX, BAR_HEIGHT, COLOR_CHARGING);
                GuiUtils.drawRect(g, contentX + chargeEndX, barY, fillWidth - chargeEndX, BAR_HEIGHT, COLOR_FLAG_ON);
            }

            // Whatever lies right of the fill is drawn in dimmed purple, including the stretch
            // beyond the full-charge point.
            if (fillWidth < BAR_WIDTH) {
                GuiUtils.drawRect(g, contentX + fillWidth, barY, BAR_WIDTH - fillWidth, BAR_HEIGHT,
                        dimColor(COLOR_CHARGING));
            }

            // The white tick at the full-charge point is drawn only when that point falls before
            // the hold limit; otherwise it would sit on the bar's right edge.
            if (chargeTimeTicks < maxHoldTicks) {
                GuiUtils.drawRect(g, contentX + chargeEndX, barY, 1, BAR_HEIGHT, COLOR_PLAYHEAD);
            }

            if (minCharge > 0f && minCharge < 1f) {
                // minCharge is a fraction of the charge time, so it scales chargeEndX rather than
                // the whole bar: 0.5 with chargeEndX 130 puts the marker at 65, starting one pixel
                // left so the 2-pixel mark is centered.
                int minChargeX = Math.round(minCharge * chargeEndX);
                GuiUtils.drawRect(g, contentX + minChargeX - 1, barY - 2, 2, BAR_HEIGHT + 4, COLOR_MIN_CHARGE);
            }

            // The playhead is 2 pixels wide and extends one pixel above and below the bar.
            GuiUtils.drawRect(g, contentX + fillWidth, barY - 1, 2, BAR_HEIGHT + 2, 0xFFFFFFFF);
        }

        // The outline is drawn after the fills so it frames them.
        drawOutline(g, contentX, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG_BORDER);
        y += BAR_HEIGHT + 2;

        // Legend
        int lx = contentX;
        lx = drawLegendItem(g, font, lx, y, COLOR_CHARGING, "Charging");
        lx = drawLegendItem(g, font, lx, y, COLOR_FLAG_ON, "Full");
        drawLegendItem(g, font, lx, y, COLOR_MIN_CHARGE, "Min");
        y += lineHeight + 2;

        // Status flags
        renderStatusFlags(g, font, mc, contentX, y);
    }

    // ===== Mode 2: Fixed-cast timeline (full detail) =====

    private void renderTimelineHud(class_332 g, class_310 mc,
                                   SkillCastingManager castingManager, Skill skill, SkillPhase phase) {
        // Without timings the method returns before drawing anything, not even the panel.
        SkillTimings timings = castingManager.getCurrentTimings();
        if (timings == null) return;

        int elapsed = castingManager.getElapsedTicks();
        int skipOffset = castingManager.getSkipOffset();
        float animSpeed = castingManager.getAnimationSpeed();
        // The recovery end tick is taken as the full length of the bar; a non-positive value
        // returns before any drawing.
        int totalDuration = timings.recoveryEndTick();
        if (totalDuration <= 0) return;

        // The skip offset is added to elapsed ticks so a cast that was skipped forward shows its
        // playhead at the skipped-to point: elapsed 5 with offset 10 reads 15.
        int effectiveTick = elapsed + skipOffset;
        class_327 font = mc.field_1772;
        int screenWidth = g.method_51421();
        int lineHeight = font.field_2000 + 2;
        int panelWidth = BAR_WIDTH + PADDING * 2;
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = 4;

        // Resolve animation data
        CastableSkill castable = skill instanceof CastableSkill cs ? cs : null;
        // Only a CastableSkill supplies an animation id, so other skills get no keyframe markers,
        // no Java actions and no JSON actions.
        class_2960 animId = castable != null ? castable.getActionAnimation(mc.field_1724) : null;
        SkillAnimData animData = animId != null ? SkillAnimDataRegistry.INSTANCE.get(animId) : null;

        // getScheduledActions is called with 1 here and again in the drawing loop; an empty list
        // hides both the green markers and their legend entry.
        boolean hasJavaActions = castable != null && !castable.getScheduledActions(1).isEmpty();
        boolean hasJsonActions = animData != null && animData.hasScheduledActions();

        // --- Layout offsets (relative to panelY + PADDING) ---
        int kfRowH = 6;  // keyframe marker row above bar
        int barGap = 1;  // small gap between marker row and bar
        int actionRowH = 6;  // scheduled action row below bar
        int legendGap = 2;
        int statusGap = 4;

        int panelHeight = PADDING
                + lineHeight                                // header
                + 2
                + kfRowH                                    // animation keyframe markers (always reserve space)
                + barGap
                + BAR_HEIGHT                                // phase bar
                + barGap
                + actionRowH                                // scheduled action markers
                + legendGap
                + lineHeight                                // phase legend
                + statusGap
                + lineHeight                                // status flags
                + PADDING;

        // Draw panel background
        GuiUtils.drawRect(g, panelX, panelY, panelWidth, panelHeight, 0xCC000000);
        drawOutline(g, panelX, panelY, panelWidth, panelHeight, COLOR_BG_BORDER);

        int contentX = panelX + PADDING;
        int y = panelY + PADDING;

        // === Line 1: Header ===
        String info = effectiveTick + "/" + totalDuration + "t";
        // The speed suffix appears only when the speed is not exactly 1.0, for example " (1.5x)".
        if (animSpeed != 1.0f) {
            info += String.format(" (%.1fx)", animSpeed);
        }
        drawHeader(g, font, contentX, y, skill.getName().getString(), phase.name(), info, phaseColor(phase));
        y += lineHeight + 2;

        // === Animation Keyframe Markers (diamonds above bar) ===
        int markerAreaY = y;
        if (animId != null) {
            Animation anim = PlayerAnimResources.getAnimation(animId);
            // A missing animation or keyframe set leaves the marker row empty while its space
            // stays reserved.
            if (anim != null && anim.keyFrames() != null) {
                CustomInstructionKeyframeData[] instrs = anim.keyFrames().customInstructions();
                if (instrs != null) {
                    for (CustomInstructionKeyframeData kf : instrs) {
                        // Keyframe start ticks are in animation time, so dividing by the speed
                        // gives cast ticks: start 10 at speed 2.0 lands on tick 5, which over a
                        // total of 20 ticks is x offset 65. A non-positive speed uses the raw tick
                        // instead of dividing.
                        int tick = animSpeed > 0 ? Math.round(kf.getStartTick() / animSpeed) : Math.round(kf.getStartTick());
                        // Ticks beyond the total are not clamped, so such markers land right of
                        // the bar.
                        int mx = contentX + tickToPixel(tick, totalDuration);
                        drawDiamond(g, mx, markerAreaY, kfRowH, COLOR_KF_INSTR);

                        // Label — show instruction text to the right of the diamond
                        String label = kf.getInstructions().replace(";", "").trim();
                        if (!label.isEmpty()) {
                            g.method_51433(font, label, mx + 4, markerAreaY, COLOR_KF_INSTR, false);
                        }
                    }
                }
            }
        }
        y += kfRowH + barGap;

        // === Phase Timeline Bar ===
        int barY = y;
        GuiUtils.drawRect(g, contentX, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG);

        // Every boundary is converted against the same total as the playhead so segment edges and
        // playhead line up.
        int windupEnd    = tickToPixel(timings.windupEndTick(), totalDuration);
        int activeEnd    = tickToPixel(timings.activeEndTick(), totalDuration);
        int recoveryStart = tickToPixel(timings.recoveryStartTick(), totalDuration);
        int recoveryEnd  = tickToPixel(timings.recoveryEndTick(), totalDuration);
        // The playhead pixel is clamped to the bar's end so that, once the cast runs past the
        // total, segments are lit at most to the right edge.
        int playheadX    = tickToPixel(Math.min(effectiveTick, totalDuration), totalDuration);

        // Draw phase segments (bright up to playhead, dimmed after)
        drawPhaseSegment(g, contentX, barY, 0, windupEnd, playheadX, COLOR_WINDUP);
        drawPhaseSegment(g, contentX, barY, windupEnd, activeEnd, playheadX, COLOR_ACTIVE);
        // Recovery begins at recoveryStart rather than at the active end, so any gap between the
        // two keeps the dark background.
        drawPhaseSegment(g, contentX, barY, recoveryStart, recoveryEnd, playheadX, COLOR_RECOVERY);

        // Skip region (semi-transparent white overlay before skipOffset)
        if (skipOffset > 0) {
            int skipEnd = tickToPixel(skipOffset, totalDuration);
            GuiUtils.drawRect(g, contentX, barY, skipEnd, BAR_HEIGHT, COLOR_SKIP_REGION);
        }

        // Phase boundary lines
        drawBoundary(g, contentX + windupEnd, barY);
        // Boundary lines are drawn only at the windup end and active end; the recovery start gets
        // none.
        drawBoundary(g, contentX + activeEnd, barY);

        // Playhead
        if (effectiveTick <= totalDuration) {
            // Beyond the total the playhead bar is hidden, while the segments stay fully lit
            // through the clamped playhead position.
            GuiUtils.drawRect(g, contentX + playheadX, barY - 1, 2, BAR_HEIGHT + 2, 0xFFFFFFFF);
        }

        drawOutline(g, contentX, barY, BAR_WIDTH, BAR_HEIGHT, COLOR_BG_BORDER);
        y += BAR_HEIGHT + barGap;

        // === Scheduled Action Markers ===
        int actionY = y;

        // Java-side scheduled actions (CastableSkill.getScheduledActions) — green
        if (hasJavaActions) {
            for (CastableSkill.ScheduledAction action : castable.getScheduledActions(1)) {
                // Same speed scaling as the keyframe markers; with a non-positive speed the
                // integer tick is used as is.
                int tick = animSpeed > 0 ? Math.round(action.tick() / animSpeed) : action.tick();
                int mx = contentX + tickToPixel(tick, totalDuration);
                drawUpArrow(g, mx, actionY, actionRowH, COLOR_JAVA_ACTION);
            }
        }

        // JSON-side scheduled actions — light blue, or dimmed grey when Java actions take precedence
        if (hasJsonActions) {
            // JSON markers are still drawn when Java actions exist, only greyed out, so both sets
            // can be compared on one row.
            int color = hasJavaActions ? COLOR_OVERRIDDEN : COLOR_JSON_ACTION;
            for (SkillAnimData.ScheduledEntry entry : animData.scheduledActions()) {
                int tick = animSpeed > 0 ? Math.round(entry.tick() / animSpeed) : entry.tick();
                int mx = contentX + tickToPixel(tick, totalDuration);
                drawUpArrow(g, mx, actionY, actionRowH, color);
            }
        }
        y += actionRowH + legendGap;

        // === Legend ===
        int lx = contentX;
        lx = drawLegendItem(g, font, lx, y, COLOR_WINDUP, "Windup");
        lx = drawLegendItem(g, font, lx, y, COLOR_ACTIVE, "Active");
        lx = drawLegendItem(g, font, lx, y, COLOR_RECOVERY, "Recovery");
        lx = drawLegendItem(g, font, lx, y, COLOR_KF_INSTR, "Keyframe");
        // Legend entries appear only for action kinds that are present, so the row length varies;
        // each call returns the x for the next item.
        if (hasJavaActions) {
            lx = drawLegendItem(g, font, lx, y, COLOR_JAVA_ACTION, "Action");
        }
        if (hasJsonActions) {
            drawLegendItem(g, font, lx, y, hasJavaActions ? COLOR_OVERRIDDEN : COLOR_JSON_ACTION,
                    hasJavaActions ? "JSON" : "Action");
        }
        y += lineHeight + 2;

        // === Status Flags ===
        renderStatusFlags(g, font, mc, contentX, y);
    }

    // ===== Shared rendering helpers =====

    private void renderStatusFlags(class_332 g, class_327 font, class_310 mc, int x, int y) {
        PlayerCCResistanceComponent cc =
                LeklaiEntityComponents.CC_CONTROLLER.getNullable(mc.field_1724);
        // A player without the component gets no flag row; the panel was already sized for it, so
        // that line stays blank.
        if (cc == null) return;

        int sx = x;
        sx = drawStatusFlag(g, font, sx, y, cc.hasIFrame(), "I-Frame");
        sx = drawStatusFlag(g, font, sx, y, cc.hasSuperArmor(), "Super Armor");
        drawStatusFlag(g, font, sx, y, cc.isForwardGuard(), "Front Guard");
    }

    private static void drawHeader(class_332 g, class_327 font, int x, int y,
                                   String skillName, String phase, String info, int phaseColor) {
        g.method_51433(font, skillName, x, y, 0xFFFFFFFF, false);
        // Each piece is placed at the measured width of the text before it, so the header packs
        // tightly whatever the name length.
        int nx = x + font.method_1727(skillName);
        g.method_51433(font, " | ", nx, y, 0xFF555555, false);
        nx += font.method_1727(" | ");
        g.method_51433(font, phase, nx, y, phaseColor, false);
        nx += font.method_1727(phase);
        g.method_51433(font, " | ", nx, y, 0xFF555555, false);
        nx += font.method_1727(" | ");
        g.method_51433(font, info, nx, y, 0xFFAAAAAA, false);
    }

    private static void drawPhaseSegment(class_332 g, int contentX, int barY,
                                         int segStart, int segEnd, int playheadX, int color) {
        // Empty or inverted segments, such as a zero-length windup, draw nothing.
        if (segEnd <= segStart) return;

        // Example: a segment from 50 to 120 with the playhead at 80 is bright from 50 to 80 and
        // dimmed from 80 to 120; with the playhead at 30 the bright part is skipped and all of
        // 50-120 is dimmed.
        int litEnd = Math.min(segEnd, playheadX);
        if (litEnd > segStart) {
            GuiUtils.drawRect(g, contentX + segStart, barY, litEnd - segStart, BAR_HEIGHT, color);
        }

        if (segEnd > Math.max(playheadX, segStart)) {
            int dimStart = Math.max(playheadX, segStart);
            GuiUtils.drawRect(g, contentX + dimStart, barY, segEnd - dimStart, BAR_HEIGHT, dimColor(color));
        }
    }

    private static void drawBoundary(class_332 g, int x, int barY) {
        // A 1-pixel half-transparent white line spanning the bar's full height.
        GuiUtils.drawRect(g, x, barY, 1, BAR_HEIGHT, 0x88FFFFFF);
    }

    /** Draw a diamond (◆) marker for animation keyframes. */
    private static void drawDiamond(class_332 g, int cx, int y, int h, int color) {
        // Pixel diamond: rows expanding then contracting
        g.method_25294(cx, y, cx + 1, y + 2, color);
        // The fill calls take two corners; with h = 6 the rows are 1 pixel wide at 0-1, 3 pixels
        // wide at 2-3 and 1 pixel wide at 4-5.
        g.method_25294(cx - 1, y + 2, cx + 2, y + h - 2, color);
        g.method_25294(cx, y + h - 2, cx + 1, y + h, color);
    }

    /** Draw an upward triangle (▲) marker for scheduled actions. */
    private static void drawUpArrow(class_332 g, int cx, int y, int h, int color) {
        g.method_25294(cx, y, cx + 1, y + 2, color);
        // A 1-pixel tip two rows tall, then a 3-pixel base down to the bottom; with h = 6 the base
        // covers rows 2-5.
        g.method_25294(cx - 1, y + 2, cx + 2, y + h, color);
    }

    /** Convert a tick value to pixel offset within BAR_WIDTH. */
    private static int tickToPixel(int tick, int totalDuration) {
        // Guards the division below against a zero total.
        if (totalDuration <= 0) return 0;
        // Float division then rounding: tick 15 of 40 gives 0.375 * 260 = 97.5, which rounds to
        // 98. Nothing clamps, so negative ticks or ticks past the total map outside 0 to
        // BAR_WIDTH.
        return Math.round((tick / (float) totalDuration) * BAR_WIDTH);
    }

    private static int dimColor(int color) {
        // Alpha is cut to a third and each color channel halved: 0xFF9944FF becomes 0x554C227F.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return ((a / 3) << 24) | ((r / 2) << 16) | ((g / 2) << 8) | (b / 2);
    }

    private static int phaseColor(SkillPhase phase) {
        return switch (phase) {
            case WINDUP -> COLOR_WINDUP;
            case ACTIVE -> COLOR_ACTIVE;
            case RECOVERY -> COLOR_RECOVERY;
            case CHARGING -> COLOR_CHARGING;
            // Any other phase gets a neutral grey.
            default -> 0xFF888888;
        };
    }

    private static void drawOutline(class_332 g, int x, int y, int w, int h, int color) {
        // Four 1-pixel lines drawn inside the w by h box: top, bottom, left and right.
        g.method_25294(x, y, x + w, y + 1, color);
        g.method_25294(x, y + h - 1, x + w, y + h, color);
        g.method_25294(x, y, x + 1, y + h, color);
        g.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    private static int drawLegendItem(class_332 g, class_327 font, int x, int y, int color, String label) {
        // A 6 by 6 swatch two pixels below y with the label 8 pixels right of x; the returned x
        // adds the label width and a 6-pixel gap.
        g.method_25294(x, y + 2, x + 6, y + 8, color);
        g.method_51433(font, label, x + 8, y + 1, 0xFF888888, false);
        return x + 8 + font.method_1727(label) + 6;
    }

    private static int drawStatusFlag(class_332 g, class_327 font, int x, int y, boolean active, String label) {
        // The state picks one color for both swatch and label, so an inactive flag dims entirely.
        int color = active ? COLOR_FLAG_ON : COLOR_FLAG_OFF;
        g.method_25294(x, y + 2, x + 6, y + 8, color);
        g.method_51433(font, label, x + 8, y + 1, color, false);
        return x + 8 + font.method_1727(label) + 6;
    }

    public static void register() {
        // Attaching after the vanilla boss bar element places this panel after it in the HUD draw
        // order, under the id skill_phase_debug_hud.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.BOSS_BAR,
                Leklai.id("skill_phase_debug_hud"),
                new SkillPhaseDebugHud()
        );
    }
}
