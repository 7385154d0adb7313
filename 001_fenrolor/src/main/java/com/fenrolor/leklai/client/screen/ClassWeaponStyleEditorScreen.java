/*
 * Edits the class weapon presentation profiles held by ClassWeaponStyleLoader, with a live avatar
 * preview on the left 42% of the screen and tabbed controls on the right. The transform, settings
 * and animation controls write into mutable editor fields and then call applyToRegistry, which
 * snapshots the registry profile for undo before patching the registry with a profile rebuilt from
 * those fields. Selecting, undoing, redoing or reloading a style first rewrites the fields and
 * then calls init, which clears every widget and builds them again from the fields. The preview
 * plays a one-segment timeline for the draw or sheath animation. A post-process hook puts the
 * weapon in the right hand or at its mount point, depending on the preview tick and a transition
 * tick read from the animation's JSON.
 */
package com.fenrolor.leklai.client.screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.animprev.AnimPreviewRuntime;
import com.fenrolor.leklai.client.animprev.AnimPreviewSegment;
import com.fenrolor.leklai.client.animprev.AnimPreviewTimeline;
import com.fenrolor.leklai.client.animprev.AnimSceneDefinition;
import com.fenrolor.leklai.client.data.ClassWeaponMountPoint;
import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.data.ClassWeaponSwayPreset;
import com.fenrolor.leklai.client.data.ClassWeaponTransform;
import com.fenrolor.leklai.client.data.DissolveConfig;
import com.fenrolor.leklai.client.renderer.DissolveRenderer;
import com.fenrolor.leklai.client.renderer.state.ClassWeaponRenderData;
import com.fenrolor.leklai.client.resource.ClassWeaponStyleLoader;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewCameraController;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewSceneRenderer;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewTimelineControl;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewViewport;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.plan.AnimationSpec;
import com.fenrolor.plateau.client.v1.ui.screen.PlateauScreen;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.Overlays;
import com.fenrolor.plateau.client.v2.ui.WidgetComponents;
import com.fenrolor.plateau.client.v2.ui.container.PanelComponent;
import com.fenrolor.plateau.client.v2.ui.container.ScrollContainer;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;
import com.fenrolor.plateau.client.v2.ui.overlay.DialogComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SearchableDropdownComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SliderButtonComponent;
import com.fenrolor.plateau.client.v2.ui.widget.StringComponent;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * In-game editor for class weapon styles ({@link ClassWeaponPresentationProfile}).
 *
 * <p>Shows a live 3D preview of the selected style, with a drag/scroll camera
 * and an animation timeline.
 *
 * <p>Changes are applied to the in-memory registry immediately after every edit.
 * Use "Copy JSON" to copy the current profile to the clipboard as a JSON snippet.
 */
@Environment(EnvType.CLIENT)
public final class ClassWeaponStyleEditorScreen extends PlateauScreen {

    /**
     * Fallback preview length in ticks, used by buildRuntime when the animation is missing or
     * reports a length of zero or less.
     */
    private static final int   PREVIEW_DURATION = 100;
    /**
     * Gap in pixels around the preview viewport and the timeline bar inside the left pane.
     */
    private static final int   PREVIEW_MARGIN   = 4;
    /**
     * Fraction of the screen width given to the preview pane; the widget tree is mounted from this
     * x to the right edge, so at width 500 the split falls at x 210.
     */
    private static final float SPLIT            = 0.42f;
    /**
     * Cap on undo depth; once 50 snapshots are held, pushUndo drops the oldest from the tail
     * before pushing a new one.
     */
    private static final int   MAX_UNDO         = 50;

    // ── Immutable references ──────────────────────────────────────────────
    private final Screen parent;

    // ── 3D preview ────────────────────────────────────────────────────────
    private final AnimPreviewSceneRenderer  sceneRenderer  = new AnimPreviewSceneRenderer();
    /**
     * Receives click, drag, release and scroll events for the viewport and is advanced once per
     * rendered frame before the scene is drawn.
     */
    private final AnimPreviewCameraController cameraController = new AnimPreviewCameraController();
    /**
     * Scrubber bar under the viewport; it is built around the first runtime and must be handed
     * each replacement through setRuntime, as rebuildRuntime does.
     */
    private final AnimPreviewTimelineControl  timelineControl;
    /**
     * Replaced with a new instance whenever the previewed animation changes.
     */
    private       AnimPreviewRuntime          runtime;
    /**
     * Recomputed every frame in extractRenderState from the current screen size; the zero-size
     * initial value is only what input handlers see before the first frame.
     */
    private       AnimPreviewViewport         viewport     = new AnimPreviewViewport(0, 0, 0, 0);

    // ── Undo/redo ─────────────────────────────────────────────────────────
    private record EditorSnapshot(
            float[] translation, float[] rotation, float[] scale,
            ClassWeaponMountPoint mountPoint, ClassWeaponSwayPreset swayPreset,
            ItemDisplayContext displayContext, Identifier drawAnimation, Identifier sheathAnimation,
            String stanceCategory, boolean dissolveEnabled, float dissolveAnimDuration, float dissolveIdleTimeout
    ) {
        /**
         * Captures a registry profile in the editor's own units: translation is multiplied by 16,
         * so a stored 0.02 becomes 0.32. A missing stance category becomes an empty string and a
         * missing dissolve config becomes disabled with the default duration and timeout, matching
         * loadFromRegistry. Item tag and item bindings are not part of a snapshot.
         */
        static EditorSnapshot fromProfile(ClassWeaponPresentationProfile p) {
            var t = p.renderTransform();
            var dc = p.dissolveConfig();
            return new EditorSnapshot(
                    new float[]{t.translateX() * 16f, t.translateY() * 16f, t.translateZ() * 16f},
                    new float[]{t.pitch(), t.yaw(), t.roll()},
                    new float[]{t.scaleX(), t.scaleY(), t.scaleZ()},
                    p.mountPoint(), p.swayPreset(), p.itemDisplayContext(), p.drawAnimation(), p.sheathAnimation(),
                    p.stanceCategory() != null ? p.stanceCategory() : "",
                    dc != null, dc != null ? dc.animDuration() : DissolveConfig.DEFAULT.animDuration(),
                    dc != null ? dc.idleTimeout() : DissolveConfig.DEFAULT.idleTimeout());
        }

        /**
         * Copies values into the screen's existing arrays instead of replacing them, because the
         * slider and text callbacks built by buildAxisRow hold those same array references. It
         * only sets fields; the caller must write the registry and call init so the widgets show
         * the restored values.
         */
        void restore(ClassWeaponStyleEditorScreen s) {
            System.arraycopy(translation, 0, s.translation, 0, 3);
            System.arraycopy(rotation,    0, s.rotation,    0, 3);
            System.arraycopy(scale,       0, s.scale,       0, 3);
            s.mountPoint           = mountPoint;
            s.swayPreset           = swayPreset;
            s.displayContext       = displayContext;
            s.drawAnimation        = drawAnimation;
            s.sheathAnimation      = sheathAnimation;
            s.stanceCategory       = stanceCategory;
            s.dissolveEnabled      = dissolveEnabled;
            s.dissolveAnimDuration = dissolveAnimDuration;
            s.dissolveIdleTimeout  = dissolveIdleTimeout;
        }
    }

    /**
     * Both deques are used as stacks: push and pop work at the head, so the head holds the newest
     * snapshot and the tail the oldest.
     */
    private final Deque<EditorSnapshot> undoStack  = new ArrayDeque<>();
    private final Deque<EditorSnapshot> redoStack  = new ArrayDeque<>();

    // ── Style list state ──────────────────────────────────────────────────
    private final Set<Identifier>        newStyles = new HashSet<>();
    /**
     * Item ids bound to the selected style; refilled from the loader in loadFromRegistry and
     * edited in place by the Bindings tab.
     */
    private final List<Identifier>       bindingItems = new ArrayList<>();
    /**
     * Null until initComponents first picks a style; the registry write paths return early while
     * it is null.
     */
    private       @Nullable Identifier   selectedStyleId;

    // ── Mutable edit fields ───────────────────────────────────────────────
    private final float[] translation  = {0.32f, 5.44f, 3.68f};
    /**
     * Like translation above, rotation in degrees and scale are overwritten by loadFromRegistry
     * when a style is selected; all three arrays keep their identity for the screen's lifetime.
     */
    private final float[] rotation     = {4f, 180f, 8f};
    private final float[] scale        = {0.96f, 0.96f, 0.96f};

    /**
     * Editor copies of the profile fields; writeToRegistry packs them into a fresh profile after
     * each edit.
     */
    private ClassWeaponMountPoint mountPoint   = ClassWeaponMountPoint.BODY;
    private ClassWeaponSwayPreset swayPreset   = ClassWeaponSwayPreset.DEFAULT;
    private ItemDisplayContext    displayContext   = ItemDisplayContext.FIXED;
    private Identifier            drawAnimation    = ClassWeaponPresentationProfile.DEFAULT_DRAW_ANIMATION;
    private Identifier            sheathAnimation  = ClassWeaponPresentationProfile.DEFAULT_SHEATH_ANIMATION;
    /**
     * An empty string stands for no category; writeToRegistry turns a blank value into null.
     */
    private String stanceCategory     = "";
    /**
     * When false, writeToRegistry stores no dissolve config at all, and the duration and timeout
     * below only feed the widgets.
     */
    private boolean dissolveEnabled      = true;
    private float   dissolveAnimDuration = DissolveConfig.DEFAULT.animDuration();
    /**
     * A value of zero or less means no auto-fade; the idle slider stores -1 for that case.
     */
    private float   dissolveIdleTimeout  = DissolveConfig.DEFAULT.idleTimeout();

    // ── Preview ───────────────────────────────────────────────────────────
    private boolean previewingSheath = false;
    /**
     * Set while one of an axis row's paired widgets updates the other, so the resulting change
     * callback does not echo the value back.
     */
    private boolean syncing          = false;

    // ── Weapon preview ────────────────────────────────────────────────────
    private int transitionTick = -1;

    // ── Selections ────────────────────────────────────────────────────────
    private @Nullable List<Identifier> availableAnimations;
    /**
     * Sorted item id strings, built once per screen instance.
     */
    private @Nullable List<String>     itemIdCache;
    /**
     * Item ids followed by "#"-prefixed tag ids, listed by the preview item picker.
     */
    private @Nullable List<String>     itemPickerValues;

    // ── Item resolved for weapon preview (EMPTY = use the player's class weapon) ──
    private ItemStack resolvedPreviewItem = ItemStack.EMPTY;

    // ── Overlay ───────────────────────────────────────────────────────────
    private DialogComponent newStyleDialog;

    // ── Item tag binding ──────────────────────────────────────────────────
    private @Nullable TagKey<Item> bindingTag = null;

    // ─────────────────────────────────────────────────────────────────────

    public ClassWeaponStyleEditorScreen(Screen parent) {
        super(Component.literal("Class Weapon Style Editor"));
        this.parent   = parent;
        // A runtime must exist before timelineControl can be constructed, so one is built here for
        // the default draw animation; the first style load in initComponents replaces it through
        // rebuildRuntime.
        this.runtime  = buildRuntime(drawAnimation);
        this.timelineControl = new AnimPreviewTimelineControl(0, 0, 0, 0, runtime);
        // Registers the hook that injects the weapon into each avatar render state the scene
        // renderer prepares.
        setupWeaponPreview();
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Placeholder shown when there is no world to render the preview in
    // ─────────────────────────────────────────────────────────────────────

    private static void renderPreviewUnavailable(GuiGraphicsExtractor g, AnimPreviewViewport vp) {
        // Draws a gradient panel with an outline and two translated lines of text centred in the
        // viewport, six pixels above and below its centre.
        g.fillGradient(vp.x(), vp.y(), vp.right(), vp.bottom(), 0xFF111923, 0xFF080B10);
        g.outline(vp.x(), vp.y(), vp.width(), vp.height(), 0xFF30363D);
        g.centeredText(Minecraft.getInstance().font, Component.translatable("screen.leklai.unavailable"),
                vp.centerX(), vp.centerY() - 6, 0xFFE6EDF3);
        g.centeredText(Minecraft.getInstance().font, Component.translatable("screen.leklai.unavailable.key"),
                vp.centerX(), vp.centerY() + 6, 0xFF8B949E);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Runtime construction
    // ─────────────────────────────────────────────────────────────────────

    private static AnimPreviewRuntime buildRuntime(Identifier animationId) {
        // Starts from the fallback length; a known animation with positive length overrides it
        // with its rounded length, at least 1, so 23.6 becomes 24 and 0.3 becomes 1.
        int durationTicks = PREVIEW_DURATION;
        Animation anim = PlayerAnimResources.getAnimation(animationId);
        if (anim != null && anim.length() > 0f) {
            durationTicks = Math.max(1, Math.round(anim.length()));
        }
        // A single segment at tick 0 plays the animation across the whole timeline, and the scene
        // definition is built with its targets cleared.
        AnimPreviewTimeline timeline = new AnimPreviewTimeline(
                Leklai.id("weapon_style_preview"),
                durationTicks,
                List.of(new AnimPreviewSegment(0, AnimationSpec.of(animationId))),
                AnimSceneDefinition.builder().clearTargets().build());
        AnimPreviewRuntime r = new AnimPreviewRuntime(timeline);
        // Starts playback so the preview runs as soon as the runtime is installed.
        r.replay();
        return r;
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Helpers
    // ─────────────────────────────────────────────────────────────────────

    private static String fmt(float v) {
        // Whole finite values keep one decimal, so 180 gives "180.0"; anything else gets four, so
        // 0.96 gives "0.9600". Infinity is excluded because it equals its own floor.
        if (v == (float) Math.floor(v) && !Float.isInfinite(v))
            return String.format(Locale.ROOT, "%.1f", v);
        return String.format(Locale.ROOT, "%.4f", v);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Build UI
    // ─────────────────────────────────────────────────────────────────────

    @Override
    protected void initComponents() {
        // Every rebuild starts from an empty widget list; all state lives in fields, so callers
        // change fields first and then call init to refresh everything.
        clearWidgets();
        // The animation list is read from resources on the first build only and reused afterwards.
        if (availableAnimations == null) loadAvailableAnimations();

        var styles = ClassWeaponStyleLoader.INSTANCE.getAllStyleIds();
        // Picks the loader's first style when nothing is selected yet or the selected id is no
        // longer registered, falling back to DEFAULT_STYLE when no styles exist, and loads its
        // values into the fields before any widget is built from them.
        if (selectedStyleId == null || !styles.contains(selectedStyleId)) {
            selectedStyleId = styles.stream().findFirst().orElse(ClassWeaponStyleLoader.DEFAULT_STYLE);
            loadFromRegistry(selectedStyleId);
        }

        // Example: width 500 and height 300 put the split at x 210 and the timeline at x 4, y 268,
        // 202 wide and 20 tall.
        int splitX = (int) (width * SPLIT);
        timelineControl.setBounds(PREVIEW_MARGIN, height - 32, splitX - PREVIEW_MARGIN * 2, 20);

        var mainContent = Containers.vertical(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(8))
                .gap(6);

        // Horizontal split that starts with 0.30 of the width for the style list, bounded by 0.20
        // and 0.45.
        var body = Containers.<BaseComponent<?>>horizontalSplit(0.30f)
                .limits(0.20f, 0.45f)
                .sizing(Sizing.fill(), Sizing.fill());

        body.child(buildStyleList());
        body.child(buildEditorPanel());

        // Undo and Redo are enabled from the stack sizes at build time and the preview button's
        // label from previewingSheath, so these only change after the next init.
        var bottomBar = Containers.horizontal(Sizing.fill(), Sizing.fixed(24))
                .gap(4)
                .child(WidgetComponents.button("Copy JSON", btn -> copyJsonToClipboard())
                        .sizing(Sizing.fixed(80), Sizing.fixed(20)))
                .child(WidgetComponents.button("Reset", btn -> resetToRegistry())
                        .sizing(Sizing.fixed(60), Sizing.fixed(20)))
                .child(WidgetComponents.button("Undo", btn -> undo())
                        .enabled(!undoStack.isEmpty())
                        .sizing(Sizing.fixed(40), Sizing.fixed(20)))
                .child(WidgetComponents.button("Redo", btn -> redo())
                        .enabled(!redoStack.isEmpty())
                        .sizing(Sizing.fixed(40), Sizing.fixed(20)))
                .child(WidgetComponents.button(previewingSheath ? "Prev: Sheath" : "Prev: Draw", btn -> togglePreviewAnim())
                        .sizing(Sizing.fixed(90), Sizing.fixed(20)))
                .child(WidgetComponents.spacer(Sizing.fill(), Sizing.fixed(1)))
                .child(WidgetComponents.button("Close", btn -> onClose())
                        .sizing(Sizing.fixed(50), Sizing.fixed(20)));

        mainContent.child(body);
        mainContent.child(bottomBar);

        // The dialog is rebuilt with the rest of the tree and added to the stack after the main
        // content; the New Style button opens it through this field.
        newStyleDialog = buildNewStyleDialog();

        var root = Containers.stackFill();
        root.child(mainContent);
        root.child(newStyleDialog);
        // The widget tree occupies only the area right of the split; the left pane is drawn
        // directly in extractRenderState.
        root.mount(splitX, 0, width - splitX, height);
        addRenderableWidget(root);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Render / tick / input
    // ─────────────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Camera motion is advanced by the frame delta before the viewport is drawn.
        cameraController.update(delta);

        int splitX = (int) (width * SPLIT);
        // The viewport leaves 28 pixels below it for the timeline bar: with height 300 it spans y
        // 4 to 268, which is where the timeline placed by initComponents begins.
        viewport = new AnimPreviewViewport(PREVIEW_MARGIN, PREVIEW_MARGIN,
                splitX - PREVIEW_MARGIN * 2,
                height - PREVIEW_MARGIN * 2 - 28);

        // Widgets are drawn first; the divider, the preview and the timeline are drawn after them.
        super.extractRenderState(g, mouseX, mouseY, delta);

        g.fill(splitX, 0, splitX + 1, height, 0xFF30363D);

        // Without a loaded level there is nothing to render the avatar into, so the placeholder is
        // shown instead.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            renderPreviewUnavailable(g, viewport);
        } else if (viewport.isVisible()) {
            sceneRenderer.render(g, viewport, runtime, cameraController, delta);
        }
        timelineControl.render(g, mouseX, mouseY, delta);
    }

    @Override
    public void tick() {
        super.tick();
        // Advances the preview tick before the scene renderer reads it.
        runtime.tick();
        sceneRenderer.tick(runtime);
        // Loops the preview: once playback has stopped at or past the end of a timeline with
        // positive length, it starts again from the beginning.
        if (!runtime.playing() && runtime.timeline().totalDuration() > 0
                && runtime.previewTick() >= runtime.timeline().totalDuration()) {
            runtime.replay();
        }
    }

    @Override
    public boolean mouseClicked(@org.jspecify.annotations.NonNull MouseButtonEvent event, boolean doubleClick) {
        // The timeline bar gets first chance at a click. Inside the viewport the camera
        // controller's answer is returned directly, so clicks there never reach the widgets.
        if (timelineControl.mouseClicked(event)) return true;
        if (viewport.contains(event.x(), event.y())) {
            return cameraController.mouseClicked(event, viewport);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(@org.jspecify.annotations.NonNull MouseButtonEvent event, double dx, double dy) {
        // Drags are offered to the camera controller before the widgets regardless of pointer
        // position; the controller decides whether the drag is its own.
        if (cameraController.mouseDragged(event, dx, dy)) return true;
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(@org.jspecify.annotations.NonNull MouseButtonEvent event) {
        // The timeline is told about every release, even one the camera then consumes.
        timelineControl.mouseReleased(event);
        if (cameraController.mouseReleased(event)) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmount, double vAmount) {
        // Scrolling over the viewport goes to the camera first; if it declines, the widgets still
        // receive the event.
        if (viewport.contains(mouseX, mouseY)
                && cameraController.mouseScrolled(mouseX, mouseY, vAmount, viewport)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, hAmount, vAmount);
    }

    @Override
    public boolean keyPressed(@org.jspecify.annotations.NonNull KeyEvent event) {
        // Ctrl+Z undoes while Ctrl+Shift+Z and Ctrl+Y redo; the screen handles these before
        // passing the key on to its widgets.
        if (event.hasControlDown()) {
            if (event.key() == 90 /* Z */) {
                if (event.hasShiftDown()) redo(); else undo();
                return true;
            }
            if (event.key() == 89 /* Y */) { redo(); return true; }
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Closes the scene renderer when the screen is removed; registry edits made so far stay in
        // place.
        sceneRenderer.close();
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Left panel — style list
    // ─────────────────────────────────────────────────────────────────────

    private BaseComponent<?> buildStyleList() {
        var list = Containers.scrollable(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(4))
                .gap(2);

        // One button per registered style, in loader order. The label marks the selected style
        // with "> " and styles created on this screen with " *", giving for example "> spear_back
        // *".
        for (var id : ClassWeaponStyleLoader.INSTANCE.getAllStyleIds()) {
            boolean isSelected = id.equals(selectedStyleId);
            boolean isNew      = newStyles.contains(id);
            String label = (isSelected ? "> " : "  ") + id.getPath() + (isNew ? " *" : "");
            list.child(
                    WidgetComponents.button(label, btn -> selectStyle(id))
                            .sizing(Sizing.fill(), Sizing.fixed(16))
            );
        }

        return new PanelComponent("Styles")
                .child(
                        Containers.vertical(Sizing.fill(), Sizing.fill())
                                .gap(2)
                                .child(WidgetComponents.button("+ New Style", btn -> {
                                    // Opens the dialog built in initComponents; nothing happens
                                    // while that field is still null.
                                    if (newStyleDialog != null) newStyleDialog.open();
                                }).sizing(Sizing.fill(), Sizing.fixed(16)))
                                .child(list)
                )
                .sizing(Sizing.fill(), Sizing.fill());
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Right panel — tabbed property editor
    // ─────────────────────────────────────────────────────────────────────

    private BaseComponent<?> buildEditorPanel() {
        // Preview item picker: choosing an entry only changes the item shown in the preview and
        // never touches the registry.
        var itemPicker = new SearchableDropdownComponent<>(getItemPickerValues(), s -> s)
                .filterPredicate((entry, query) -> {
                    // An empty query lists nothing. A query starting with "#" searches only tag
                    // entries and any other query only item ids, case-insensitively; the "#" stays
                    // in the query, so "#minecraft:sw" matches "#minecraft:swords" while "#swords"
                    // does not.
                    if (query.isEmpty()) return false;
                    String lower = query.toLowerCase(Locale.ROOT);
                    if (query.startsWith("#")) {
                        return entry.startsWith("#") && entry.toLowerCase(Locale.ROOT).contains(lower);
                    }
                    return !entry.startsWith("#") && entry.toLowerCase(Locale.ROOT).contains(lower);
                })
                .onChanged(id -> resolvedPreviewItem = resolveItemQuery(id))
                .sizing(Sizing.fill(), Sizing.fixed(20));

        var itemPickerRow = Containers.horizontal(Sizing.fill(), Sizing.fixed(20))
                .gap(4)
                .child(WidgetComponents.label("Item:", 0xFFAAAAAA).sizing(Sizing.fixed(32), Sizing.fixed(20)))
                .child(itemPicker);

        return new PanelComponent("Editor")
                .child(
                        Containers.vertical(Sizing.fill(), Sizing.fill())
                                .gap(3)
                                .child(itemPickerRow)
                                .child(
                                        Containers.tabs()
                                                .tab("Transform", buildTransformTab())
                                                .tab("Settings",  buildSettingsTab())
                                                .tab("Animations", buildAnimationsTab())
                                                .tab("Bindings",   buildBindingsTab())
                                                .sizing(Sizing.fill(), Sizing.fill())
                                )
                )
                .sizing(Sizing.fill(), Sizing.fill());
    }

    // ─── Transform tab ───────────────────────────────────────────────────

    private BaseComponent<?> buildTransformTab() {
        // Translation sliders run from -16 to 16 model units, which is -1 to 1 once divided by 16;
        // rotation spans -180 to 180 degrees and scale 0.1 to 3.
        var col = Containers.scrollable(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(4))
                .gap(3)
                .child(WidgetComponents.label("Translation (model units, stored ÷16)", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(buildAxisRow("X", translation, 0, -16f, 16f))
                .child(buildAxisRow("Y", translation, 1, -16f, 16f))
                .child(buildAxisRow("Z", translation, 2, -16f, 16f))
                .child(WidgetComponents.separator().sizing(Sizing.fill(), Sizing.fixed(1)))
                .child(WidgetComponents.label("Rotation (degrees)", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(buildAxisRow("Pitch", rotation, 0, -180f, 180f))
                .child(buildAxisRow("Yaw",   rotation, 1, -180f, 180f))
                .child(buildAxisRow("Roll",  rotation, 2, -180f, 180f))
                .child(WidgetComponents.separator().sizing(Sizing.fill(), Sizing.fixed(1)))
                .child(WidgetComponents.label("Scale", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(buildAxisRow("X", scale, 0, 0.1f, 3f))
                .child(buildAxisRow("Y", scale, 1, 0.1f, 3f))
                .child(buildAxisRow("Z", scale, 2, 0.1f, 3f));
        return col;
    }

    /**
     * Builds a slider and a text field bound to arr[idx]; both write straight into the shared
     * array and then call applyToRegistry.
     */
    private FlowLayout buildAxisRow(String axisName, float[] arr, int idx, float min, float max) {
        // One-element holders let each widget's callback reach the other widget, which does not
        // exist yet when the first callback is created.
        final SliderButtonComponent[] sliderRef = {null};
        final StringComponent[] inputRef  = {null};

        var slider = WidgetComponents.slider(axisName, min, max, arr[idx])
                .onValueChange(v -> {
                    arr[idx] = (float) v;
                    if (!syncing && inputRef[0] != null) {
                        syncing = true;
                        inputRef[0].value(String.format(Locale.ROOT, "%.3f", v));
                        syncing = false;
                    }
                    // Each call pushes one undo snapshot and writes the registry.
                    applyToRegistry();
                })
                .sizing(Sizing.fill(), Sizing.fixed(20));
        sliderRef[0] = slider;

        // Shows the current value with three decimals, so 5.44 appears as "5.440".
        var input = WidgetComponents.string(String.format(Locale.ROOT, "%.3f", arr[idx]))
                .value(String.format(Locale.ROOT, "%.3f", arr[idx]))
                .maxLength(10)
                .onChanged(str -> {
                    // Ignores changes made by the slider mirroring its value above.
                    if (syncing) return;
                    try {
                        // Typed values are clamped to the slider range, so 20 on a translation
                        // axis becomes 16. Text that does not parse, such as a lone "-", leaves
                        // the array unchanged.
                        float parsed = Math.max(min, Math.min(max, Float.parseFloat(str)));
                        arr[idx] = parsed;
                        syncing = true;
                        // The slider is moved under the guard so that its callback, if it fires,
                        // does not rewrite the text being typed.
                        if (sliderRef[0] != null) sliderRef[0].value(parsed);
                        syncing = false;
                        applyToRegistry();
                    } catch (NumberFormatException ignored) {}
                })
                .sizing(Sizing.fixed(72), Sizing.fixed(20));
        inputRef[0] = input;

        return Containers.horizontal(Sizing.fill(), Sizing.fixed(20))
                .gap(4)
                .child(slider)
                .child(input);
    }

    // ─── Settings tab ────────────────────────────────────────────────────

    private BaseComponent<?> buildSettingsTab() {
        // The sway and mount dropdowns offer every enum constant; the display context dropdown
        // offers only these four.
        var swayValues = List.of(ClassWeaponSwayPreset.values());
        var mountValues = List.of(ClassWeaponMountPoint.values());
        var ctxValues   = List.of(
                ItemDisplayContext.FIXED,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);

        // Each control stores its value in the matching field and writes the registry through
        // applyToRegistry; the stance text is trimmed first, so " guard " is stored as "guard".
        // The idle slider shows a stored -1 as 0 and stores -1 whenever it is moved to 0, so the
        // no-fade value survives round trips.
        return Containers.vertical(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(6, 8))
                .gap(4)
                .child(WidgetComponents.label("Sway Preset", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.dropdown(swayValues, p -> Component.literal(p.name().toLowerCase(Locale.ROOT)))
                        .value(swayPreset)
                        .onChanged(p -> { swayPreset = p; applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.label("Mount Point", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.dropdown(mountValues, mp -> Component.literal(mp.name().toLowerCase(Locale.ROOT)))
                        .value(mountPoint)
                        .onChanged(mp -> { mountPoint = mp; applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.label("Stance Category  (idle anim = <class>/<category>/idle)", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.string(stanceCategory)
                        .maxLength(60)
                        .onChanged(s -> { stanceCategory = s.trim(); applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.label("Item Display Context", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.dropdown(ctxValues, ctx -> Component.literal(ctx.name().toLowerCase(Locale.ROOT)))
                        .value(displayContext)
                        .onChanged(ctx -> { displayContext = ctx; applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.separator().sizing(Sizing.fill(), Sizing.fixed(1)))
                .child(WidgetComponents.label("Dissolve Effect", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.checkbox("Enable dissolve animation", dissolveEnabled)
                        .onChanged(v -> { dissolveEnabled = v; applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.label("Fade Duration (seconds)", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.slider("Fade", 0.1, 5.0, dissolveAnimDuration)
                        .onValueChange(v -> { dissolveAnimDuration = (float) v; applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.label("Auto-fade after idle (seconds, 0 = never)", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(WidgetComponents.slider("Idle", 0.0, 30.0, Math.max(0f, dissolveIdleTimeout))
                        .onValueChange(v -> { dissolveIdleTimeout = v <= 0 ? -1f : (float) v; applyToRegistry(); })
                        .sizing(Sizing.fill(), Sizing.fixed(20)));
    }

    // ─── Animations tab ──────────────────────────────────────────────────

    private BaseComponent<?> buildAnimationsTab() {
        // Falls back to just the current draw and sheath ids when the resource list is missing or
        // empty, so both dropdowns can still show their values.
        var anims = (availableAnimations != null && !availableAnimations.isEmpty())
                ? availableAnimations
                : List.of(drawAnimation, sheathAnimation);

        return Containers.vertical(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(6, 8))
                .gap(4)
                .child(WidgetComponents.label("Draw Animation", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(new SearchableDropdownComponent<>(anims, Identifier::getPath)
                        .value(drawAnimation)
                        .onChanged(id -> {
                            // Only the animation being previewed needs a new runtime; changing the
                            // other one updates the field and the registry alone.
                            drawAnimation = id;
                            if (!previewingSheath) rebuildRuntime();
                            applyToRegistry();
                        })
                        .sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.label("Sheath Animation", 0xFFAAAAAA).sizing(Sizing.fill(), Sizing.content()))
                .child(new SearchableDropdownComponent<>(anims, Identifier::getPath)
                        .value(sheathAnimation)
                        .onChanged(id -> {
                            // Mirror of the draw case: the runtime is rebuilt only while the
                            // sheath preview is active.
                            sheathAnimation = id;
                            if (previewingSheath) rebuildRuntime();
                            applyToRegistry();
                        })
                        .sizing(Sizing.fill(), Sizing.fixed(20)));
    }

    // ─── Bindings tab ────────────────────────────────────────────────────

    private BaseComponent<?> buildBindingsTab() {
        // Shows the bound tag without a "#" prefix; the field accepts either form.
        String tagStr = bindingTag != null ? bindingTag.location().toString() : "";
        var tagInput = WidgetComponents.string(tagStr)
                .maxLength(120)
                .onChanged(s -> {
                    // Runs on every keystroke: blank text clears the tag, a leading "#" is
                    // dropped, and text that fails to parse also clears it, so "#c:swords" binds
                    // tag c:swords while "Bad Tag" unbinds. Bindings are written at once and
                    // bypass the undo stacks.
                    String trimmed = s.trim();
                    if (trimmed.isEmpty()) {
                        bindingTag = null;
                    } else {
                        String tagPath = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
                        try {
                            bindingTag = TagKey.create(Registries.ITEM, Identifier.parse(tagPath));
                        } catch (Exception ignored) {
                            bindingTag = null;
                        }
                    }
                    applyBindings();
                })
                .sizing(Sizing.fill(), Sizing.fixed(20));

        // Suggestions appear only after two characters and match item ids by case-insensitive
        // substring.
        var itemPickerDropdown = new SearchableDropdownComponent<>(getItemIdCache(), s -> s)
                .filterPredicate((itemId, query) -> {
                    if (query.length() < 2) return false;
                    return itemId.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
                })
                .onChanged(s -> {
                    try {
                        Identifier id = Identifier.parse(s);
                        // Duplicates are ignored; a new id is added, written to the loader and
                        // followed by init so the override list shows it.
                        if (!bindingItems.contains(id)) {
                            bindingItems.add(id);
                            applyBindings();
                            init();
                        }
                    } catch (Exception ignored) {}
                })
                .sizing(Sizing.fill(), Sizing.fixed(20));

        return Containers.vertical(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(6, 8))
                .gap(4)
                .child(WidgetComponents.label("Item Tag  (all matching items use this style)", 0xFFAAAAAA)
                        .sizing(Sizing.fill(), Sizing.content()))
                .child(tagInput)
                .child(WidgetComponents.separator().sizing(Sizing.fill(), Sizing.fixed(1)))
                .child(WidgetComponents.label("Per-item Overrides", 0xFFAAAAAA)
                        .sizing(Sizing.fill(), Sizing.content()))
                .child(buildBindingItemsList())
                .child(WidgetComponents.label("Add item:", 0xFFAAAAAA)
                        .sizing(Sizing.fill(), Sizing.content()))
                .child(itemPickerDropdown);
    }

    private ScrollContainer buildBindingItemsList() {
        var sc = Containers.scrollable(Sizing.fill(), Sizing.fixed(80))
                .padding(Insets.of(2))
                .gap(2);
        for (Identifier itemId : new ArrayList<>(bindingItems)) {
            sc.child(
                    Containers.horizontal(Sizing.fill(), Sizing.fixed(16))
                            .gap(4)
                            .child(WidgetComponents.label(itemId.toString(), 0xFFE6EDF3)
                                    .sizing(Sizing.fill(), Sizing.fixed(16)))
                            .child(WidgetComponents.button("×", btn -> {
                                        // Removes this row's id, writes the bindings and rebuilds
                                        // the screen so the row disappears.
                                        bindingItems.remove(itemId);
                                        applyBindings();
                                        init();
                                    })
                                    .sizing(Sizing.fixed(16), Sizing.fixed(16)))
            );
        }
        return sc;
    }

    private void applyBindings() {
        // Bindings are patched directly for the selected style and never pass through the undo
        // stacks.
        if (selectedStyleId == null) return;
        ClassWeaponStyleLoader.INSTANCE.patchBindings(selectedStyleId, bindingTag, bindingItems);
    }

    // ─── New style dialog ─────────────────────────────────────────────────

    private DialogComponent buildNewStyleDialog() {
        final StringComponent[] inputRef = {null};
        // The field starts with an example path; Create reads whatever it holds when pressed.
        var nameInput = WidgetComponents.string("leklai/my_style")
                .maxLength(80)
                .sizing(Sizing.fill(), Sizing.fixed(20));
        inputRef[0] = nameInput;

        return Overlays.dialog("New Style")
                .dialogWidth(300)
                .closeOnBackdrop(true)
                .content(
                        Containers.vertical(Sizing.fill(), Sizing.content())
                                .gap(6)
                                .child(WidgetComponents.label("Style path  (e.g.  leklai/spear_back)", 0xFFAAAAAA)
                                        .sizing(Sizing.fill(), Sizing.content()))
                                .child(nameInput)
                )
                .button("Create", d -> {
                    // The dialog closes after Create whether or not a style was made.
                    if (inputRef[0] != null) createStyle(inputRef[0].value());
                    d.close();
                })
                .button("Cancel", DialogComponent::close);
    }

    private void createStyle(String raw) {
        raw = raw.trim();
        // Blank names and ids that fail to parse are dropped without feedback. A name without ":"
        // gets the mod's namespace through Leklai.id, as with "spear_back"; one with a colon is
        // parsed as a full id.
        if (raw.isBlank()) return;
        Identifier newId;
        try {
            newId = raw.contains(":") ? Identifier.parse(raw) : Leklai.id(raw);
        } catch (Exception e) {
            return;
        }
        // Copy the current style's profile, or the default profile when none is selected
        var source = selectedStyleId != null
                ? ClassWeaponStyleLoader.INSTANCE.getProfile(selectedStyleId)
                : ClassWeaponStyleLoader.INSTANCE.getDefaultProfile();

        // The new profile copies every field of the source profile but carries the new id.
        ClassWeaponStyleLoader.INSTANCE.patchProfile(newId,
                new ClassWeaponPresentationProfile(newId,
                        source.mountPoint(), source.renderTransform(),
                        source.swayPreset(), source.itemDisplayContext(),
                        source.drawAnimation(), source.sheathAnimation(),
                        source.dissolveConfig(),
                        source.stanceCategory()));

        // Marked with " *" in the style list for the rest of this screen's life; selectStyle then
        // loads it and rebuilds the widgets.
        newStyles.add(newId);
        selectStyle(newId);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  State management
    // ─────────────────────────────────────────────────────────────────────

    private void selectStyle(Identifier id) {
        // Snapshots describe the previous style's profile, so both histories are emptied before
        // switching.
        undoStack.clear();
        redoStack.clear();
        loadFromRegistry(id);
        init();
    }

    private void resetToRegistry() {
        // Reloads the fields and bindings from the loader's current profile and rebuilds the
        // widgets; the undo and redo stacks are left as they are.
        if (selectedStyleId != null) {
            loadFromRegistry(selectedStyleId);
            init();
        }
    }

    private void applyToRegistry() {
        // The snapshot is taken before the write, while the registry still holds the state from
        // before this edit, so undo returns to it.
        pushUndo();
        writeToRegistry();
    }

    private void writeToRegistry() {
        if (selectedStyleId == null) return;
        // Editor translation is divided by 16, so 5.44 is stored as 0.34.
        var transform = new ClassWeaponTransform(
                translation[0] / 16f, translation[1] / 16f, translation[2] / 16f,
                rotation[0], rotation[1], rotation[2],
                scale[0], scale[1], scale[2]);
        // A disabled dissolve is stored as no config at all; below, a blank stance category is
        // stored as null.
        var dissolveConfig = dissolveEnabled
                ? new DissolveConfig(dissolveAnimDuration, dissolveIdleTimeout)
                : null;
        ClassWeaponStyleLoader.INSTANCE.patchProfile(selectedStyleId,
                new ClassWeaponPresentationProfile(selectedStyleId,
                        mountPoint, transform, swayPreset, displayContext,
                        drawAnimation, sheathAnimation, dissolveConfig,
                        stanceCategory.isBlank() ? null : stanceCategory));
    }

    // ─── Undo / redo ─────────────────────────────────────────────────────

    private void pushUndo() {
        // Snapshots the registry profile rather than the editor fields, which at this point
        // already hold the new value. Any new edit discards the redo history.
        if (selectedStyleId == null) return;
        var snap = EditorSnapshot.fromProfile(ClassWeaponStyleLoader.INSTANCE.getProfile(selectedStyleId));
        if (undoStack.size() >= MAX_UNDO) undoStack.pollLast();
        undoStack.push(snap);
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) return;
        // The current registry state goes onto the redo stack before the older snapshot is
        // restored into the fields, written back to the registry and shown by rebuilding the
        // widgets.
        var snap = undoStack.pop();
        if (selectedStyleId != null)
            redoStack.push(EditorSnapshot.fromProfile(ClassWeaponStyleLoader.INSTANCE.getProfile(selectedStyleId)));
        snap.restore(this);
        writeToRegistry();
        init();
    }

    private void redo() {
        if (redoStack.isEmpty()) return;
        // Mirror of undo: the current registry state goes onto the undo stack before the newer
        // snapshot is restored.
        var snap = redoStack.pop();
        if (selectedStyleId != null)
            undoStack.push(EditorSnapshot.fromProfile(ClassWeaponStyleLoader.INSTANCE.getProfile(selectedStyleId)));
        snap.restore(this);
        writeToRegistry();
        init();
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Clipboard / preview controls
    // ─────────────────────────────────────────────────────────────────────

    private void copyJsonToClipboard() {
        // Copies the JSON built from the editor fields to the system clipboard.
        Minecraft.getInstance().keyboardHandler.setClipboard(buildJson());
    }

    private void togglePreviewAnim() {
        // Switches between previewing the draw and the sheath animation, rebuilds the runtime for
        // it and rebuilds the widgets so the button label follows.
        previewingSheath = !previewingSheath;
        rebuildRuntime();
        init();
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Weapon preview
    // ─────────────────────────────────────────────────────────────────────

    private void setupWeaponPreview() {
        // Each avatar render state the scene renderer prepares is passed through
        // injectWeaponRenderData.
        sceneRenderer.setAvatarStatePostProcess(this::injectWeaponRenderData);
    }

    private void injectWeaponRenderData(net.minecraft.client.renderer.entity.state.AvatarRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        // Leaves the state untouched when there is no player or no weapon to show.
        if (mc.player == null) return;

        ItemStack weapon;
        // A picked preview item wins; otherwise the player's class weapon from its entity
        // component is used, and nothing is injected when the component is missing or holds no
        // item.
        if (!resolvedPreviewItem.isEmpty()) {
            weapon = resolvedPreviewItem;
        } else {
            var component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(mc.player);
            if (component == null) return;
            weapon = component.getWeapon();
            if (weapon.isEmpty()) return;
        }

        // Reads the live registry profile on each call, so edits show in the next frame without
        // rebuilding anything.
        ClassWeaponPresentationProfile profile = selectedStyleId != null
                ? ClassWeaponStyleLoader.INSTANCE.getProfile(selectedStyleId)
                : ClassWeaponStyleLoader.INSTANCE.getDefaultProfile();

        var resolver = mc.getItemModelResolver();
        int tick = runtime.previewTick();

        // Determine if weapon should be in hand at the current tick.
        // transitionTick comes from the animation JSON's "draw_weapon"/"sheath_weapon" timeline
        // instruction — the moment in the animation when the weapon appears/disappears in hand.
        // Without a transition, draw previews keep the weapon mounted and sheath previews keep it in hand.
        boolean weaponInHand;
        // Example with transitionTick 8: a draw preview shows the weapon mounted for ticks 0 to 7
        // and in hand from 8, while a sheath preview shows it in hand for ticks 0 to 7 and mounted
        // from 8. With -1 a draw preview stays mounted and a sheath preview stays in hand
        // throughout.
        if (previewingSheath) {
            // Sheath: in hand until transitionTick (sheath_weapon fires there)
            weaponInHand = transitionTick < 0 || tick < transitionTick;
        } else {
            // Draw: mounted until transitionTick (draw_weapon fires there)
            weaponInHand = transitionTick >= 0 && tick >= transitionTick;
        }

        if (weaponInHand) {
            // In hand the weapon is resolved with the third-person right-hand context, whatever
            // context the profile sets.
            resolver.updateForLiving(
                    state.rightHandItemState, weapon,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, mc.player);
            state.rightHandItemStack = weapon;
            // Force the holding pose so the right arm holds the injected item.
            state.rightArmPose = net.minecraft.client.model.HumanoidModel.ArmPose.ITEM;
        } else {
            // Mounted: a fresh item state resolved with the profile's display context is attached
            // as ClassWeaponRenderData together with the profile, and the dissolve idle timer for
            // this avatar id is reset on every call.
            ItemStackRenderState itemState = new ItemStackRenderState();
            resolver.updateForLiving(itemState, weapon, profile.itemDisplayContext(), mc.player);
            ClassWeaponRenderData.set(state, new ClassWeaponRenderData(itemState, profile, false, 0f));
            DissolveRenderer.resetIdleTimer(state.id);
        }
    }

    private ItemStack resolveItemQuery(String query) {
        // Null or blank input yields an empty stack, which makes the preview use the player's
        // class weapon again.
        if (query == null || query.isBlank()) return ItemStack.EMPTY;
        query = query.trim();

        // For "#" queries the first item found in the tag is shown; unknown tags, unknown items
        // and unparsable text all give an empty stack.
        if (query.startsWith("#")) {
            try {
                Identifier tagId = Identifier.parse(query.substring(1));
                TagKey<net.minecraft.world.item.Item> tag = TagKey.create(Registries.ITEM, tagId);
                return BuiltInRegistries.ITEM.get(tag)
                        .flatMap(set -> set.stream().findFirst())
                        .map(h -> new ItemStack(h.value()))
                        .orElse(ItemStack.EMPTY);
            } catch (Exception e) {
                return ItemStack.EMPTY;
            }
        } else {
            try {
                Identifier itemId = Identifier.parse(query);
                return BuiltInRegistries.ITEM.get(itemId)
                        .map(Holder.Reference::value)
                        .map(ItemStack::new)
                        .orElse(ItemStack.EMPTY);
            } catch (Exception e) {
                return ItemStack.EMPTY;
            }
        }
    }

    private void rebuildRuntime() {
        // Picks the animation that matches the current preview mode.
        Identifier animId = previewingSheath ? sheathAnimation : drawAnimation;
        runtime = buildRuntime(animId);
        // draw_weapon fires on draw animations; sheath_weapon fires on sheath animations
        transitionTick = readTransitionTickFromJson(animId, !previewingSheath);
        // The timeline bar keeps driving the old runtime unless it is handed the new one here.
        timelineControl.setRuntime(runtime);
    }

    /**
     * Parses combat_stance_styles.json in the animation's namespace to find
     * the earliest tick at which the given instruction ("draw_weapon" / "sheath_weapon")
     * appears in the animation's timeline.
     *
     * @return the tick at which the instruction fires, or -1 if not found
     */
    private int readTransitionTickFromJson(Identifier animId, boolean isDrawing) {
        // Looks in the animation's own namespace: id leklai:combat_stance/draw_sword_back reads
        // leklai:player_animations/combat_stance_styles.json and the entry under animations keyed
        // combat_stance/draw_sword_back.
        String instruction = isDrawing ? "draw_weapon" : "sheath_weapon";
        Identifier styleFile = Identifier.fromNamespaceAndPath(animId.getNamespace(),
                "player_animations/combat_stance_styles.json");
        var optRes = Minecraft.getInstance().getResourceManager().getResource(styleFile);
        // A missing file, animations object, animation entry or timeline each give -1.
        if (optRes.isEmpty()) return -1;
        try (var reader = optRes.get().openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (!root.has("animations")) return -1;
            JsonObject animations = root.getAsJsonObject("animations");

            // The key is the animation id's path
            String animKey = animId.getPath();
            if (!animations.has(animKey)) return -1;

            JsonObject anim = animations.getAsJsonObject(animKey);
            if (!anim.has("timeline")) return -1;
            JsonObject timeline = anim.getAsJsonObject("timeline");

            // Tracks the smallest matching time across all keys: keys "0.4" and "1.2" both holding
            // draw_weapon give 0.4, which the return below turns into 8 ticks. Negative times
            // clamp to 0.
            float earliest = Float.POSITIVE_INFINITY;
            // Each timeline key is a time and each value a ";"-separated instruction list, matched
            // case-insensitively after trimming. After a match the inner loop stops, and keys that
            // are not numbers are skipped.
            for (String timeStr : timeline.keySet()) {
                String value = timeline.get(timeStr).getAsString();
                for (String part : value.split(";")) {
                    if (instruction.equalsIgnoreCase(part.trim())) {
                        try {
                            float t = Float.parseFloat(timeStr);
                            earliest = Math.min(earliest, t);
                            break;
                        } catch (NumberFormatException ignored) {
                            break;
                        }
                    }
                }
            }
            // Timeline keys are in seconds; convert to ticks
            return Float.isFinite(earliest) ? Math.max(0, Math.round(earliest * 20)) : -1;
        } catch (Exception e) {
            // Malformed JSON, or a timeline value that is not a string, lands here and counts as
            // no transition.
            Leklai.LOGGER.warn("[StyleEditor] Failed to read transition tick from {}: {}", styleFile, e.getMessage());
            return -1;
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Data loading helpers
    // ─────────────────────────────────────────────────────────────────────

    private void loadFromRegistry(Identifier styleId) {
        // The id is recorded first; every later registry write targets it.
        selectedStyleId   = styleId;
        // Copies the profile into the editor fields in editor units, as EditorSnapshot.fromProfile
        // does, then loads the bindings and rebuilds the runtime. Widgets are not rebuilt here;
        // callers follow with init or are already inside initComponents.
        var p             = ClassWeaponStyleLoader.INSTANCE.getProfile(styleId);
        mountPoint        = p.mountPoint();
        swayPreset        = p.swayPreset();
        displayContext    = p.itemDisplayContext();
        drawAnimation     = p.drawAnimation();
        sheathAnimation   = p.sheathAnimation();
        stanceCategory    = p.stanceCategory() != null ? p.stanceCategory() : "";

        ClassWeaponTransform t = p.renderTransform();
        // Stored translation is multiplied by 16 for the sliders, so 0.34 becomes 5.44.
        translation[0] = t.translateX() * 16f;
        translation[1] = t.translateY() * 16f;
        translation[2] = t.translateZ() * 16f;
        rotation[0]    = t.pitch();
        rotation[1]    = t.yaw();
        rotation[2]    = t.roll();
        scale[0]       = t.scaleX();
        scale[1]       = t.scaleY();
        scale[2]       = t.scaleZ();

        var dc                = p.dissolveConfig();
        // A missing dissolve config shows as disabled with the default duration and timeout.
        dissolveEnabled       = dc != null;
        dissolveAnimDuration  = dc != null ? dc.animDuration() : DissolveConfig.DEFAULT.animDuration();
        dissolveIdleTimeout   = dc != null ? dc.idleTimeout()  : DissolveConfig.DEFAULT.idleTimeout();

        bindingTag = ClassWeaponStyleLoader.INSTANCE.getTagForStyle(styleId);
        // Cleared and refilled in place, since bindingItems is final and used by the Bindings
        // tab's callbacks.
        bindingItems.clear();
        bindingItems.addAll(ClassWeaponStyleLoader.INSTANCE.getItemsForStyle(styleId));

        // The loaded style may use different animations, so the runtime and transition tick are
        // rebuilt.
        rebuildRuntime();
    }

    private void loadAvailableAnimations() {
        var anims = new ArrayList<Identifier>();
        // Only the mod's own namespace is read; each key under animations becomes an id in that
        // namespace.
        var animFile = Leklai.id("player_animations/combat_stance_styles.json");
        Minecraft.getInstance().getResourceManager().getResource(animFile)
                .ifPresentOrElse(res -> {
                    try (var reader = res.openAsReader()) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        if (root.has("animations")) {
                            for (String key : root.getAsJsonObject("animations").keySet()) {
                                anims.add(Leklai.id(key));
                            }
                        }
                    } catch (Exception e) {
                        // A read or parse failure keeps whatever keys were added so far; an empty
                        // result makes the Animations tab fall back to the current draw and sheath
                        // ids.
                        Leklai.LOGGER.warn("[StyleEditor] Failed to read combat_stance_styles.json: {}", e.getMessage());
                    }
                }, () -> {
                    // Used only when the resource file does not exist.
                    anims.add(Leklai.id("combat_stance/draw_sword_back"));
                    anims.add(Leklai.id("combat_stance/sheath_sword_back"));
                    anims.add(Leklai.id("combat_stance/draw_spear_back"));
                    anims.add(Leklai.id("combat_stance/sheath_spear_back"));
                });
        // Stored even when empty, so initComponents does not read the file again.
        availableAnimations = anims;
    }

    private List<String> getItemIdCache() {
        if (itemIdCache == null) {
            // Built once per screen instance and shared by the Bindings picker and the preview
            // picker list.
            itemIdCache = BuiltInRegistries.ITEM.keySet().stream()
                    .map(Identifier::toString)
                    .sorted()
                    .collect(java.util.stream.Collectors.toList());
        }
        return itemIdCache;
    }

    private List<String> getItemPickerValues() {
        if (itemPickerValues == null) {
            // Item ids come first, then every item tag as "#namespace:path", each group sorted on
            // its own.
            var combined = new ArrayList<>(getItemIdCache());
            BuiltInRegistries.ITEM.getTags()
                    .map(hs -> "#" + hs.key().location())
                    .sorted()
                    .forEach(combined::add);
            itemPickerValues = combined;
        }
        return itemPickerValues;
    }

    // ─────────────────────────────────────────────────────────────────────
    //  JSON export
    // ─────────────────────────────────────────────────────────────────────

    private String buildJson() {
        // Writes the JSON by hand from the editor fields, not from the registry. Optional keys
        // appear only when set, and transform is always written, so every earlier line can end
        // with a comma.
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"mount_point\": \"").append(mountPoint.name().toLowerCase(Locale.ROOT)).append("\",\n");
        sb.append("  \"sway_preset\": \"").append(swayPreset.name().toLowerCase(Locale.ROOT)).append("\",\n");
        sb.append("  \"item_display_context\": \"").append(displayContext.name().toLowerCase(Locale.ROOT)).append("\",\n");
        sb.append("  \"draw_animation\": \"").append(drawAnimation).append("\",\n");
        sb.append("  \"sheath_animation\": \"").append(sheathAnimation).append("\",\n");
        if (!stanceCategory.isBlank())
            sb.append("  \"stance_category\": \"").append(stanceCategory).append("\",\n");
        if (bindingTag != null)
            sb.append("  \"item_tag\": \"").append(bindingTag.location()).append("\",\n");
        // Items are written as one JSON array of quoted ids on a single line.
        if (!bindingItems.isEmpty()) {
            sb.append("  \"items\": [");
            sb.append(bindingItems.stream()
                    .map(id -> "\"" + id + "\"")
                    .collect(java.util.stream.Collectors.joining(", ")));
            sb.append("],\n");
        }
        sb.append("  \"transform\": {\n");
        // With the default fields this writes "rotation": [4.0, 180.0, 8.0].
        sb.append("    \"rotation\": [").append(fmt(rotation[0])).append(", ").append(fmt(rotation[1])).append(", ").append(fmt(rotation[2])).append("],\n");
        // Translation is exported in the editor's model units, the values the sliders show, not
        // the divided values written to the registry.
        sb.append("    \"translation\": [").append(fmt(translation[0])).append(", ").append(fmt(translation[1])).append(", ").append(fmt(translation[2])).append("],\n");
        sb.append("    \"scale\": [").append(fmt(scale[0])).append(", ").append(fmt(scale[1])).append(", ").append(fmt(scale[2])).append("]\n");
        sb.append("  }");
        // The dissolve block is written only when enabled, opening with the comma that follows
        // transform.
        if (dissolveEnabled) {
            sb.append(",\n  \"dissolve\": {\n");
            sb.append("    \"anim_duration\": ").append(fmt(dissolveAnimDuration)).append(",\n");
            // A timeout of zero or less is exported as -1.0.
            sb.append("    \"idle_timeout\": ").append(fmt(dissolveIdleTimeout <= 0 ? -1f : dissolveIdleTimeout)).append("\n");
            sb.append("  }");
        }
        sb.append("\n}");
        return sb.toString();
    }

    // ─────────────────────────────────────────────────────────────────────

    @Override public void onClose() {
        // Returns to the screen that opened the editor.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override public boolean isPauseScreen() {
        // The game is not paused while the editor is open.
        return false;
    }
}
