/*
 * Draws a play/pause toggle, a replay button and a progress bar for an AnimPreviewRuntime, and
 * sends clicks on those buttons back to the runtime. setBounds rebuilds and places the buttons,
 * render eases the shown progress toward the runtime's current tick over its total duration, and
 * mouse events are passed to the buttons. Play and pause share one spot, and the runtime's playing
 * flag picks which one is drawn and can be clicked.
 */
package com.fenrolor.leklai.client.screen.component.animprev;

import com.fenrolor.leklai.client.animprev.AnimPreviewRuntime;
import com.fenrolor.plateau.client.v2.ui.WidgetComponents;
import com.fenrolor.plateau.client.v2.ui.widget.ButtonComponent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

@Environment(EnvType.CLIENT)
public final class AnimPreviewTimelineControl {
    private static final int BTN_W  = 24;
    private static final int BTN_H  = 20;
    private static final int BTN_GAP = 4;
    private static final int TRACK_H = 4;
    private static final float SMOOTH = 0.5F;

    private static final int COL_TRACK_BG   = 0xFF21262D;
    private static final int COL_TRACK_FILL = 0xFFCCCCCC;

    private AnimPreviewRuntime runtime;
    private int x, y, w, h;
    /**
     * Eased fraction of the timeline shown in the bar, moved toward the real fraction on each
     * render.
     */
    private float displayProgress = 0.0F;

    private ButtonComponent playButton;
    private ButtonComponent pauseButton;
    private ButtonComponent resetButton;

    public AnimPreviewTimelineControl(final int x, final int y, final int w, final int h, final AnimPreviewRuntime runtime) {
        this.runtime = runtime;
        setBounds(x, y, w, h);
    }

    public void setRuntime(final AnimPreviewRuntime runtime) {
        this.runtime = runtime;
        // Reset so the bar for a new runtime starts empty instead of easing down from the old
        // runtime's progress.
        displayProgress = 0.0F;
    }

    public void setBounds(final int x, final int y, final int w, final int h) {
        this.x = x; this.y = y; this.w = w; this.h = h;
        layout();
    }

    /**
     * Creates new buttons on every call, so a bounds change also drops any pressed state the old
     * buttons held.
     */
    private void layout() {
        final int btnY = y + (h - BTN_H) / 2;
        playButton  = WidgetComponents.button("\u25b6", b -> runtime.play());
        pauseButton = WidgetComponents.button("||", b -> runtime.pause());
        resetButton = WidgetComponents.button("\u21ba", b -> runtime.replay());
        playButton.mount(x, btnY, BTN_W, BTN_H);
        // Play and pause get the same rectangle; only one of them is drawn at a time.
        pauseButton.mount(x, btnY, BTN_W, BTN_H);
        resetButton.mount(x + BTN_W + BTN_GAP, btnY, BTN_W, BTN_H);
    }

    public void render(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float delta) {
        final int total = runtime.timeline().totalDuration();
        // A total of zero gives 0 instead of dividing by zero.
        final float target = total > 0 ? (float) runtime.previewTick() / total : 0.0F;
        // Frame-rate independent easing: with delta 1 the factor is 1 - e^-0.5, about 0.39, so the
        // bar closes about 39% of the remaining gap.
        displayProgress = Mth.lerp(1.0F - (float) Math.exp(-SMOOTH * delta), displayProgress, target);

        (runtime.playing() ? pauseButton : playButton).extractRenderState(g, mouseX, mouseY, delta);
        resetButton.extractRenderState(g, mouseX, mouseY, delta);

        // The track starts after two button slots and two gaps, one slot for the shared toggle and
        // one for replay.
        final int trackX = x + BTN_W * 2 + BTN_GAP * 2;
        final int trackW = (x + w) - trackX;
        final int trackY = y + (h - TRACK_H) / 2;
        g.fill(trackX, trackY, trackX + trackW, trackY + TRACK_H, COL_TRACK_BG);
        // Example: a 200-pixel track at 0.5 progress fills 100 pixels; nothing is filled when the
        // rounded width is 0.
        final int fillW = Math.round(trackW * displayProgress);
        if (fillW > 0) g.fill(trackX, trackY, trackX + fillW, trackY + TRACK_H, COL_TRACK_FILL);
    }

    public boolean mouseClicked(final MouseButtonEvent event) {
        // Only the currently visible toggle button receives the click.
        final ButtonComponent toggle = runtime.playing() ? pauseButton : playButton;
        if (toggle.mouseClicked(event, false)) return true;
        return resetButton.mouseClicked(event, false);
    }

    public void mouseReleased(final MouseButtonEvent event) {
        // Every button gets the release, including the hidden toggle, so a press on a toggle that
        // swapped while held still gets its release.
        playButton.mouseReleased(event);
        pauseButton.mouseReleased(event);
        resetButton.mouseReleased(event);
    }
}
