/*
 * Full-screen preview that steps through the sit animation styles and plays each one in a 3D
 * viewport. It can play sit only, stand only, or sit followed by stand, and writes the selection
 * back into the YACL option. The constructor stores the option's pending value so that Cancel and
 * closing can restore it, while each navigation step sets the option at once. Every style or mode
 * change builds a new runtime, hands it to the shared timeline control and re-runs init so the
 * bottom bar's labels refresh. Ticks restart a finished preview so it loops, and each frame
 * recomputes the viewport above the bar. Clicks go first to the timeline, then to the camera
 * inside the viewport, then to the base screen.
 */
package com.fenrolor.leklai.client.compat.yetconfig;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.animprev.AnimPreviewRuntime;
import com.fenrolor.leklai.client.animprev.AnimPreviewSegment;
import com.fenrolor.leklai.client.animprev.AnimPreviewTimeline;
import com.fenrolor.leklai.client.animprev.AnimSceneDefinition;
import com.fenrolor.leklai.client.event.animation.SitAnimationStyles;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewCameraController;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewSceneRenderer;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewTimelineControl;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewViewport;
import com.fenrolor.leklai.feature.skill.plan.AnimationSpec;
import com.fenrolor.plateau.client.v1.ui.screen.PlateauScreen;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.WidgetComponents;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;

import dev.isxander.yacl3.api.Option;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public final class SitAnimPreviewScreen extends PlateauScreen {
    /**
     * Height of the bottom control bar; the viewport fills the space above it.
     */
    private static final int BAR_H = 68;
    private static final int BTN_H = 20;
    private static final int NAV_BTN_W = 28;
    private static final int CONFIRM_BTN_W = 70;
    private static final int BTN_MARGIN = 8;
    private static final int VIEWPORT_MARGIN = 4;
    private static final int ROW_PAD = 6;
    private static final int ROW_GAP = 8;
    private static final int TIMELINE_H = 20;
    private static final int TIMELINE_MARGIN = 8;
    private static final int MODE_BTN_W = 74;
    /**
     * Length of one timeline segment. BOTH mode starts the stand segment at this offset and
     * doubles the total.
     */
    private static final int SEGMENT_DURATION = 80;

    private final Option<String> option;
    private final Screen parent;
    /**
     * Pending value when the screen opened, restored by cancel.
     */
    private final String originalStyle;
    private final List<String> styles;

    private final AnimPreviewSceneRenderer sceneRenderer = new AnimPreviewSceneRenderer();
    private final AnimPreviewCameraController cameraController = new AnimPreviewCameraController();
    private final AnimPreviewTimelineControl timeline;

    /**
     * Index into styles, kept in range by floorMod in navigate.
     */
    private int selectedIndex;
    private PreviewMode previewMode = PreviewMode.BOTH;
    private AnimPreviewRuntime runtime;
    /**
     * Starts empty and is replaced every frame. Mouse handlers test against the viewport from the
     * last rendered frame.
     */
    private AnimPreviewViewport viewport = new AnimPreviewViewport(0, 0, 0, 0);

    public SitAnimPreviewScreen(Option<String> option, Screen parent) {
        super(Component.translatable("screen.leklai.sit_anim_preview"));
        this.option = option;
        this.parent = parent;
        this.originalStyle = option.pendingValue();
        this.styles = SitAnimationStyles.ids();
        int idx = styles.indexOf(option.pendingValue());
        // If the pending value is not among the styles, indexOf returns -1 and the selection falls
        // back to the first style.
        this.selectedIndex = Math.max(idx, 0);
        // The runtime must exist before the timeline control is created, because the control
        // receives it in its constructor.
        this.runtime = buildRuntime(currentStyle(), previewMode);
        this.timeline = new AnimPreviewTimelineControl(0, 0, 0, 0, runtime);
    }

    private static void renderUnavailable(GuiGraphicsExtractor graphics, AnimPreviewViewport viewport) {
        graphics.centeredText(Minecraft.getInstance().font,
                Component.translatable("screen.leklai.unavailable"),
                viewport.centerX(), viewport.centerY() - 6, 0xFFE6EDF3);
        graphics.centeredText(Minecraft.getInstance().font,
                Component.translatable("screen.leklai.unavailable.key"),
                viewport.centerX(), viewport.centerY() + 6, 0xFF8B949E);
    }

    /**
     * Derives the "sit" and "stand" animation ids from the style and lays them out as timeline
     * segments. SIT and STAND each get a single segment at 0. BOTH plays sit at 0 and stand from
     * 80, with the extra arguments given to AnimationSpec.of. The scene is built with its targets
     * cleared. replay() is called on the new runtime before it is returned, the same call tick
     * uses to restart a finished preview.
     */
    private static AnimPreviewRuntime buildRuntime(String styleId, PreviewMode mode) {
        Identifier sitId = styleToAnimId(styleId, "sit");
        Identifier standId = styleToAnimId(styleId, "stand");
        List<AnimPreviewSegment> segments;
        int totalDuration;
        segments = switch (mode) {
            case SIT -> List.of(new AnimPreviewSegment(0, AnimationSpec.of(sitId)));
            case BOTH -> List.of(
                    new AnimPreviewSegment(0, AnimationSpec.of(sitId)),
                    new AnimPreviewSegment(SEGMENT_DURATION, AnimationSpec.of(standId, 1.0f, 8)));
            case STAND -> List.of(new AnimPreviewSegment(0, AnimationSpec.of(standId)));
        };
        // For example, BOTH gives 80 * 2 = 160, and either single mode gives 80.
        totalDuration = mode == PreviewMode.BOTH ? SEGMENT_DURATION * 2 : SEGMENT_DURATION;
        AnimPreviewTimeline previewTimeline = new AnimPreviewTimeline(
                Leklai.id("sit_preview"), totalDuration, segments,
                AnimSceneDefinition.builder().clearTargets().build()
        );
        AnimPreviewRuntime previewRuntime = new AnimPreviewRuntime(previewTimeline);
        previewRuntime.replay();
        return previewRuntime;
    }

    /**
     * Only the first colon splits the id. "abc:relaxed" with suffix "sit" becomes namespace abc,
     * path "relaxed/sit". "relaxed" without a colon becomes Leklai.id("relaxed/sit").
     */
    private static Identifier styleToAnimId(String styleId, String suffix) {
        int colon = styleId.indexOf(':');
        if (colon >= 0) {
            return Identifier.fromNamespaceAndPath(styleId.substring(0, colon),
                    styleId.substring(colon + 1) + "/" + suffix);
        }
        return Leklai.id(styleId + "/" + suffix);
    }

    private String currentStyle() {
        // With no registered styles, the original value still supplies the label and the animation
        // ids.
        return styles.isEmpty() ? originalStyle : styles.get(selectedIndex);
    }

    @Override
    protected void initComponents() {
        // init runs again after every navigate and toggleMode, so old widgets are cleared first to
        // avoid duplicates.
        clearWidgets();

        int barY = this.height - BAR_H;

        // Timeline strip below the button row
        int timelineY = barY + ROW_PAD + BTN_H + 8;
        // The strip starts 6 + 20 + 8 = 34 px into the 68 px bar, spanning the width minus 8 px on
        // each side.
        timeline.setBounds(TIMELINE_MARGIN, timelineY, this.width - TIMELINE_MARGIN * 2, TIMELINE_H);

        // The counter is 1-based, so index 2 of 5 styles shows "3 / 5".
        String counter = styles.isEmpty() ? "0 / 0" : (selectedIndex + 1) + " / " + styles.size();

        FlowLayout labelArea = Containers.vertical(Sizing.fill(), Sizing.fixed(BTN_H))
                .<FlowLayout>child(WidgetComponents.label(currentStyle()).centered(true)
                        .sizing(Sizing.fill(), Sizing.content()))
                .<FlowLayout>child(WidgetComponents.label(counter, 0xFF8B949E).centered(true)
                        .sizing(Sizing.fill(), Sizing.content()));
        labelArea.crossAlign(FlowLayout.Align.CENTER);

        FlowLayout buttonRow = Containers.horizontal(Sizing.fill(), Sizing.fixed(BTN_H))
                .<FlowLayout>padding(Insets.of(0, BTN_MARGIN))
                .<FlowLayout>gap(ROW_GAP)
                .<FlowLayout>child(WidgetComponents.button("◀", b -> navigate(-1))
                        .sizing(Sizing.fixed(NAV_BTN_W), Sizing.fixed(BTN_H)))
                .<FlowLayout>child(WidgetComponents.button("▶", b -> navigate(1))
                        .sizing(Sizing.fixed(NAV_BTN_W), Sizing.fixed(BTN_H)))
                .<FlowLayout>child(WidgetComponents.button(previewMode.label, b -> toggleMode())
                        .sizing(Sizing.fixed(MODE_BTN_W), Sizing.fixed(BTN_H)))
                .<FlowLayout>child(labelArea)
                .<FlowLayout>child(WidgetComponents.button("Cancel", b -> cancel())
                        .sizing(Sizing.fixed(CONFIRM_BTN_W), Sizing.fixed(BTN_H)))
                .<FlowLayout>child(WidgetComponents.button("Done", b -> confirm())
                        .sizing(Sizing.fixed(CONFIRM_BTN_W), Sizing.fixed(BTN_H)));

        FlowLayout bottomBar = Containers.vertical(Sizing.fill(), Sizing.fill())
                .<FlowLayout>padding(Insets.of(ROW_PAD, 0, 0, 0))
                .child(buttonRow);

        // The bar is mounted across the full width at the bottom, BAR_H high.
        bottomBar.mount(0, barY, this.width, BAR_H);
        addRenderableWidget(bottomBar);
    }

    @Override
    public void tick() {
        // A stopped runtime at or past the end of a non-empty timeline is replayed, so the preview
        // loops. A zero-length timeline is never restarted.
        if (!runtime.playing()) {
            if (runtime.timeline().totalDuration() > 0 && runtime.previewTick() >= runtime.timeline().totalDuration()) {
                runtime.replay();
            }
        }
        // The runtime advances before the scene renderer reads it in the same tick.
        runtime.tick();
        sceneRenderer.tick(runtime);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The camera is updated once per frame with the partial-tick delta.
        cameraController.update(delta);

        int barY = this.height - BAR_H;
        int vpW = this.width - VIEWPORT_MARGIN * 2;
        int vpH = barY - VIEWPORT_MARGIN * 2;
        // The viewport is inset 4 px above the bar. For example, a 400×300 screen puts the bar at
        // y 232 and gives a 392×224 viewport at (4, 4).
        viewport = new AnimPreviewViewport(VIEWPORT_MARGIN, VIEWPORT_MARGIN, vpW, vpH);

        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // Filled after the base render, so this dark background covers the whole area above the
        // bar.
        graphics.fill(0, 0, this.width, barY, 0xFF0D1117);

        ClientLevel clientLevel = Minecraft.getInstance().level;
        // With no world loaded, only the unavailable message is drawn, in place of the scene.
        if (clientLevel == null) {
            renderUnavailable(graphics, viewport);
        } else if (viewport.isVisible()) {
            graphics.fillGradient(viewport.x(), viewport.y(), viewport.right(), viewport.bottom(), 0xFF111923, 0xFF080B10);
            graphics.outline(viewport.x(), viewport.y(), viewport.width(), viewport.height(), 0xFF30363D);
            sceneRenderer.render(graphics, viewport, runtime, cameraController, delta);
        }

        // Timeline strip drawn on top of the 3D area
        timeline.render(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
        // The timeline gets the first chance at a click. A click inside the viewport then returns
        // the camera's result, even when false, so the base screen's widgets only see clicks
        // outside the viewport.
        if (timeline.mouseClicked(event)) return true;
        if (viewport.contains(event.x(), event.y())) {
            return cameraController.mouseClicked(event, viewport);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(@NonNull MouseButtonEvent event, double dragX, double dragY) {
        // Drag events go to the camera regardless of pointer position, so a drag that leaves the
        // viewport keeps steering it.
        if (cameraController.mouseDragged(event, dragX, dragY)) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(@NonNull MouseButtonEvent event) {
        // The timeline is always told about the release and its result is ignored, so its drag
        // state ends even when the camera consumes the event.
        timeline.mouseReleased(event);
        if (cameraController.mouseReleased(event)) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling reaches the camera only inside the viewport; elsewhere it goes to the base
        // screen.
        if (viewport.contains(mouseX, mouseY) && cameraController.mouseScrolled(mouseX, mouseY, verticalAmount, viewport)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void removed() {
        // Releases the scene renderer's resources once the screen is replaced.
        sceneRenderer.close();
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, behaves like Cancel and restores the original style.
        cancel();
    }

    private void navigate(int delta) {
        if (styles.isEmpty()) return;
        // floorMod wraps in both directions. With 5 styles, index 0 and delta -1 give 4, and index
        // 4 and delta 1 give 0.
        selectedIndex = Math.floorMod(selectedIndex + delta, styles.size());
        String style = styles.get(selectedIndex);
        // The option is updated on every step, so the browsed style is already pending before Done
        // is pressed. cancel reverts it.
        option.requestSet(style);
        runtime = buildRuntime(style, previewMode);
        timeline.setRuntime(runtime);
        init();
    }

    private void toggleMode() {
        previewMode = previewMode.next();
        runtime = buildRuntime(currentStyle(), previewMode);
        timeline.setRuntime(runtime);
        init();
    }

    private void confirm() {
        if (!styles.isEmpty()) {
            // With no styles, the option keeps whatever value it already has.
            option.requestSet(styles.get(selectedIndex));
        }
        Minecraft.getInstance().setScreen(parent);
    }

    private void cancel() {
        // Any value set while navigating is replaced by the value captured at construction.
        option.requestSet(originalStyle);
        Minecraft.getInstance().setScreen(parent);
    }

    private enum PreviewMode {
        SIT("Sit only"),
        BOTH("Sit → Stand"),
        STAND("Stand only");

        final String label;
        PreviewMode(String label) { this.label = label; }

        PreviewMode next() {
            PreviewMode[] values = values();
            // Cycles SIT → BOTH → STAND → SIT. The screen starts in BOTH, so the first toggle
            // switches to STAND.
            return values[(ordinal() + 1) % values.length];
        }
    }
}
