/*
 * Registers three ImGui debug panels for the skill engine and redraws them from static runtime
 * accessors each time the overlay manager calls them; the class itself holds only constants. The
 * cast timeline panel reads the local ClientSkillRuntime and shows either a charge progress bar or
 * a hand-drawn bar. That bar maps every tick linearly onto the available width using
 * recoveryEndTick as the total, and layers phase fills, a tick ruler, notifier markers and a
 * playhead. The active casts panel walks a snapshot of ActiveCastStore and derives elapsed ticks
 * from the client level's game time. The pools panel prints sizes from the context pool,
 * scheduler, protection and cooldown services, flagging values above fixed limits.
 */
package com.fenrolor.leklai.client.compat.imgui.overlay;

import com.fenrolor.leklai.client.compat.imgui.ImGuiOverlayManager;
import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.context.SkillCastContextPool;
import com.fenrolor.leklai.feature.skill.cooldown.CooldownService;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.ScheduledSkillAction;
import com.fenrolor.leklai.feature.skill.runtime.ActiveCast;
import com.fenrolor.leklai.feature.skill.runtime.ActiveCastStore;
import com.fenrolor.leklai.feature.skill.runtime.ProtectionService;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;
import com.fenrolor.leklai.feature.skill.runtime.server.ServerCastActionScheduler;

import imgui.ImDrawList;
import imgui.ImGui;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * ImGui overlay panels for the skill engine.
 * <ul>
 *   <li>"Cast Timeline"   – live phase view for the local player's skill</li>
 *   <li>"Active Casts"    – all casts currently tracked by ActiveCastStore</li>
 *   <li>"Pools &amp; Queues" – context pool size and queue depths</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class SkillDebugOverlay {
    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SkillDebugOverlay() {}

    /**
     * Passed as the group argument to all three registrations below.
     */
    private static final String GROUP = "Skill";

    // --- Timeline bar layout ---
    private static final float TL_MARKER_H = 22f; // notifier marker row
    private static final float TL_BAR_H    = 30f; // coloured fill
    private static final float TL_RULER_H  = 15f; // tick numbers
    /**
     * The three rows stack top to bottom as markers, bar, ruler; draw-list calls do not move the
     * ImGui cursor, so this height is reserved with ImGui.dummy after drawing.
     */
    private static final float TL_TOTAL_H  = TL_MARKER_H + TL_BAR_H + TL_RULER_H; // 67px

    // --- Phase colours  ImGui ImU32 = bswap(RGBA) ---
    private static int c(int r, int g, int b, int a) { return (a << 24) | (b << 16) | (g << 8) | r; }
    /**
     * c puts alpha in the top byte and red in the low byte, e.g. c(51, 102, 255, 48) = 0x30FF6633;
     * fills use low alpha so they only tint the dark backdrop, while lines and labels use high
     * alpha.
     */
    private static final int C_WIN_FILL  = c( 51,  102, 255,  48); // windup body
    private static final int C_WIN_LINE  = c( 51,  102, 255, 200); // windup marker/border
    private static final int C_WIN_TXT   = c(102,  153, 255, 230); // windup label
    private static final int C_ACT_FILL  = c(255,   68,  68,  48); // active body
    private static final int C_ACT_LINE  = c(255,   68,  68, 200); // active marker/border
    private static final int C_ACT_TXT   = c(255,  136, 136, 230); // active label
    private static final int C_REC_FILL  = c(255,  204,   0,  42); // recovery body
    private static final int C_REC_LINE  = c(255,  204,   0, 200); // recovery marker/border
    private static final int C_REC_TXT   = c(255,  228, 100, 230); // recovery label
    private static final int C_PLAYHEAD  = c(255,  255, 255, 220); // current tick
    private static final int C_BG        = c( 16,   16,  16, 210); // bar backdrop
    private static final int C_BORDER    = c( 55,   55,  55, 170); // outlines
    private static final int C_RULER_TICK= c( 85,   85,  85, 200); // ruler tick line
    private static final int C_RULER_TXT = c(105,  105, 105, 200); // ruler number
    // -----------------------------------------------------------------------

    public static void register() {
        // The renderers take no arguments and pull all data from static accessors, which lets them
        // be registered as plain method references.
        ImGuiOverlayManager.register(GROUP, "Cast Timeline",   SkillDebugOverlay::renderCastTimeline);
        ImGuiOverlayManager.register(GROUP, "Active Casts",    SkillDebugOverlay::renderActiveCasts);
        ImGuiOverlayManager.register(GROUP, "Pools & Queues",  SkillDebugOverlay::renderPoolsAndQueues);
    }

    // -----------------------------------------------------------------------
    // Panel 1 – Cast Timeline
    // -----------------------------------------------------------------------

    private static void renderCastTimeline() {
        ClientSkillRuntime runtime = ClientSkillRuntime.getInstance();

        SkillPhase phase = runtime.getCurrentPhase();
        // IDLE is checked first, so no skill lookup happens while nothing is casting.
        if (phase == SkillPhase.IDLE) {
            ImGui.textDisabled("No active skill");
            return;
        }

        Identifier skillId = runtime.getCurrentSkill();
        // A missing skill id with a non-idle phase leaves the panel blank after the early return.
        if (skillId == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        // Falls back to the raw identifier text when the registry has no skill for it.
        String skillName = skill != null ? skill.getName().getString() : skillId.toString();

        ImGui.separatorText(skillName);
        coloredPhase(phase);

        // Both holding and CHARGING are required; a CHARGING phase without holding still gets the
        // timeline view.
        if (runtime.isHolding() && phase == SkillPhase.CHARGING) {
            renderChargingSection(runtime);
        } else {
            renderTimelineSection(runtime);
        }

        // CC flags are shown under either section.
        renderCCFlags();
    }

    private static void renderTimelineSection(ClientSkillRuntime runtime) {
        CastTimeline timings = runtime.getCurrentTimings();
        // Without a timeline there is no total tick count to scale the bar by, so only a notice is
        // shown.
        if (timings == null) { ImGui.textDisabled("No timeline data"); return; }

        int elapsed  = runtime.getElapsedTicks();
        int skipOff  = runtime.getSkipOffset();
        float speed  = runtime.getAnimationSpeed();
        // Playhead position and every fired check use elapsed plus skip offset, e.g. elapsed 10
        // and skip 5 give tick 15.
        int effective = elapsed + skipOff;

        // At non-unit speed the raw parts are shown instead of the tick/total line.
        if (speed != 1.0f) {
            ImGui.textDisabled(String.format(
                    "speed %.2fx  |  elapsed %dt  skip +%dt", speed, elapsed, skipOff));
        } else {
            ImGui.textDisabled(String.format(
                    "tick  %d / %d", effective, timings.recoveryEndTick()));
        }

        Identifier animId = runtime.getCurrentAnimationId();
        // Notifier markers need timing data for the current animation; a null entry makes
        // drawTimeline skip them.
        AnimTimingData.Entry td = animId != null ? AnimTimingData.get(animId) : null;

        ImGui.spacing();
        drawTimeline(timings, effective, td);
        ImGui.spacing();

        List<ScheduledSkillAction> actions = runtime.getCurrentActions();
        // treeNode returns true only when expanded, and treePop is called only in that case.
        if (!actions.isEmpty() && ImGui.treeNode("Plan Actions  (" + actions.size() + ")")) {
            for (ScheduledSkillAction a : actions) {
                // Plan ticks are divided by the speed and rounded, e.g. tick 12 at 1.5x becomes 8;
                // a speed of zero or below keeps the raw tick and avoids the division.
                int tick = speed > 0f ? Math.round(a.tick() / speed) : a.tick();
                boolean fired = effective >= tick;
                if (fired) ImGui.textColored(0.27f, 1f, 0.27f, 1f, "tick " + tick + "  (fired)");
                else       ImGui.text("tick " + tick);
            }
            ImGui.treePop();
        }
    }

    private static void drawTimeline(CastTimeline timings, int effective, AnimTimingData.@Nullable Entry td) {
        int total = timings.recoveryEndTick();
        // A non-positive total returns before any division, so nothing is drawn and no space is
        // reserved.
        if (total <= 0) return;

        float x0 = ImGui.getCursorScreenPosX();
        float y0 = ImGui.getCursorScreenPosY();
        // Leaves a 4 px margin but never shrinks below 80 px.
        float w  = Math.max(ImGui.getContentRegionAvailX() - 4, 80);
        ImDrawList dl = ImGui.getWindowDrawList();

        // Row Y boundaries:  markers | bar | ruler
        float barY   = y0 + TL_MARKER_H;
        float rulerY = barY + TL_BAR_H;
        float totalY = rulerY + TL_RULER_H;

        float xE = x0 + w;
        // Tick to x is x0 + tick / total * w, e.g. windup end 10, total 40, width 200 gives x0 +
        // 50.
        float xW = x0 + (float) timings.windupEndTick() / total * w;
        float xA = x0 + (float) timings.activeEndTick()  / total * w;
        // Clamped to the right edge so ticks past recovery end keep the playhead on the bar.
        float xP = x0 + Math.min((float) effective / total, 1f) * w;

        // ---- Bar background ----
        dl.addRectFilled(x0, barY, xE, rulerY, C_BG);

        // ---- Phase fills ----
        if (timings.windupEndTick() > 0)
            dl.addRectFilled(x0, barY, xW, rulerY, C_WIN_FILL);
        // With zero windup xW equals x0, so the active fill starts at the left edge; the backdrop
        // is drawn first so fills blend over it.
        dl.addRectFilled(Math.max(x0, xW), barY, xA, rulerY, C_ACT_FILL);
        // Recovery fills everything from active end to the bar's right edge.
        dl.addRectFilled(xA, barY, xE, rulerY, C_REC_FILL);

        // ---- Phase boundary lines ----
        if (timings.windupEndTick() > 0 && xW > x0 + 2)
            dl.addLine(xW, barY, xW, rulerY, C_WIN_LINE, 1.5f);
        dl.addLine(xA, barY, xA, rulerY, C_ACT_LINE, 1.5f);

        // ---- Outer bar border ----
        dl.addLine(x0, barY, xE, barY,    C_BORDER, 1f); // top
        dl.addLine(x0, rulerY, xE, rulerY,C_BORDER, 1f); // bottom
        dl.addLine(x0, barY, x0, rulerY,  C_BORDER, 1f); // left
        dl.addLine(xE, barY, xE, rulerY,  C_BORDER, 1f); // right

        // ---- Phase labels (only if wide enough) ----
        float fs  = ImGui.getFontSize();
        // Vertically centres one line of text inside the bar row.
        float lblY = barY + (TL_BAR_H - fs) * 0.5f;
        // Text width is estimated as characters times half the font size, not measured.
        float cpx  = fs * 0.5f;                   // approx char width

        if (timings.windupEndTick() > 0) {
            String lw = "W " + timings.windupEndTick() + "t";
            // A label is drawn only if its segment is wider than the estimate plus 6 px, e.g. "W
            // 10t" at font size 13 needs more than 38.5 px.
            if (xW - x0 > lw.length() * cpx + 6)
                dl.addText(x0 + 4, lblY, C_WIN_TXT, lw);
        }
        String la = "A " + timings.activeEndTick() + "t";
        if (xA - Math.max(x0, xW) > la.length() * cpx + 6)
            dl.addText(Math.max(x0, xW) + 4, lblY, C_ACT_TXT, la);
        String lr = "R " + total + "t";
        if (xE - xA > lr.length() * cpx + 6)
            dl.addText(xA + 4, lblY, C_REC_TXT, lr);

        // ---- Tick ruler ----
        // Pick a sensible major-tick interval
        int majorStep = total <= 20 ? 5 : total <= 60 ? 10 : total <= 120 ? 20 : 50;
        // Steps grow with the total: 45 ticks give majors every 10 and minors every 5; 150 ticks
        // give minors at 0, 20, ..., 140, with majors only where a minor tick divides by 50 (0 and
        // 100).
        int minorStep = total <= 20 ? 1 : total <= 60 ? 5  : total <= 120 ? 10 : 20;

        // The final tick is reached only when the total is a multiple of the minor step.
        for (int t = 0; t <= total; t += minorStep) {
            float xt    = x0 + (float) t / total * w;
            boolean major = t % majorStep == 0;
            // Major ticks reach 65% of the ruler height, minor ones 35%.
            float tkH   = major ? TL_RULER_H * 0.65f : TL_RULER_H * 0.35f;

            dl.addLine(xt, rulerY, xt, rulerY + tkH, C_RULER_TICK, 1f);

            // Only interior majors get labels here; 0 and the total are labelled separately after
            // the loop.
            if (major && t > 0 && t < total) {
                String lbl  = String.valueOf(t);
                float  lblX = xt - lbl.length() * cpx * 0.5f;
                // Labels that would cross either bar edge by 2 px or less are dropped.
                if (lblX > x0 + 2 && lblX + lbl.length() * cpx < xE - 2)
                    dl.addText(lblX, rulerY + tkH, C_RULER_TXT, lbl);
            }
        }
        // Start/end labels
        dl.addText(x0 + 2, rulerY + 1, C_RULER_TXT, "0");
        String endLbl = String.valueOf(total);
        // The end label is right-aligned against the bar's right edge.
        dl.addText(xE - endLbl.length() * cpx - 2, rulerY + 1, C_RULER_TXT, endLbl);

        // ---- Notifier markers ----
        // Point row: upper half of the marker row → triangles + label
        // Range row: lower half of the marker row → filled strip, verticals, ticks
        float ptBot = y0 + TL_MARKER_H * 0.5f - 1f;
        float ptMid = (y0 + ptBot) * 0.5f;
        // Point markers use the upper half of the marker row and ranges the lower half, with a 2
        // px gap between.
        float rgTop = y0 + TL_MARKER_H * 0.5f + 1f;
        float rgBot = y0 + TL_MARKER_H - 1f;

        if (td != null) {
            for (AnimTimingData.Notifier n : td.notifiers()) {
                // A point counts as fired once the playhead reaches its tick; a range only after
                // the playhead passes its end.
                boolean fired = switch (n) {
                    case AnimTimingData.Notifier.Point p -> effective >= p.tick();
                    case AnimTimingData.Notifier.Range r -> effective > r.end();
                };
                // Fired notifiers get brighter colours: 255 versus 190 alpha for outlines and
                // labels, 55 versus 30 for faint fills and bar lines.
                int cFull  = notifierColor(n.id(), fired ? 255 : 190);
                int cGhost = notifierColor(n.id(), fired ? 55  : 30);

                if (n instanceof AnimTimingData.Notifier.Point p) {
                    float xN = x0 + (float) p.tick() / total * w;

                    // Faint vertical in bar (like phase boundary lines)
                    dl.addLine(xN, barY, xN, rulerY, cGhost, 1f);

                    // Diamond in marker row
                    float d = 4.5f;
                    // Two triangles sharing the base at ptMid form the diamond: the upper one
                    // points to the top of the row, the lower one down to just above ptBot.
                    dl.addTriangleFilled(xN, y0 + 1, xN - d, ptMid, xN + d, ptMid, cFull);
                    dl.addTriangleFilled(xN - d, ptMid, xN + d, ptMid, xN, ptBot - 1, cFull);

                    // ID label beside the marker
                    dl.addText(xN + 7, y0 + 1, cFull, p.id());

                    // Snap-to branch indicator
                    if (p.hasSnap()) {
                        // The snap target is a separate tick, marked by a mid-alpha line across
                        // the bar.
                        float xSn = x0 + (float) p.snapTo() / total * w;
                        dl.addLine(xSn, barY, xSn, rulerY, notifierColor(n.id(), 130), 1f);
                    }

                } else if (n instanceof AnimTimingData.Notifier.Range r) {
                    float xS  = x0 + (float) r.start() / total * w;
                    float xEr = x0 + (float) r.end()   / total * w;

                    // Filled strip in range row
                    dl.addRectFilled(xS, rgTop, xEr, rgBot, cGhost);
                    dl.addLine(xS,  rgTop, xS,  rgBot, cFull, 1f); // left border
                    dl.addLine(xEr, rgTop, xEr, rgBot, cFull, 1f); // right border
                    dl.addLine(xS, rgTop, xEr, rgTop, cFull, 1f); // top
                    dl.addLine(xS, rgBot, xEr, rgBot, cFull, 1f); // bottom

                    // Mark trigger ticks every step, endpoints included
                    for (int t = r.start(); t <= r.end(); t += r.step()) {
                        // Ticks fall at start, start + step and so on, e.g. start 4, end 12, step
                        // 3 marks 4, 7 and 10; the right border at the end tick is drawn
                        // separately above.
                        float xt = x0 + (float) t / total * w;
                        dl.addLine(xt, rgTop, xt, rgBot, cFull, 1f);
                        dl.addLine(xt, barY,  xt, rulerY, cGhost, 1f); // faint in bar
                    }

                    // ID label in range row top-left
                    dl.addText(xS + 2, rgTop + 1, cFull, r.id());

                    // Snap-to branch indicator
                    if (r.hasSnap()) {
                        float xSn = x0 + (float) r.snapTo() / total * w;
                        dl.addLine(xSn, barY, xSn, rulerY, notifierColor(n.id(), 130), 1f);
                    }
                }
            }
        }

        // ---- Playhead (drawn last = on top) ----
        float xPc = Math.min(xP, xE);
        // Drawn after the markers so the playhead overlays them, spanning all three rows from y0
        // to totalY.
        dl.addLine(xPc, y0, xPc, totalY, C_PLAYHEAD, 2f);
        // Downward-pointing cap at the top of the marker row.
        dl.addTriangleFilled(xPc - 5, y0, xPc + 5, y0, xPc, y0 + 9, C_PLAYHEAD);

        String phStr  = effective + "t";
        float phLblW  = phStr.length() * cpx;
        // The tick label flips to the left of the playhead when placing it on the right would run
        // past the bar's right edge.
        float phLblX  = xPc + 4 > xE - phLblW - 2 ? xPc - phLblW - 3 : xPc + 4;
        // Placed one font height above y0, outside the reserved area.
        dl.addText(phLblX, y0 - fs - 1, C_PLAYHEAD, phStr);

        // Reserves the drawn height and width so following widgets lay out below the bar.
        ImGui.dummy(w, TL_TOTAL_H);
    }

    // Deterministic colour per notifier ID via a simple hash on the string.
    private static int notifierColor(String id, int alpha) {
        // Null or empty ids all share one grey.
        if (id == null || id.isEmpty()) return c(180, 180, 180, alpha);
        int h = 0;
        // Computes h = h * 31 + ch with int overflow wrapping, the same recurrence as
        // String.hashCode; e.g. "a" gives 97.
        for (char ch : id.toCharArray()) h = ch + (h << 5) - h;
        // The hash is reduced to a hue fraction, e.g. 97 gives 97/360.
        float hue = (Math.abs(h) % 360) / 360f;
        // Saturation and lightness are fixed, so only the hue varies per id.
        return hslToCol(hue, 0.8f, 0.62f, alpha);
    }

    // Returns ImU32 (bswap RGBA) from HSL values.
    private static int hslToCol(float h, float s, float l, int a) {
        // Chroma; with s 0.8 and l 0.62 this is (1 - 0.24) * 0.8 = 0.608.
        float cv = (1f - Math.abs(2f * l - 1f)) * s;
        // Second-largest component, which rises and falls across each 60-degree sector.
        float x  = cv * (1f - Math.abs((h * 6f) % 2f - 1f));
        // Lightness offset added to every channel; here 0.62 - 0.304 = 0.316.
        float m  = l - cv * 0.5f;
        float r, g, b;
        // Picks one of six hue sectors; at hue 0 the result is r 0.924, g and b 0.316, i.e. c(235,
        // 80, 80, a).
        switch ((int)(h * 6) % 6) {
            case 0 -> { r = cv; g = x;  b = 0f; }
            case 1 -> { r = x;  g = cv; b = 0f; }
            case 2 -> { r = 0f; g = cv; b = x;  }
            case 3 -> { r = 0f; g = x;  b = cv; }
            case 4 -> { r = x;  g = 0f; b = cv; }
            default-> { r = cv; g = 0f; b = x;  }
        }
        // Channels are truncated, not rounded, when scaled to 0-255.
        return c((int)((r+m)*255), (int)((g+m)*255), (int)((b+m)*255), a);
    }

    private static void renderChargingSection(ClientSkillRuntime runtime) {
        float pct        = runtime.getChargePercent();
        int holdElapsed  = runtime.getHoldElapsedTicks();
        int maxHold      = runtime.getMaxHoldTicks();
        int chargeTick   = runtime.getChargeTimeTicks();
        float minPct     = runtime.getMinChargePercent();

        // The bar fraction is capped at 1 while the text shows the uncapped percentage; width -1
        // stretches the bar across the window and height 0 keeps the default.
        ImGui.progressBar(Math.min(pct, 1f), -1, 0,
                String.format("%.0f%%  %d/%dt", pct * 100f, holdElapsed, maxHold));

        ImGui.text(String.format("Charge end: %d  Max: %d  Min: %.0f%%",
                chargeTick, maxHold, minPct * 100f));
    }

    private static void renderCCFlags() {
        Minecraft mc = Minecraft.getInstance();
        // With no CC component on the local player, the CC section is left out.
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(mc.player);
        if (cc == null) return;

        ImGui.separatorText("CC State");
        // sameLine keeps the three flags on one row.
        ccFlag("I-Frame",      cc.hasIFrame());     ImGui.sameLine();
        ccFlag("Super Armor",  cc.hasSuperArmor()); ImGui.sameLine();
        ccFlag("Front Guard",  cc.isForwardGuard());
    }

    private static void ccFlag(String label, boolean active) {
        // Active flags are green; inactive ones are drawn disabled.
        if (active) ImGui.textColored(0.27f, 1f, 0.27f, 1f, "[" + label + "]");
        else        ImGui.textDisabled("[" + label + "]");
    }

    // -----------------------------------------------------------------------
    // Panel 2 – Active Casts
    // -----------------------------------------------------------------------

    private static void renderActiveCasts() {
        // A snapshot list is iterated, so this loop does not walk the store directly.
        List<Map.Entry<UUID, ActiveCast>> snapshot = ActiveCastStore.snapshot();

        ImGui.text("Active casts: " + snapshot.size());
        ImGui.separator();

        if (snapshot.isEmpty()) {
            ImGui.textDisabled("No active casts");
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the game tick is 0, so elapsed values can go negative.
        long gameTick = mc.level != null ? mc.level.getGameTime() : 0L;

        for (Map.Entry<UUID, ActiveCast> entry : snapshot) {
            UUID      playerId = entry.getKey();
            ActiveCast cast    = entry.getValue();

            String playerName = resolvePlayerName(mc, playerId);
            // "##" plus the UUID gives each tree node a distinct ImGui id while only the name is
            // shown; collapsed nodes continue without treePop, matching ImGui's rule.
            if (!ImGui.treeNode(playerName + "##" + playerId)) continue;

            ImGui.text("Skill:    " + cast.skillId());
            // Elapsed is the client game time minus the cast's recorded start tick.
            long elapsed = gameTick - cast.startTick();
            ImGui.text(String.format("Elapsed:  %d / %d ticks", elapsed, cast.durationTicks()));

            if (cast.timings() != null) {
                // Narrowed to int for the timeline queries.
                int e = (int) elapsed;
                SkillPhase phase = cast.timings().getPhaseAtTick(e);
                boolean recovery = cast.timings().isInRecoveryWindow(e);
                coloredPhase(phase);
                ImGui.sameLine();
                ImGui.text("  Recovery window: " + recovery);
            } else {
                ImGui.textDisabled("Phase:    (no timeline)");
            }

            ImGui.text("Holding:  " + cast.isHolding());
            ImGui.text("Chained:  " + cast.chainedOut());
            ImGui.text("Closed:   " + cast.isClosed());

            if (!cast.appliedCCFlags().isEmpty()) {
                ImGui.text("CC flags: " + cast.appliedCCFlags());
            } else {
                ImGui.textDisabled("CC flags: none");
            }

            // Only whether a policy is present is shown, not its contents.
            if (!cast.protectionPolicy().isEmpty()) {
                ImGui.text("Has protection policy");
            }

            ImGui.treePop();
        }
    }

    /**
     * The default branch covers IDLE and any other phase.
     */
    private static void coloredPhase(SkillPhase phase) {
        switch (phase) {
            case WINDUP  -> ImGui.textColored(1f, 1f, 0f, 1f, "Phase:    WINDUP");
            case ACTIVE  -> ImGui.textColored(0f, 1f, 0f, 1f, "Phase:    ACTIVE");
            case RECOVERY-> ImGui.textColored(0f, 0.7f, 1f, 1f, "Phase:    RECOVERY");
            case CHARGING-> ImGui.textColored(1f, 0.5f, 0f, 1f, "Phase:    CHARGING");
            default      -> ImGui.textDisabled("Phase:    IDLE");
        }
    }

    private static String resolvePlayerName(Minecraft mc, UUID uuid) {
        if (mc.level != null) {
            Player p = mc.level.getPlayerByUUID(uuid);
            if (p != null) return p.getName().getString();
        }
        String s = uuid.toString();
        // Players not found in the client level are shown by the first 8 characters of their UUID.
        return s.substring(0, 8) + "..";
    }

    // -----------------------------------------------------------------------
    // Panel 3 – Pools & Queues
    // -----------------------------------------------------------------------

    private static void renderPoolsAndQueues() {
        // --- Context Pool ---
        ImGui.separatorText("Context Pool");
        int poolSize = SkillCastContextPool.poolSize();
        int maxPool  = SkillCastContextPool.maxPoolSize();
        ImGui.text(String.format("Pool:  %d / %d", poolSize, maxPool));
        ImGui.sameLine();
        // A zero pool size gets a yellow hint, anything else is marked ok.
        if (poolSize == 0) {
            ImGui.textColored(1f, 1f, 0f, 1f, " (empty - no casts yet or leak?)");
        } else {
            ImGui.textColored(0f, 1f, 0.4f, 1f, " (ok)");
        }

        // --- Scheduler ---
        ImGui.separatorText("Scheduler");
        int schedQueue = ServerCastActionScheduler.queueSize();
        ImGui.text("Action queue:    " + schedQueue);
        // The action queue is flagged above 50 entries.
        coloredCount(schedQueue, 50);

        // --- ProtectionService ---
        ImGui.separatorText("Protection Transitions");
        int pending = ProtectionService.pendingTransitionCount();
        ImGui.text("Pending entries: " + pending);
        // Pending protection transitions are flagged above 20.
        coloredCount(pending, 20);

        // --- CooldownService ---
        ImGui.separatorText("Cooldowns");
        int cdLookup = CooldownService.activeCooldownCount();
        int cdQueue  = CooldownService.queueSize();
        ImGui.text("Lookup entries:  " + cdLookup);
        ImGui.text("Expiry queue:    " + cdQueue);
        // The expiry queue is flagged once it exceeds the lookup count by more than 10.
        if (cdQueue > cdLookup + 10) {
            ImGui.sameLine();
            ImGui.textColored(1f, 0.8f, 0f, 1f, " (stale entries in queue)");
        }
    }

    private static void coloredCount(int value, int warnThreshold) {
        // Strictly greater than the threshold; equal values show nothing, and the caller prints
        // the number itself.
        if (value > warnThreshold) {
            ImGui.sameLine();
            ImGui.textColored(1f, 0.3f, 0.3f, 1f, " (high!)");
        }
    }
}
