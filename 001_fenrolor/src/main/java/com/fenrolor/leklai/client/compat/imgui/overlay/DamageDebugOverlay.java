/*
 * Draws a client-side ImGui debug window for recorded damage events, registering four panels under
 * one group that all use the same renderer. Each panel call takes a fresh snapshot from
 * DamageDebugStore, repairs the shared selection index, and draws the capture bar and a
 * newest-first event list on the left. It then passes the chosen event to one detail view: a
 * waterfall of modifiers and stages, a ranked impact list with grouped trace lines, a plain trace,
 * or a drawn block cone. The selection and snapshot are static fields, so picking an event in one
 * panel selects it in the others. Impact records give modifiers, stages and a synthetic final step
 * one before/after shape, so the waterfall and the ranking compute deltas the same way.
 */
package com.fenrolor.leklai.client.compat.imgui.overlay;

import com.fenrolor.leklai.client.compat.imgui.ImGuiOverlayManager;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.skill.HitColor;

import imgui.ImDrawList;
import imgui.ImGui;
import imgui.type.ImBoolean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class DamageDebugOverlay {

    private static final String GROUP = "Damage";

    /**
     * Pixel width of the left event-list child; the detail child takes the remaining width.
     */
    private static final float LIST_WIDTH = 280f;
    /**
     * Bar resolution: every amount bar has exactly this many cells between its brackets.
     */
    private static final int BAR_CELLS = 12;

    private static final String BAR_FILL = "\u2588";
    private static final String BAR_EMPTY = "\u2591";
    private static final String PIPE = "\u2502";
    private static final String DOWN = "\u25BC";
    private static final String BULLET = "\u25CF";

    /**
     * Reused across frames and resynced from the store before each checkbox draw, so the box
     * reflects capture changes made anywhere else.
     */
    private static final ImBoolean captureRef = new ImBoolean(false);
    /**
     * Counts from the newest event: 0 is the last element of cachedEvents and -1 means nothing is
     * selected.
     */
    private static int selectedIdx = -1;
    /**
     * Replaced on every renderPanel call, so list and detail views always read the same snapshot
     * within one frame.
     */
    private static List<DamageDebugStore.DamageEvent> cachedEvents = List.of();

    private DamageDebugOverlay() {}

    /**
     * All four panels go through renderPanel and differ only in the style that picks the detail
     * view.
     */
    public static void register() {
        ImGuiOverlayManager.register(GROUP, "Pipeline Flow", () -> renderPanel(PanelStyle.PIPELINE));
        ImGuiOverlayManager.register(GROUP, "Debug Details", () -> renderPanel(PanelStyle.DEBUG_DETAILS));
        ImGuiOverlayManager.register(GROUP, "Legacy Trace", () -> renderPanel(PanelStyle.LEGACY_TRACE));
        ImGuiOverlayManager.register(GROUP, "Block Cone", () -> renderPanel(PanelStyle.BLOCK_CONE));
    }

    /**
     * Packs float RGBA into ImGui's 32-bit colour, the form the draw-list calls in renderBlockCone
     * take.
     */
    private static int col(float r, float g, float b, float a) {
        return ImGui.colorConvertFloat4ToU32(r, g, b, a);
    }

    private static int col(HitColor hc) {
        return col(hc.r(), hc.g(), hc.b(), hc.a());
    }

    private static int col(HitColor hc, float a) {
        return col(hc.r(), hc.g(), hc.b(), a);
    }

    /**
     * Matching is case-insensitive; any unknown element name gets a neutral grey, so new breakdown
     * keys still render.
     */
    private static HitColor elementColor(String name) {
        return switch (name.toLowerCase()) {
            case "fire" -> HitColor.FIRE;
            case "water" -> HitColor.WATER;
            case "wind" -> HitColor.WIND;
            case "earth" -> HitColor.EARTH;
            case "holy" -> HitColor.HOLY;
            case "shadow" -> HitColor.SHADOW;
            case "poison" -> HitColor.POISON;
            case "slash" -> HitColor.SLASH;
            case "pierce" -> HitColor.PIERCE;
            case "blunt" -> HitColor.BLUNT;
            case "magic" -> HitColor.MAGIC;
            case "heal" -> HitColor.HEAL;
            case "aoe" -> HitColor.AOE;
            case "projectile" -> HitColor.PROJECTILE;
            default -> new HitColor(0.75f, 0.75f, 0.75f, 1.0f);
        };
    }

    private static void renderPanel(PanelStyle style) {
        cachedEvents = DamageDebugStore.snapshot();
        // A new first event is auto-selected only when nothing was selected; an existing choice is
        // kept.
        if (!cachedEvents.isEmpty() && selectedIdx == -1) selectedIdx = 0;
        if (cachedEvents.isEmpty()) selectedIdx = -1;

        renderTopBar();
        ImGui.separator();

        if (cachedEvents.isEmpty()) {
            ImGui.spacing();
            ImGui.textDisabled("No events -- enable capture above, then deal or receive damage");
            return;
        }

        // If the snapshot shrank under the stored index, selection falls back to the newest event,
        // e.g. index 7 with only 5 events becomes 0.
        if (selectedIdx >= cachedEvents.size()) selectedIdx = 0;
        DamageDebugStore.DamageEvent selectedEvent = null;
        if (selectedIdx >= 0) {
            // Converts the newest-first index to a list position: with 5 events, index 0 reads
            // element 4.
            selectedEvent = cachedEvents.get(cachedEvents.size() - 1 - selectedIdx);
        }

        if (ImGui.beginChild("##evlist", LIST_WIDTH, 0, true)) {
            renderEventList();
        }
        // endChild runs whether or not beginChild returned true, because ImGui needs every
        // beginChild paired.
        ImGui.endChild();

        ImGui.sameLine();
        // Appending the style name gives each panel's content child its own ID.
        if (ImGui.beginChild("##damage-content-" + style.name(), 0, 0, true)) {
            if (selectedEvent != null) {
                switch (style) {
                    case PIPELINE -> renderFlow(selectedEvent);
                    case DEBUG_DETAILS -> renderDebugInfo(selectedEvent);
                    case LEGACY_TRACE -> renderLegacyTrace(selectedEvent);
                    case BLOCK_CONE -> renderBlockCone(selectedEvent);
                }
            } else {
                ImGui.textDisabled("<-- Select an event");
            }
        }
        ImGui.endChild();
    }

    private static void renderTopBar() {
        captureRef.set(DamageDebugStore.isCapturing());
        if (ImGui.checkbox("Capture", captureRef)) {
            DamageDebugStore.setCapturing(captureRef.get());
        }

        ImGui.sameLine();
        if (DamageDebugStore.isCapturing()) {
            ImGui.textColored(0.2f, 1.0f, 0.2f, 1.0f, BULLET + " REC");
        } else {
            ImGui.textColored(1.0f, 0.6f, 0.1f, 1.0f, BULLET + " OFF");
        }

        ImGui.sameLine();
        ImGui.textDisabled(String.format("%d / 50 events", DamageDebugStore.size()));

        ImGui.sameLine();
        if (ImGui.button("Clear")) {
            DamageDebugStore.clear();
            // Setting -1 lets the next frame's default rule auto-select the newest event again
            // once new events arrive.
            selectedIdx = -1;
        }
    }

    private static void renderEventList() {
        // Walks backwards so the newest event is drawn first; listIdx uses the same newest-first
        // numbering as selectedIdx.
        for (int i = cachedEvents.size() - 1; i >= 0; i--) {
            var ev = cachedEvents.get(i);
            int listIdx = cachedEvents.size() - 1 - i;

            // Ratio colours the dot: 1.0 gives r 0, g 1 (green), 0.5 gives yellow, and 0 or a zero
            // original gives red.
            float ratio = ev.original() > 0f ? ev.finalDamage() / ev.original() : 0f;
            float r = Math.min(1f, 2f * (1f - ratio));
            float g = Math.min(1f, 2f * ratio);

            ImGui.textColored(r, g, 0.2f, 1f, BULLET);
            ImGui.sameLine();

            String attacker = ev.attacker() != null ? ev.attacker() : "env";
            // Shows the tick modulo 10000, zero-padded, e.g. tick 123456 shows [3456]; the hidden
            // ##ev suffix keeps each selectable's ID unique even when labels match.
            String label = String.format("[%04d] %s -> %s##ev%d",
                ev.gameTick() % 10000, attacker, ev.defender(), listIdx);

            if (ImGui.selectable(label, selectedIdx == listIdx)) {
                selectedIdx = listIdx;
            }

            // The doubled percent survives String.format as %%, which ImGui's own formatting then
            // prints as a single percent sign.
            ImGui.textDisabled(String.format("       %.1f -> %.1f  (%.0f%%%%)",
                ev.original(), ev.finalDamage(), ratio * 100));
        }
    }

    private static void renderFlow(DamageDebugStore.DamageEvent ev) {
        // One shared reference across all rows puts every waterfall bar on the same scale.
        float ref = maxReference(ev);
        float ratio = ev.original() > 0f ? ev.finalDamage() / ev.original() : 0f;

        ImGui.separatorText("Damage Waterfall");
        renderEventHeader(ev);
        ImGui.textDisabled(String.format("net %.2f  ratio %.0f%%%%", ev.finalDamage() - ev.original(), ratio * 100f));
        ImGui.spacing();
        renderWaterfallHeader();
        // The START row has equal before and after, so its delta is always zero and it only
        // anchors the bars.
        renderWaterfallRow(new Impact("START", "original", ev.original(), ev.original(), Map.of()), ref);

        for (var mod : ev.modifiers()) {
            renderWaterfallRow(new Impact("MOD", mod.name(), mod.before(), mod.after(), Map.of()), ref);
        }

        // The divider appears only when both modifiers and stages exist, marking where one group
        // ends and the other begins.
        if (!ev.modifiers().isEmpty() && !ev.stages().isEmpty()) {
            ImGui.textDisabled("       " + DOWN + " pipeline");
        }

        for (var stage : ev.stages()) {
            renderWaterfallRow(new Impact("STAGE", stage.stageName(), stage.before(), stage.after(), stage.breakdown()), ref);
        }

        // A FINAL row appears when the applied damage differs from the last recorded step by more
        // than 0.001, e.g. a stage ending at 8.0 with 6.5 applied shows 8.0 to 6.5. It also
        // appears whenever there are no stages.
        float last = lastRecordedDamage(ev);
        if (Math.abs(ev.finalDamage() - last) > 0.001f || ev.stages().isEmpty()) {
            renderWaterfallRow(new Impact("FINAL", "applied result", last, ev.finalDamage(), Map.of()), ref);
        }
    }

    private static void renderDebugInfo(DamageDebugStore.DamageEvent ev) {
        String attacker = ev.attacker() != null ? ev.attacker() : "env";
        float ratio = ev.original() > 0f ? ev.finalDamage() / ev.original() : 0f;

        ImGui.separatorText("Debug Info");
        renderInfoRow("attacker", attacker);
        renderInfoRow("defender", ev.defender());
        renderInfoRow("damage", String.format("%.2f -> %.2f (%.0f%%%%)", ev.original(), ev.finalDamage(), ratio * 100));
        renderInfoRow("tick", Long.toString(ev.gameTick()));
        ImGui.spacing();
        renderImpactRanking(ev);
        renderFinalBreakdown(ev);

        if (!ev.details().isEmpty()) {
            ImGui.spacing();
            ImGui.separatorText("Trace");
            // Starting from an empty source makes the first non-empty source print a header; later
            // headers appear only when the source changes, grouping consecutive lines.
            String currentSource = "";
            for (var detail : ev.details()) {
                if (!detail.source().equals(currentSource)) {
                    currentSource = detail.source();
                    ImGui.spacing();
                    renderSourceHeader(currentSource);
                }
                renderDetailLine(detail.message());
            }
        } else {
            ImGui.spacing();
            ImGui.textDisabled("No debug detail lines for this event");
        }
    }

    private static void renderLegacyTrace(DamageDebugStore.DamageEvent ev) {
        String attacker = ev.attacker() != null ? ev.attacker() : "env";
        float ratio = ev.original() > 0f ? ev.finalDamage() / ev.original() : 0f;

        ImGui.separatorText("Legacy Trace");
        ImGui.text(attacker + "  ->  " + ev.defender());
        ImGui.sameLine();
        ImGui.textDisabled("T:" + ev.gameTick());
        ImGui.text(String.format("%.2f -> %.2f (%.0f%%%%)", ev.original(), ev.finalDamage(), ratio * 100));
        ImGui.separator();

        if (ev.details().isEmpty()) {
            ImGui.textDisabled("No debug detail lines for this event");
            return;
        }

        for (var detail : ev.details()) {
            ImGui.textDisabled("[" + detail.source() + "]");
            ImGui.sameLine();
            // Messages pass through imguiSafe because textWrapped treats its argument as a format
            // string.
            ImGui.textWrapped(imguiSafe(detail.message()));
        }
    }

    private static void renderBlockCone(DamageDebugStore.DamageEvent ev) {
        ImGui.separatorText("Block Cone");
        renderEventHeader(ev);
        ImGui.spacing();

        DamageDebugStore.BlockGeometryTrace geo = ev.blockGeometry();
        // Without geometry there is nothing to draw, so the panel stops after the header.
        if (geo == null) {
            ImGui.textDisabled("No block geometry recorded - ForwardGuard was not active for this hit");
            return;
        }

        // Geometry is stored in radians; degrees are derived only for the text rows and labels.
        float angleDeg = (float) Math.toDegrees(geo.angleRad());
        boolean blocked = geo.wasInCone();
        float limitDeg = (float) Math.toDegrees(geo.coneHalfRad());

        renderInfoRow("angle", String.format("%.1f°  (limit: ±%.0f°)", angleDeg, limitDeg));
        if (blocked) {
            ImGui.textColored(0.2f, 1.0f, 0.5f, 1f, "  result    BLOCKED");
        } else {
            ImGui.textColored(1.0f, 0.3f, 0.3f, 1f, "  result    PASSED THROUGH (behind / side)");
        }
        ImGui.spacing();

        // The circle centre sits 90 px right of and below the cursor, leaving margin for the 72 px
        // radius plus the outer markers and labels.
        float cx = ImGui.getCursorScreenPosX() + 90f;
        float cy = ImGui.getCursorScreenPosY() + 90f;
        float radius = 72f;

        ImDrawList dl = ImGui.getWindowDrawList();

        dl.addCircleFilled(cx, cy, radius, col(0.12f, 0.12f, 0.15f, 1f), 64);
        dl.addCircle(cx, cy, radius, col(0.35f, 0.35f, 0.4f, 1f), 64, 1f);

        // In screen space y grows downward, so -PI/2 points straight up; the look direction is
        // always drawn up and the attack is placed relative to it.
        float lookAngle = (float) -(Math.PI / 2);
        float coneHalf = geo.coneHalfRad();
        float coneStart = lookAngle - coneHalf;
        float coneEnd = lookAngle + coneHalf;

        // Starting the path at the centre before the arc closes it into a wedge, which
        // pathFillConvex fills and then clears.
        dl.pathLineTo(cx, cy);
        dl.pathArcTo(cx, cy, radius - 2f, coneStart, coneEnd, 48);
        dl.pathFillConvex(col(0.1f, 0.8f, 0.3f, 0.18f));

        // The arc is added again because the fill consumed the path; this stroke outlines only the
        // rim of the cone.
        dl.pathArcTo(cx, cy, radius - 2f, coneStart, coneEnd, 48);
        dl.pathStroke(col(0.2f, 1.0f, 0.4f, 0.8f), 0, 1.5f);

        // Draws the two straight edges of the cone from the centre out to the circle at each
        // boundary angle.
        for (float angle : new float[]{coneStart, coneEnd}) {
            float bx = cx + radius * (float) Math.cos(angle);
            float by = cy + radius * (float) Math.sin(angle);
            dl.addLine(cx, cy, bx, by, col(0.2f, 0.9f, 0.4f, 0.4f), 1f);
        }

        String coneLabel = String.format("%.0f°", Math.toDegrees(coneHalf));
        // The same half-angle label is placed just inside the left and right edges of the circle.
        dl.addText(cx - radius - 4f, cy - 6f, col(0.4f, 0.9f, 0.5f, 0.8f), coneLabel);
        dl.addText(cx + radius - 12f, cy - 6f, col(0.4f, 0.9f, 0.5f, 0.8f), coneLabel);

        float lookTipX = cx + (radius + 14f) * (float) Math.cos(lookAngle);
        float lookTipY = cy + (radius + 14f) * (float) Math.sin(lookAngle);
        dl.addLine(cx, cy, lookTipX, lookTipY, col(1f, 1f, 1f, 0.9f), 2f);
        dl.addCircleFilled(lookTipX, lookTipY, 3.5f, col(1f, 1f, 1f, 1f));
        dl.addText(lookTipX - 12f, lookTipY - 14f, col(1f, 1f, 1f, 0.85f), "Look");

        // The attack angle is added to the look angle. For example, 0.5 rad gives about -1.07
        // screen radians, which lands up and to the right; negative angles land to the left.
        float atkScreenAngle = lookAngle + geo.angleRad();
        float atkX = cx + (radius + 8f) * (float) Math.cos(atkScreenAngle);
        float atkY = cy + (radius + 8f) * (float) Math.sin(atkScreenAngle);
        int atkColor = blocked ? col(0.2f, 1.0f, 0.55f, 1f) : col(1.0f, 0.3f, 0.25f, 1f);
        dl.addLine(cx, cy, atkX, atkY, atkColor, 2f);
        dl.addCircleFilled(atkX, atkY, 5.5f, atkColor);

        dl.addCircleFilled(cx, cy, 5f, col(1f, 1f, 1f, 1f));
        dl.addText(cx + 6f, cy + 2f, col(0.85f, 0.85f, 0.85f, 1f), "P");

        // An angle of exactly zero is labelled as right.
        String side = geo.angleRad() < 0 ? "← left" : "→ right";
        String resultLabel = String.format("%.1f° %s  %s", angleDeg, side, blocked ? "BLOCKED" : "PASSED");
        int resultColor = blocked ? col(0.2f, 1.0f, 0.5f, 1f) : col(1f, 0.35f, 0.3f, 1f);
        dl.addText(cx - 40f, cy + radius + 10f, resultColor, resultLabel);

        // Draw-list calls do not move the layout cursor, so this reserves 304 by 208 px for the
        // drawing and keeps later widgets and scrolling below it.
        ImGui.dummy(2f * (radius + 80f), 2f * (radius + 32f));
    }

    private static void renderEventHeader(DamageDebugStore.DamageEvent ev) {
        String attacker = ev.attacker() != null ? ev.attacker() : "env";
        float ratio = ev.original() > 0f ? ev.finalDamage() / ev.original() : 0f;
        float r = Math.min(1f, 2f * (1f - ratio));
        float g = Math.min(1f, 2f * ratio);

        ImGui.text(attacker + "  ->  " + ev.defender());
        ImGui.sameLine();
        ImGui.textDisabled("T:" + ev.gameTick());
        ImGui.textColored(r, g, 0.2f, 1f,
            String.format("%.2f  ->  %.2f    (%.0f%%%% of original)", ev.original(), ev.finalDamage(), ratio * 100));
    }

    private static void renderWaterfallHeader() {
        // The phase, step, before and after widths match the padded fields that renderWaterfallRow
        // prints.
        ImGui.textDisabled(String.format("%-7s %-24s %9s %17s %11s  %s",
            "phase", "step", "before", "delta", "after", "waterfall"));
        ImGui.separator();
    }

    private static void renderWaterfallRow(Impact impact, float ref) {
        renderPhase(impact.phase());
        ImGui.sameLine();
        ImGui.text(String.format("%-24s", compactName(impact.name(), 24)));
        ImGui.sameLine();
        ImGui.textDisabled(String.format("%9.2f", impact.before()));
        ImGui.sameLine();
        // The delta percentage is measured against this row's before value, not the original
        // damage.
        renderDelta(impact.delta(), impact.before());
        ImGui.sameLine();
        ImGui.textDisabled(String.format("%11.2f", impact.after()));
        ImGui.sameLine();
        ImGui.textDisabled(renderAmountBar(impact.after(), ref));

        // Inline breakdown: sb holds the pending grey prefix (the opening bracket or a separator).
        // It is flushed before each coloured entry, and sameLine(0, 0) keeps the pieces touching
        // until the closing bracket ends the line.
        if (!impact.breakdown().isEmpty()) {
            StringBuilder sb = new StringBuilder("        [");
            boolean first = true;
            for (var e : impact.breakdown().entrySet()) {
                if (!first) sb.append("  " + PIPE + " ");
                var hc = elementColor(e.getKey());
                ImGui.textDisabled(sb.toString());
                sb.setLength(0);
                ImGui.sameLine(0, 0);
                ImGui.textColored(hc.r(), hc.g(), hc.b(), hc.a(),
                    String.format("%s %.2f", e.getKey(), e.getValue()));
                ImGui.sameLine(0, 0);
                first = false;
            }
            ImGui.textDisabled("]");
        }
    }

    private static void renderImpactRanking(DamageDebugStore.DamageEvent ev) {
        List<Impact> impacts = collectImpacts(ev);
        // Near-zero deltas are dropped, then the rest are sorted by absolute size, so a -5 cut
        // ranks above a +3 boost.
        impacts.removeIf(impact -> Math.abs(impact.delta()) < 0.001f);
        impacts.sort(Comparator.comparingDouble((Impact impact) -> Math.abs(impact.delta())).reversed());

        ImGui.separatorText("Impact Ranking");
        if (impacts.isEmpty()) {
            ImGui.textDisabled("No modifier or stage changed the amount");
            return;
        }

        // Only the six largest impacts are listed.
        int limit = Math.min(6, impacts.size());
        for (int i = 0; i < limit; i++) {
            Impact impact = impacts.get(i);
            ImGui.textDisabled(String.format("%d.", i + 1));
            ImGui.sameLine();
            renderPhase(impact.phase());
            ImGui.sameLine();
            ImGui.text(String.format("%-24s", compactName(impact.name(), 24)));
            ImGui.sameLine();
            renderDelta(impact.delta(), impact.before());
            ImGui.sameLine();
            ImGui.textDisabled(String.format("%.2f -> %.2f", impact.before(), impact.after()));
        }
    }

    private static void renderFinalBreakdown(DamageDebugStore.DamageEvent ev) {
        // The breakdown comes from the last stage that recorded one; later non-empty stages
        // overwrite earlier ones.
        Map<String, Float> breakdown = Map.of();
        for (var stage : ev.stages()) {
            if (!stage.breakdown().isEmpty()) {
                breakdown = stage.breakdown();
            }
        }

        ImGui.spacing();
        ImGui.separatorText("Final Breakdown");
        if (breakdown.isEmpty()) {
            ImGui.textDisabled("No elemental breakdown captured");
            return;
        }

        float total = 0f;
        for (float value : breakdown.values()) {
            total += value;
        }
        // Flooring the total at 0.001 avoids dividing by zero. With fire 6 and water 2, the rows
        // show 75% and 25%, with bars scaled to the total.
        total = Math.max(0.001f, total);

        for (var entry : breakdown.entrySet()) {
            HitColor hc = elementColor(entry.getKey());
            float pct = entry.getValue() / total * 100f;
            ImGui.textColored(hc.r(), hc.g(), hc.b(), hc.a(), String.format("%-14s", entry.getKey()));
            ImGui.sameLine();
            ImGui.textDisabled(String.format("%9.2f  %5.1f%%%%", entry.getValue(), pct));
            ImGui.sameLine();
            ImGui.textColored(hc.r(), hc.g(), hc.b(), 0.6f, renderAmountBar(entry.getValue(), total));
        }
    }

    /**
     * Builds the same steps as the waterfall without START. FINAL is also added when there are no
     * modifiers or stages, so original to applied still has a row.
     */
    private static List<Impact> collectImpacts(DamageDebugStore.DamageEvent ev) {
        List<Impact> impacts = new ArrayList<>();
        for (var mod : ev.modifiers()) {
            impacts.add(new Impact("MOD", mod.name(), mod.before(), mod.after(), Map.of()));
        }
        for (var stage : ev.stages()) {
            impacts.add(new Impact("STAGE", stage.stageName(), stage.before(), stage.after(), stage.breakdown()));
        }
        float last = lastRecordedDamage(ev);
        if (Math.abs(ev.finalDamage() - last) > 0.001f || impacts.isEmpty()) {
            impacts.add(new Impact("FINAL", "applied result", last, ev.finalDamage(), Map.of()));
        }
        return impacts;
    }

    /**
     * Takes the largest before/after amount across original, final, modifiers and stages, with a
     * floor of 1. If every amount is 0.5, a 0.5 bar fills half, not all, of its cells.
     */
    private static float maxReference(DamageDebugStore.DamageEvent ev) {
        float ref = Math.max(ev.original(), ev.finalDamage());
        for (var stage : ev.stages()) {
            ref = Math.max(ref, Math.max(stage.before(), stage.after()));
        }
        for (var mod : ev.modifiers()) {
            ref = Math.max(ref, Math.max(mod.before(), mod.after()));
        }
        return Math.max(1f, ref);
    }

    /**
     * Precedence is the last stage, then the last modifier, then the original amount; getLast
     * needs non-empty lists, which the isEmpty checks ensure.
     */
    private static float lastRecordedDamage(DamageDebugStore.DamageEvent ev) {
        if (!ev.stages().isEmpty()) return ev.stages().getLast().after();
        if (!ev.modifiers().isEmpty()) return ev.modifiers().getLast().after();
        return ev.original();
    }

    private static void renderInfoRow(String label, String value) {
        ImGui.textDisabled(String.format("  %-10s", label));
        ImGui.sameLine();
        ImGui.text(value);
    }

    private static void renderSourceHeader(String source) {
        // The suffix checks run in order, so a name ending in Stage takes the stage colour first;
        // ElementResolverChain is matched explicitly to get the resolver colour.
        if (source.endsWith("Stage")) {
            ImGui.textColored(0.45f, 0.85f, 1.0f, 1f, source);
        } else if (source.endsWith("Resolver") || source.equals("ElementResolverChain")) {
            ImGui.textColored(0.65f, 0.80f, 1.0f, 1f, source);
        } else if (source.endsWith("Modifier")) {
            ImGui.textColored(1.0f, 0.75f, 0.35f, 1f, source);
        } else {
            ImGui.textColored(0.75f, 0.9f, 0.6f, 1f, source);
        }
    }

    private static void renderDetailLine(String message) {
        ImGui.textDisabled("  " + PIPE);
        ImGui.sameLine();
        ImGui.textWrapped(imguiSafe(message));
    }

    /**
     * Phase colours match the source-header colours, so MOD rows look like Modifier traces and
     * STAGE rows like Stage traces.
     */
    private static void renderPhase(String phase) {
        switch (phase) {
            case "START" -> ImGui.textColored(0.75f, 0.75f, 0.75f, 1f, String.format("%-7s", phase));
            case "MOD" -> ImGui.textColored(1.0f, 0.75f, 0.35f, 1f, String.format("%-7s", phase));
            case "STAGE" -> ImGui.textColored(0.45f, 0.85f, 1.0f, 1f, String.format("%-7s", phase));
            case "FINAL" -> ImGui.textColored(0.75f, 0.9f, 0.6f, 1f, String.format("%-7s", phase));
            default -> ImGui.textDisabled(String.format("%-7s", phase));
        }
    }

    private static void renderDelta(float delta, float before) {
        // The percentage is zero when before is near zero, avoiding division by zero; before 10
        // with delta -2.5 prints -25.0%.
        float pct = Math.abs(before) > 0.001f ? delta / before * 100f : 0f;
        // Deltas under 0.001 print as plain grey zeros, so float noise does not show as coloured
        // changes.
        if (Math.abs(delta) < 0.001f) {
            ImGui.textDisabled(String.format("%+8.2f (%+6.1f%%%%)", 0f, 0f));
        } else if (delta > 0f) {
            ImGui.textColored(0.2f, 1.0f, 0.3f, 1f, String.format("%+8.2f (%+6.1f%%%%)", delta, pct));
        } else {
            ImGui.textColored(1.0f, 0.3f, 0.2f, 1f, String.format("%+8.2f (%+6.1f%%%%)", delta, pct));
        }
    }

    private static String renderAmountBar(float amount, float ref) {
        // The fraction is clamped to 0..1 and ref is floored at 0.001. For amount 7 and ref 10,
        // 0.7 × 12 = 8.4 rounds to 8 filled and 4 empty cells.
        float fraction = Math.min(1f, Math.max(0f, amount / Math.max(0.001f, ref)));
        int filled = Math.round(fraction * BAR_CELLS);
        return "[" + BAR_FILL.repeat(filled) + BAR_EMPTY.repeat(BAR_CELLS - filled) + "]";
    }

    private static String compactName(String value, int maxLength) {
        // Longer names keep maxLength - 2 characters plus two dots; a 30-character name at limit
        // 24 becomes 22 characters plus "..".
        if (value.length() <= maxLength) return value;
        return value.substring(0, Math.max(0, maxLength - 2)) + "..";
    }

    // ImGui treats text as a format string, so literal percent signs are doubled
    private static String imguiSafe(String value) {
        return value.replace("%", "%%");
    }

    /**
     * Chooses the detail view in renderPanel; its name also becomes part of the content child's
     * ID.
     */
    private enum PanelStyle {
        PIPELINE, DEBUG_DETAILS, LEGACY_TRACE, BLOCK_CONE
    }

    private record Impact(String phase, String name, float before, float after, Map<String, Float> breakdown) {
        /**
         * Positive when a step raised the damage and negative when it reduced it.
         */
        float delta() {
            return after - before;
        }
    }
}
