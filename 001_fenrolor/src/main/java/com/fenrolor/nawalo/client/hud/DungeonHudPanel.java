/*
 * Drives a client-side dungeon panel at the bottom right of the HUD from one set of static fields.
 * Server packets reach the static on* handlers, which set the current state and its data. Each
 * frame, extractRenderState resets the hover flags and draws the panel for that state; the PENDING
 * and COMPLETE renderers also recompute the hover flags while the icon overlay is on. A click goes
 * through handleClick to handleClickStatic, which reads the hover flags from the last frame, so a
 * button responds only after a frame has been drawn in overlay mode. Join and Leave send packets
 * to the server, while Decline and Stay change only local state.
 */
package com.fenrolor.nawalo.client.hud;

import com.fenrolor.leklai.client.event.hudelement.IconOverlayRenderer;
import com.fenrolor.leklai.client.util.ClickableHudElement;
import com.fenrolor.nawalo.common.network.client.DungeonObjectiveUpdatePayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonPendingPayloadS2C;
import com.fenrolor.nawalo.common.network.server.JoinDungeonPayloadC2S;
import com.fenrolor.nawalo.common.network.server.LeaveDungeonPayloadC2S;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;
import com.fenrolor.plateau.client.v1.ui.core.UISounds;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

/**
 * Dungeon HUD panel — handles all dungeon entry-flow states:
 *   CREATING → PENDING → JOINING → ACTIVE → COMPLETE
 *
 * Hidden by default.
 *
 * All coordinates are in 0.5-scaled panel space internally.
 * Buttons use h=14 (scaled 7px).
 */
@Environment(EnvType.CLIENT)
public final class DungeonHudPanel implements HudElement, ClickableHudElement {

    /**
     * HIDDEN draws nothing. JOINING is entered only by a Join click here, and CREATING, PENDING,
     * ACTIVE and COMPLETE each come from a network handler.
     */
    private enum State { HIDDEN, CREATING, PENDING, JOINING, ACTIVE, COMPLETE }

    // ── Layout (0.5 scale) ────────────────────────────────────────────────────
    private static final float SCALE   = 0.5f;
    private static final int   PANEL_W = 190;   // scaled px on-screen = 95
    private static final int   MARGIN  = 8;
    private static final int   HEADER_H = 22;
    private static final int   BTN_H    = 12;   // painted height = BTN_H + 2 = 14 scaled = 7 screen
    /**
     * Panel height for every state except ACTIVE, in panel space; panelAnchor reserves (int)(105 *
     * 0.5) = 52 GUI pixels for it.
     */
    private static final int   COMPACT_H = 105;
    private static final int   ACTIVE_H  = 80; // objective state

    // ── State ─────────────────────────────────────────────────────────────────
    private static State state = State.HIDDEN;
    /**
     * Raw dungeon id from the server, turned into a display name by formatId on each frame of
     * CREATING, PENDING and JOINING.
     */
    private static String panelDungeonId = "";

    // PENDING
    private static int  pendingInstanceId = -1;
    /**
     * Countdown as of packet arrival, paired with pendingReceivedMs so the renderer can subtract
     * local elapsed time without further server updates.
     */
    private static long pendingRemainingMs = 0;
    private static long pendingReceivedMs  = 0;

    // ACTIVE / COMPLETE
    private static String activeLabel    = "";
    /**
     * Raw objective counts; activeProgress may exceed activeTarget, and only the progress bar
     * clamps it.
     */
    private static int    activeProgress = 0;
    private static int    activeTarget   = 0;

    // Hover (PENDING)
    private static boolean hoveredJoin    = false;
    private static boolean hoveredDecline = false;
    /**
     * The prev* copies hold the previous frame's flags, so the hover sound plays only on the frame
     * the cursor enters a button.
     */
    private static boolean prevHoveredJoin    = false;
    private static boolean prevHoveredDecline = false;
    /**
     * Highlight amounts from 0 to 1 passed to squareButton; each frame they move toward the
     * matching hover flag instead of switching at once.
     */
    private static float   joinHoverProgress    = 0f;
    private static float   declineHoverProgress = 0f;

    // Hover (COMPLETE)
    private static boolean hoveredStay  = false;
    private static boolean hoveredLeave = false;
    private static boolean prevHoveredStay  = false;
    private static boolean prevHoveredLeave = false;
    private static float   stayHoverProgress  = 0f;
    private static float   leaveHoverProgress = 0f;

    // ── Network handlers ──────────────────────────────────────────────────────

    public static void onCreatingReceived(String dungeonId) {
        // Leaves the pending and objective fields as they were, since only the id is drawn in this
        // state.
        state = State.CREATING;
        panelDungeonId = dungeonId;
    }

    public static void onPendingReceived(DungeonPendingPayloadS2C payload) {
        state = State.PENDING;
        pendingInstanceId = payload.instanceId();
        panelDungeonId    = payload.dungeonId();
        // Converts the server's remaining tick count to milliseconds at 50 ms per tick; e.g.
        // deadline 1200 and server tick 600 give 600 ticks, or 30000 ms, shown as 0:30.
        long ticks        = payload.joinDeadlineTick() - payload.serverTick();
        pendingRemainingMs = ticks * 50L;
        pendingReceivedMs  = System.currentTimeMillis(); // record local time on receive
    }

    public static void onObjectiveUpdateReceived(DungeonObjectiveUpdatePayloadS2C payload) {
        activeLabel    = payload.label();
        activeProgress = payload.progress();
        activeTarget   = payload.target();
        // Replaces whatever state was showing, HIDDEN included, so an update that arrives after
        // Stay brings the panel back.
        state = payload.complete() ? State.COMPLETE : State.ACTIVE;
    }

    /**
     * Used by Decline and onDisconnect, and hides the panel whatever state it was in. It also
     * resets the PENDING hover memory, so a later PENDING panel starts unhighlighted and plays the
     * hover sound again on first entry.
     */
    public static void onPendingCleared() {
        state = State.HIDDEN;
        pendingInstanceId = -1;
        prevHoveredJoin    = false;
        prevHoveredDecline = false;
        joinHoverProgress    = 0f;
        declineHoverProgress = 0f;
    }

    /**
     * Resets the hover memory and easing of both button pairs. The label, counts and id are left
     * as they were; each visible state's data is written by the packet that leads to it before it
     * is shown.
     */
    public static void onDisconnect() {
        onPendingCleared();
        state = State.HIDDEN;
        prevHoveredStay  = false;
        prevHoveredLeave = false;
        stayHoverProgress  = 0f;
        leaveHoverProgress = 0f;
    }

    // ── Render state ──────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor g, @NonNull DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player or while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;

        // Read once per frame so that hit testing and the hint text agree within the frame.
        boolean overlay = IconOverlayRenderer.isOverlayMode();

        // Reset hover each frame
        hoveredJoin = hoveredDecline = hoveredStay = hoveredLeave = false;

        // Each renderer positions itself; only PENDING and COMPLETE take the overlay flag and
        // frame delta, because only they have buttons.
        switch (state) {
            case HIDDEN    -> { return; }
            case CREATING  -> renderCreatingPanel(g, mc);
            case PENDING   -> renderPendingPanel(g, mc, overlay, dt);
            case JOINING   -> renderJoiningPanel(g, mc);
            case ACTIVE    -> renderActivePanel(g, mc);
            case COMPLETE  -> renderCompletePanel(g, mc, overlay, dt);
        }
    }

    // ── Panel renderers ───────────────────────────────────────────────────────

    private static void renderCreatingPanel(GuiGraphicsExtractor g, Minecraft mc) {
        UITheme t = UITheme.current();
        int[] a  = panelAnchor(g, COMPACT_H);
        int px = a[0], py = a[1];

        // Everything between push and pop is in panel space, with the origin at the anchor and
        // half size, so PANEL_W of 190 covers 95 GUI pixels.
        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(SCALE, SCALE);

        RenderHelper.floatingPanel(g, 0, 0, PANEL_W, COMPACT_H, t.panel().bg(), t.panel().border());
        g.fill(1, 1, PANEL_W - 1, HEADER_H, t.panel().headerBg());
        g.centeredText(mc.font, Component.literal("PREPARING DUNGEON"), PANEL_W / 2, 7, t.text().accent());

        String id = formatId(panelDungeonId);
        g.centeredText(mc.font, Component.literal(id), PANEL_W / 2, 28, t.text().primary());

        // Cycles from 0 to 3 dots, one step every 500 ms, repeating every 2 seconds; e.g. 1250 ms
        // past a multiple of 2000 gives 1250 / 500 = 2, so "Assembling..".
        int dots = (int)((System.currentTimeMillis() / 500L) % 4);
        String dotStr = "Assembling" + ".".repeat(dots);
        g.centeredText(mc.font, Component.literal(dotStr), PANEL_W / 2, 48, t.text().secondary());

        g.pose().popMatrix();
    }

    private static void renderPendingPanel(GuiGraphicsExtractor g, Minecraft mc, boolean overlay, DeltaTracker dt) {
        UITheme t = UITheme.current();
        int[] a  = panelAnchor(g, COMPACT_H);
        int px = a[0], py = a[1];

        // The cursor is hit-tested only while the overlay is active; otherwise the flags stay
        // false from the per-frame reset and both buttons ease back to unhighlighted.
        if (overlay) {
            // Converted to panel space so the tests use the same numbers as the squareButton
            // calls: Join spans x from 14 up to 74 and Decline x from 116 up to 176, both y from
            // 77 up to 91.
            double lmx = localMouseX(mc, px), lmy = localMouseY(mc, py);
            int btnY = 77;
            hoveredJoin    = lmx >= 14 && lmx < 14 + 60 && lmy >= btnY && lmy < btnY + BTN_H + 2;
            hoveredDecline = lmx >= 116 && lmx < 116 + 60 && lmy >= btnY && lmy < btnY + BTN_H + 2;
        }

        // Rising edge only: the sound plays on the first hovered frame, not on every frame the
        // cursor stays.
        if (hoveredJoin && !prevHoveredJoin) UISounds.playHover();
        if (hoveredDecline && !prevHoveredDecline) UISounds.playHover();
        prevHoveredJoin    = hoveredJoin;
        prevHoveredDecline = hoveredDecline;
        float speed = 8f, delta = dt.getRealtimeDeltaTicks();
        // Exponential ease toward 1 when hovered and 0 otherwise, with the step factor capped at 1
        // so a long frame cannot overshoot; e.g. at 0.05 ticks per frame the factor is 0.4, taking
        // progress from 0 to 0.4 and then 0.64.
        joinHoverProgress    += ((hoveredJoin    ? 1f : 0f) - joinHoverProgress)    * Math.min(1f, speed * delta);
        declineHoverProgress += ((hoveredDecline ? 1f : 0f) - declineHoverProgress) * Math.min(1f, speed * delta);

        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(SCALE, SCALE);

        RenderHelper.floatingPanel(g, 0, 0, PANEL_W, COMPACT_H, t.panel().bg(), t.panel().border());
        g.fill(1, 1, PANEL_W - 1, HEADER_H, t.panel().headerBg());
        g.centeredText(mc.font, Component.literal("DUNGEON READY"), PANEL_W / 2, 7, t.text().accent());

        String id = formatId(panelDungeonId);
        g.centeredText(mc.font, Component.literal(id), PANEL_W / 2, 28, t.text().primary());

        // Remaining time is clamped at zero so the timer stops at 0:00 instead of going negative;
        // e.g. 75500 ms gives 75 seconds, shown as 1:15.
        long elapsed  = System.currentTimeMillis() - pendingReceivedMs;
        long remaining = Math.max(0, pendingRemainingMs - elapsed);
        long secs = remaining / 1000;
        String timerStr   = String.format("Join in: %d:%02d", secs / 60, secs % 60);
        // Turns red for the last ten seconds, while under 10000 ms.
        int    timerColor = remaining < 10_000 ? 0xFFFF5555 : t.text().secondary();
        g.centeredText(mc.font, Component.literal(timerStr), PANEL_W / 2, 44, timerColor);

        int btnY = 77; // h=14 → 7 screen
        RenderHelper.squareButton(g, mc.font, Component.literal("JOIN"),    14, btnY, 60, BTN_H + 2, true, joinHoverProgress, 0f, false);
        RenderHelper.squareButton(g, mc.font, Component.literal("DECLINE"), 116, btnY, 60, BTN_H + 2, true, declineHoverProgress, 0f, false);

        // The hint appears only when hit testing is off, since the buttons can't be hovered or
        // clicked then.
        if (!overlay) {
            g.centeredText(mc.font, Component.literal("(Right Alt to interact)"), PANEL_W / 2, 97, 0xFF666666);
        }

        g.pose().popMatrix();
    }

    private static void renderJoiningPanel(GuiGraphicsExtractor g, Minecraft mc) {
        UITheme t = UITheme.current();
        int[] a  = panelAnchor(g, COMPACT_H);
        int px = a[0], py = a[1];

        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(SCALE, SCALE);

        RenderHelper.floatingPanel(g, 0, 0, PANEL_W, COMPACT_H, t.panel().bg(), t.panel().border());
        g.fill(1, 1, PANEL_W - 1, HEADER_H, t.panel().headerBg());
        g.centeredText(mc.font, Component.literal("ENTERING DUNGEON"), PANEL_W / 2, 7, 0xFFFFAA00);

        String id = formatId(panelDungeonId);
        g.centeredText(mc.font, Component.literal(id), PANEL_W / 2, 28, t.text().primary());

        // Faster cycle than CREATING, one step every 400 ms, repeating every 1.6 seconds.
        int dots = (int)((System.currentTimeMillis() / 400L) % 4);
        String dotStr = "Loading" + ".".repeat(dots);
        g.centeredText(mc.font, Component.literal(dotStr), PANEL_W / 2, 48, t.text().secondary());

        g.pose().popMatrix();
    }

    private static void renderActivePanel(GuiGraphicsExtractor g, Minecraft mc) {
        UITheme t = UITheme.current();
        // Uses the shorter ACTIVE_H so the anchor keeps the panel's bottom edge at the same height
        // as in the other states.
        int[] a  = panelAnchor(g, ACTIVE_H);
        int px = a[0], py = a[1];

        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(SCALE, SCALE);

        RenderHelper.floatingPanel(g, 0, 0, PANEL_W, ACTIVE_H, t.panel().bg(), t.panel().border());
        g.fill(1, 1, PANEL_W - 1, HEADER_H, t.panel().headerBg());
        g.centeredText(mc.font, Component.literal("OBJECTIVE"), PANEL_W / 2, 7, t.text().accent());

        g.centeredText(mc.font, Component.literal(activeLabel), PANEL_W / 2, 30, t.text().primary());
        g.centeredText(mc.font, Component.literal(activeProgress + " / " + activeTarget), PANEL_W / 2, 44, t.text().secondary());

        // Progress bar
        int barX = 12, barY = 57, barW = PANEL_W - 24;
        // Fill fraction is clamped to 1 and set to 0 when the target is 0 or less, which also
        // avoids dividing by zero; e.g. 3 of 4 on the 166-wide bar fills (int)(166 * 0.75) = 124.
        float pct = activeTarget > 0 ? Math.min(1f, (float) activeProgress / activeTarget) : 0f;
        // The dark track is drawn first so the blue fill covers its left part.
        g.fill(barX, barY, barX + barW, barY + 4, 0xFF222222);
        g.fill(barX, barY, barX + (int)(barW * pct), barY + 4, 0xFF55AAFF);

        g.pose().popMatrix();
    }

    private static void renderCompletePanel(GuiGraphicsExtractor g, Minecraft mc, boolean overlay, DeltaTracker dt) {
        UITheme t = UITheme.current();
        int[] a  = panelAnchor(g, COMPACT_H);
        int px = a[0], py = a[1];

        // Same hit boxes as PENDING, with Stay in the left button's place and Leave in the right.
        if (overlay) {
            double lmx = localMouseX(mc, px), lmy = localMouseY(mc, py);
            int btnY = 77;
            hoveredStay  = lmx >= 14  && lmx < 14  + 60 && lmy >= btnY && lmy < btnY + BTN_H + 2;
            hoveredLeave = lmx >= 116 && lmx < 116 + 60 && lmy >= btnY && lmy < btnY + BTN_H + 2;
        }

        if (hoveredStay && !prevHoveredStay) UISounds.playHover();
        if (hoveredLeave && !prevHoveredLeave) UISounds.playHover();
        prevHoveredStay  = hoveredStay;
        prevHoveredLeave = hoveredLeave;
        float speed = 8f, delta = dt.getRealtimeDeltaTicks();
        stayHoverProgress  += ((hoveredStay  ? 1f : 0f) - stayHoverProgress)  * Math.min(1f, speed * delta);
        leaveHoverProgress += ((hoveredLeave ? 1f : 0f) - leaveHoverProgress) * Math.min(1f, speed * delta);

        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(SCALE, SCALE);

        RenderHelper.floatingPanel(g, 0, 0, PANEL_W, COMPACT_H, t.panel().bg(), t.panel().border());
        g.fill(1, 1, PANEL_W - 1, HEADER_H, t.panel().headerBg());
        g.centeredText(mc.font, Component.literal("OBJECTIVES COMPLETE"), PANEL_W / 2, 7, 0xFF55FF55);

        // The label is the one from the objective update whose complete flag switched the panel to
        // this state.
        g.centeredText(mc.font, Component.literal(activeLabel), PANEL_W / 2, 28, t.text().primary());
        g.centeredText(mc.font, Component.literal("Stay and explore, or leave now."), PANEL_W / 2, 44, t.text().secondary());

        int btnY = 77; // h=14 → 7 screen px
        RenderHelper.squareButton(g, mc.font, Component.literal("STAY"),  14,  btnY, 60, BTN_H + 2, true, stayHoverProgress, 0f, false);
        RenderHelper.squareButton(g, mc.font, Component.literal("LEAVE"), 116, btnY, 60, BTN_H + 2, true, leaveHoverProgress, 0f, false);

        if (!overlay) {
            g.centeredText(mc.font, Component.literal("(Right Alt to interact)"), PANEL_W / 2, 97, 0xFF666666);
        }

        g.pose().popMatrix();
    }

    // ── Input handler ─────────────────────────────────────────────────────────

    /** Handles a click on the hovered button while the overlay is active. */
    public static boolean handleClickStatic() {
        // Clicks are ignored outside overlay mode, matching the renderers, which set hover flags
        // only in that mode.
        if (!IconOverlayRenderer.isOverlayMode()) return false;
        if (state == State.PENDING) {
            if (hoveredJoin) {
                // State changes before the packet is sent, so the JOINING panel shows from the
                // next frame and handleClick can detect the join by the new state.
                state = State.JOINING;
                ClientPlayNetworking.send(new JoinDungeonPayloadC2S(pendingInstanceId));
                UISounds.playClick();
                return true;
            }
            if (hoveredDecline) {
                // Decline sends nothing to the server; it only clears the pending panel locally.
                onPendingCleared();
                UISounds.playClick();
                return true;
            }
        }
        if (state == State.COMPLETE) {
            if (hoveredStay) {
                // Stay in the dungeon; just hide the panel
                state = State.HIDDEN;
                UISounds.playClick();
                return true;
            }
            if (hoveredLeave) {
                // Leave hides the panel and sends LeaveDungeonPayloadC2S, which Stay does not.
                state = State.HIDDEN;
                ClientPlayNetworking.send(new LeaveDungeonPayloadC2S());
                UISounds.playClick();
                return true;
            }
        }
        // Returns false when no button was hovered or the state has no buttons, telling the caller
        // the click was not used.
        return false;
    }

    @Override
    public boolean handleClick(net.minecraft.client.Minecraft mc) {
        boolean consumed = handleClickStatic();
        // Only a Join click leaves the state at JOINING after a consumed click, so overlay mode is
        // exited in that case alone.
        if (consumed && state == State.JOINING) {
            IconOverlayRenderer.exitOverlayMode(mc);
        }
        return consumed;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static double localMouseX(Minecraft mc, int pivotX) {
        // Scales the raw cursor x into GUI pixels by GUI-scaled width over screen width, then
        // removes the pivot and undoes SCALE; e.g. a 1920 screen with a 480 GUI and the cursor at
        // 1600 gives 400, and with pivot 377 that is (400 - 377) / 0.5 = 46, inside Join.
        double mx = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth()
                / (double) mc.getWindow().getScreenWidth();
        return (mx - pivotX) / SCALE;
    }

    /**
     * Same conversion on the vertical axis, using heights.
     */
    private static double localMouseY(Minecraft mc, int pivotY) {
        double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight()
                / (double) mc.getWindow().getScreenHeight();
        return (my - pivotY) / SCALE;
    }

    private static int[] panelAnchor(GuiGraphicsExtractor g, int panelH) {
        // Right-aligned by the panel's 95 scaled width plus the 8-pixel margin, with the bottom
        // edge 40 GUI pixels above the bottom; e.g. COMPACT_H on a 480 by 270 GUI gives px 377 and
        // py 270 - 52 - 40 = 178.
        int px = g.guiWidth() - (int)(PANEL_W * SCALE) - MARGIN;
        // Anchored from the bottom-right corner
        int py = g.guiHeight() - (int)(panelH * SCALE) - 40;
        return new int[]{ px, py };
    }

    private static String formatId(String id) {
        // Takes the segment after the first colon, up to any second colon, so "nawalo:frost_crypt"
        // becomes "frost_crypt"; an id without a colon is used whole.
        String path = id.contains(":") ? id.split(":")[1] : id;
        // Hyphens and underscores both split words, and the empty pieces left by doubled
        // separators are skipped below; e.g. "frost-crypt__deep" gives "Frost Crypt Deep".
        String[] words = path.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                if (!sb.isEmpty()) sb.append(' ');
                // Each word is capitalised and the rest lowercased, so "ICE_cave" becomes "Ice
                // Cave".
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }
}
