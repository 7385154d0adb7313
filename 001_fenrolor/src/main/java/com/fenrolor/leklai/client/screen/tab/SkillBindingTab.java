/*
 * Builds a client screen tab where the player assigns learned skills to nine quick-bind slots,
 * either by selecting a skill and then clicking a slot or by dragging between widgets. When the
 * tab is built, one BindingState is loaded from the player's class component and shared by
 * reference with every widget. Each bind or unbind edits its slot array at once and is reported
 * through SkillBindPayloadC2S, so all views read the same live data when they draw next. Screen
 * width decides between a wide and a narrow layout; both pair a detachable slot panel with a
 * searchable learned-skill grid above a key-hint status bar. Drawing, tooltip and bindability
 * helpers live in a shared abstract base class.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.screen.component.widget.LeklaiSearchableScroll;
import com.fenrolor.leklai.client.util.InputKeyAtlas;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.plateau.client.v1.ui.core.UISounds;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.Panels;
import com.fenrolor.plateau.client.v2.ui.container.PanelComponent;
import com.fenrolor.plateau.client.v2.ui.container.ScrollContainer;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.interaction.DragDrop;
import com.fenrolor.plateau.client.v2.ui.interaction.DragPayload;
import com.fenrolor.plateau.client.v2.ui.interaction.DragSlot;
import com.fenrolor.plateau.client.v2.ui.interaction.DragSource;
import com.fenrolor.plateau.client.v2.ui.interaction.DropTarget;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;
import com.fenrolor.plateau.client.v2.ui.overlay.DetachablePanel;
import com.fenrolor.plateau.client.v2.ui.overlay.WindowLayer;
import com.fenrolor.plateau.client.v2.ui.screen.Tab2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

public class SkillBindingTab extends Tab2 {
    /**
     * Screen width in pixels below which the narrow layout is used. For example, a 480-wide screen
     * gets the two-column slot strip preview, while 640 gets the full slot list inline.
     */
    private static final int NARROW_THRESHOLD = 520;

    public SkillBindingTab(Identifier id) {
        super(id, Component.literal("Bindings"), Leklai.id("overlay/binding"));
    }

    /**
     * Creates one 42-pixel row per slot index 0 to 8, matching the nine entries of
     * BindingState.boundSkills. Every row shares the same state, so a change made in one row shows
     * in every other view.
     */
    private static ScrollContainer slotList(BindingState state) {
        var slots = Containers.scrollable(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(4))
                .gap(2);
        for (int i = 0; i < 9; i++) slots.child(new SlotRowComponent(state, i).sizing(Sizing.fill(), Sizing.fixed(42)));
        return slots;
    }

    /**
     * Compact preview for the narrow layout: a single strip component laying the nine slots out in
     * two columns, sized to its content so the scroll container can scroll it.
     */
    private static ScrollContainer slotStrip(BindingState state) {
        return Containers.scrollable(Sizing.fill(), Sizing.fill())
                .padding(Insets.of(2, 0))
                .child(new SlotStripComponent(state, 2).sizing(Sizing.fill(), Sizing.content()));
    }

    @Override
    protected BaseComponent<?> build(TabContext ctx) {
        // Without a player, there is no class component to load, so an empty container is shown
        // instead of the binding UI.
        if (minecraft.player == null) return Containers.verticalFill();
        // Each build makes a fresh state, so the screen shows the player's current bindings every
        // time it is rebuilt. The slot views, the skill grid and the status bar all hold this one
        // instance.
        BindingState state = new BindingState();

        BaseComponent<?> main = ctx.screenWidth() < NARROW_THRESHOLD
                ? narrowLayout(state)
                : wideLayout(state);
        return new WindowLayer()
                .content(Containers.verticalFill()
                        .padding(Insets.of(10, 20, 20, 20))
                        .gap(4)
                        .child(main)
                        .child(new BindingStatusBar(state).sizing(Sizing.fill(), Sizing.fixed(18))));
    }

    /**
     * Wide layout splits the width 2:5 between the slot list and the learned-skill panel, using
     * fill weights.
     */
    private BaseComponent<?> wideLayout(BindingState state) {
        return Containers.horizontalFill()
                .gap(4)
                .child(Panels.detachable("Binding Slots")
                        .content(slotList(state))
                        .windowSize(320, 340)
                        .openTrigger(DetachablePanel.WindowOpenTrigger.ICON_ONLY)
                        .sizing(Sizing.fill(2), Sizing.fill()))
                .child(new PanelComponent("Learned Skills")
                        .bodyPadding(Insets.of(6, 10))
                        .child(new LearnedSkillsComponent(state)
                                .sizing(Sizing.fill(), Sizing.fill()))
                        .sizing(Sizing.fill(5), Sizing.fill()));
    }

    /**
     * Narrow layout fixes the slot panel at 142 pixels and shows the strip as its preview. It also
     * builds a second slotList on the same state for the detached window, so both views stay in
     * sync.
     */
    private BaseComponent<?> narrowLayout(BindingState state) {
        return Containers.horizontalFill()
                .gap(4)
                .child(Panels.detachable("Binding Slots")
                        .preview(slotStrip(state))
                        .content(slotList(state))
                        .windowSize(320, 340)
                        .openTrigger(DetachablePanel.WindowOpenTrigger.ICON_ONLY)
                        .sizing(Sizing.fixed(142), Sizing.fill()))
                .child(new PanelComponent("Learned Skills")
                        .bodyPadding(Insets.of(6, 10))
                        .child(new LearnedSkillsComponent(state)
                                .sizing(Sizing.fill(), Sizing.fill()))
                        .sizing(Sizing.fill(), Sizing.fill()));
    }

    /**
     * Client-side working copy of the player's learned skills, bound slots and current selection.
     * The nine-entry array index is the slot number; a null entry means the slot is empty.
     */
    private static final class BindingState {
        private final Minecraft minecraft = Minecraft.getInstance();
        private final List<Identifier> learnedSkills = new ArrayList<>();
        private final Identifier[] boundSkills = new Identifier[9];
        private Identifier selectedSkill;

        private BindingState() {
            load();
        }

        /**
         * Reloads from the player's class component. The list is cleared and the array nulled
         * first so no earlier entries survive. The copy length is the smaller of both arrays: if
         * the component returns six entries, slots 6 to 8 stay null, and any entries past nine are
         * dropped.
         */
        private void load() {
            if (minecraft.player == null) return;
            var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.player);
            learnedSkills.clear();
            learnedSkills.addAll(classComponent.getLearnedSkills(false));
            Arrays.fill(boundSkills, null);
            var current = classComponent.getAllBoundSkills();
            System.arraycopy(current, 0, boundSkills, 0, Math.min(boundSkills.length, current.length));
        }

        /**
         * Null-safe, so a null id never counts as selected, even while nothing is selected.
         */
        private boolean isSelected(Identifier skillId) {
            return skillId != null && skillId.equals(selectedSkill);
        }

        /**
         * Linear scan over the nine slots, which returns true if the skill sits in any slot.
         */
        private boolean isBound(Identifier skillId) {
            return skillId != null && Arrays.asList(boundSkills).contains(skillId);
        }

        /**
         * Toggles the selection: picking the selected skill again clears it, and picking another
         * skill replaces it. A click sound plays either way.
         */
        private void select(Identifier skillId) {
            selectedSkill = isSelected(skillId) ? null : skillId;
            UISounds.playClick();
        }

        /**
         * Click-to-bind path. It does nothing unless a skill was selected first.
         */
        private void bind(int slot) {
            if (selectedSkill == null) return;
            bind(slot, selectedSkill);
        }

        /**
         * Keeps each skill in at most one slot. For example, binding a skill that sits in slot 2
         * to slot 5 clears slot 2 and reports unbind(2), then sets slot 5 and reports send(5).
         * Only the first duplicate found is cleared. Rebinding a skill to the slot it already
         * holds skips the loop but still reports it again. Out-of-range slots and null ids are
         * ignored, and the selection is cleared after every successful bind.
         */
        private void bind(int slot, Identifier skillId) {
            if (skillId == null || slot < 0 || slot >= boundSkills.length) return;
            for (int i = 0; i < boundSkills.length; i++) {
                if (i != slot && skillId.equals(boundSkills[i])) {
                    boundSkills[i] = null;
                    SkillBindPayloadC2S.unbind(i);
                    break;
                }
            }
            boundSkills[slot] = skillId;
            SkillBindPayloadC2S.send(slot, skillId);
            selectedSkill = null;
            UISounds.playClick();
        }

        /**
         * Entry point for drag and drop writes: a null value empties the slot, and any other value
         * goes through the duplicate-clearing bind.
         */
        private void setSlot(int slot, Identifier skillId) {
            if (slot < 0 || slot >= boundSkills.length) return;
            if (skillId == null) unbind(slot);
            else bind(slot, skillId);
        }

        private Component skillLabel(Identifier skillId) {
            return Component.literal(skillName(skillId));
        }

        /**
         * Returns early for an empty slot, so right-clicking an empty slot sends nothing and plays
         * no sound.
         */
        private void unbind(int slot) {
            if (slot < 0 || slot >= boundSkills.length || boundSkills[slot] == null) return;
            boundSkills[slot] = null;
            SkillBindPayloadC2S.unbind(slot);
            UISounds.playClick();
        }

        /**
         * Display name with fallbacks: "?" for a null id, and the id's path when the registry has
         * no such skill.
         */
        private String skillName(Identifier skillId) {
            if (skillId == null) return "?";
            Skill skill = SkillRegistry.getSkill(skillId);
            return skill != null ? skill.getName().getString() : skillId.getPath();
        }
    }

    /**
     * Base for the widgets that draw slots and skill cells. It holds the shared BindingState, the
     * palette, and the helpers for frames, icons, level badges and tooltips.
     */
    private static abstract class SkillBindingComponent<C extends BaseComponent<C>> extends BaseComponent<C> {
        /**
         * A 32-pixel icon sits inside a 34-pixel frame at a 1-pixel inset, and cells are spaced 42
         * pixels apart, leaving an 8-pixel gap.
         */
        protected static final int SLOT_SIZE     = 32;
        protected static final int SLOT_BORDER   = 34;
        protected static final int GRID_CELL     = 42;

        protected static final int CLR_LABEL_REST = 0xFFBBAA88;
        protected static final int CLR_LABEL_HOT  = 0xFFEEDDAA;
        protected static final int CLR_ACCENT     = 0xFFB89A52;
        protected static final int CLR_DIVIDER    = 0x33786050;
        protected static final int CLR_ROW_FILL_HOV = 0x18FFEECC;

        protected static final int SLOT_EMPTY_BG = 0xFF1A1610;
        protected static final int SLOT_HOVER    = 0xFF2A2218;
        protected static final int SLOT_BOUND    = 0xFF1E1A10;
        protected static final int SKILL_BG       = 0xFF151210;
        protected static final int SKILL_SELECTED = 0xFF3D3018;
        protected static final int SKILL_BOUND    = 0xFF2A2010;
        protected static final int SKILL_HOVER    = 0xFF221E14;

        protected static final int BORDER_REST      = 0xFF4A4035;
        protected static final int BORDER_HOT       = 0xFF8A7050;
        protected static final int BORDER_SELECTED  = 0xFFB89A52;
        protected static final int BORDER_BOUND     = 0xFF786040;

        protected final BindingState state;

        protected SkillBindingComponent(BindingState state) {
            this.state = state;
        }

        /**
         * Skills that are not a SkillActivation always count as bindable, and so do ids missing
         * from the registry, because the instanceof test fails on null. Activations are bindable
         * only if allowQuickSlot returns true.
         */
        protected boolean canBind(Identifier skillId) {
            Skill skill = SkillRegistry.getSkill(skillId);
            return !(skill instanceof SkillActivation activation) || activation.allowQuickSlot();
        }

        protected void drawSlotFrame(GuiGraphicsExtractor graphics, int slotX, int slotY, int color, int borderColor) {
            graphics.fill(slotX, slotY, slotX + SLOT_BORDER, slotY + SLOT_BORDER, color);
            graphics.outline(slotX, slotY, SLOT_BORDER, SLOT_BORDER, borderColor);
        }

        /**
         * Colour priority is hover first, then bound, then empty. When an empty slot is hovered
         * while a skill is selected, the selected skill's icon is drawn with a translucent tint as
         * a preview of the bind.
         */
        protected void drawBoundSlot(GuiGraphicsExtractor graphics, int slotX, int slotY, int slot, boolean hovered) {
            Identifier bound = state.boundSkills[slot];
            int bg = hovered ? SLOT_HOVER : (bound != null ? SLOT_BOUND : SLOT_EMPTY_BG);
            drawSlotFrame(graphics, slotX, slotY, bg,
                    hovered ? BORDER_HOT : (bound != null ? BORDER_BOUND : BORDER_REST));
            if (bound != null) {
                drawSkillIcon(graphics, slotX + 1, slotY + 1, bound);
                drawLevelBadge(graphics, slotX, slotY, bound);
            } else if (hovered && state.selectedSkill != null) {
                drawSkillIcon(graphics, slotX + 1, slotY + 1, state.selectedSkill);
                graphics.fill(slotX + 1, slotY + 1, slotX + SLOT_BORDER - 1, slotY + SLOT_BORDER - 1, 0x33B89A52);
            }
        }

        /**
         * States are ranked: unbindable, then selected, then bound, then hovered. So an unbindable
         * skill always uses the rest colours, gets a dark overlay, and never shows the bound check
         * mark.
         */
        protected void drawLearnedSkill(GuiGraphicsExtractor graphics, int cellX, int cellY, Identifier skillId, boolean hovered) {
            boolean selected = state.isSelected(skillId);
            boolean bound = state.isBound(skillId);
            boolean canBind = canBind(skillId);

            int bg = !canBind ? SKILL_BG : selected ? SKILL_SELECTED : bound ? SKILL_BOUND : hovered ? SKILL_HOVER : SKILL_BG;
            int border = !canBind ? 0xFF4A4035
                    : selected ? BORDER_SELECTED
                    : bound ? BORDER_BOUND
                    : hovered ? BORDER_HOT : BORDER_REST;

            drawSlotFrame(graphics, cellX, cellY, bg, border);
            drawSkillIcon(graphics, cellX + 1, cellY + 1, skillId);
            if (!canBind) {
                graphics.fill(cellX + 1, cellY + 1, cellX + SLOT_BORDER - 1, cellY + SLOT_BORDER - 1, 0xAA000000);
            }
            drawLevelBadge(graphics, cellX, cellY, skillId);
            if (canBind && bound) {
                graphics.text(font, Component.literal("\u2714"), cellX + 3, cellY + SLOT_BORDER - font.lineHeight, CLR_ACCENT, false);
            }
        }

        /**
         * An unregistered skill draws nothing. A skill without an icon gets the first two letters
         * of its name in upper case, centred on a dark box. For example, "Fireball" becomes "FI",
         * and a 10-pixel-wide text starts at iconX + 11.
         */
        protected void drawSkillIcon(GuiGraphicsExtractor graphics, int iconX, int iconY, Identifier skillId) {
            Skill skill = SkillRegistry.getSkill(skillId);
            if (skill == null) return;
            if (skill.getIcon() != null) {
                graphics.blitSprite(
                        RenderPipelines.GUI_TEXTURED,
                        skill.getIcon(),
                        iconX,
                        iconY,
                        SLOT_SIZE,
                        SLOT_SIZE);
                return;
            }
            String name = skill.getName().getString();
            String abbr = name.length() >= 2 ? name.substring(0, 2).toUpperCase(Locale.ROOT) : name.toUpperCase(Locale.ROOT);
            int textWidth = font.width(abbr);
            int textX = iconX + (SLOT_SIZE - textWidth) / 2;
            int textY = iconY + (SLOT_SIZE - font.lineHeight) / 2;
            graphics.fill(textX - 1, textY - 1, textX + textWidth + 1, textY + font.lineHeight + 1, 0xCC1A1410);
            graphics.text(font, Component.literal(abbr), textX, textY, 0xFFEEDDAA, false);
        }

        /**
         * The level comes from the player's class component and is hidden when zero or below. The
         * number is right-aligned 2 pixels inside the frame's top-right corner, on a dark backing.
         */
        protected void drawLevelBadge(GuiGraphicsExtractor graphics, int badgeX, int badgeY, Identifier skillId) {
            if (minecraft.player == null) return;
            int level = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.player).getSkillLevel(skillId);
            if (level <= 0) return;
            String levelText = String.valueOf(level);
            int levelX = badgeX + SLOT_BORDER - font.width(levelText) - 2;
            int levelY = badgeY + 1;
            int levelEndX = levelX + font.width(levelText) + 1;
            graphics.fill(levelX - 1, levelY - 1, levelEndX, levelY + font.lineHeight, 0xCC1A1410);
            graphics.text(font, Component.literal(levelText), levelX, levelY, CLR_ACCENT, true);
        }

        /**
         * The header shows the slot number from 1 and its key name. An empty slot adds a bind hint
         * when a skill is selected. A bound slot adds the skill's generated tooltip from index 1
         * onward, dropping the first entry after the slot header.
         */
        protected void showSlotTooltip(GuiGraphicsExtractor graphics, int slot, int mouseX, int mouseY) {
            List<Component> tooltip = new ArrayList<>();
            String keyName = LeklaiKeyBindings.getKeybindDisplayName(slot);
            tooltip.add(Component.literal("Slot " + (slot + 1) + " [" + keyName + "]").withStyle(ChatFormatting.YELLOW));

            Identifier bound = state.boundSkills[slot];
            if (bound == null) {
                tooltip.add(Component.literal("Empty").withStyle(ChatFormatting.GRAY));
                if (state.selectedSkill != null) {
                    tooltip.add(Component.literal("Click to bind " + state.skillName(state.selectedSkill))
                            .withStyle(ChatFormatting.GREEN));
                }
            } else {
                Skill skill = SkillRegistry.getSkill(bound);
                if (skill != null && minecraft.player != null) {
                    int level = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.player).getSkillLevel(bound);
                    List<Component> generated = skill.generateTooltip(
                            minecraft.player,
                            level,
                            true,
                            Skill.TooltipContext.BINDING_SLOT);
                    for (int i = 1; i < generated.size(); i++) tooltip.add(generated.get(i));
                }
            }
            // The tooltip is positioned with the cursor converted from window pixels, not with the
            // passed mouse coordinates.
            graphics.setTooltipForNextFrame(
                    font,
                    tooltip,
                    Optional.empty(),
                    screenMouseX(),
                    screenMouseY());
        }

        /**
         * Shows nothing for an unregistered skill or when there is no player; otherwise shows the
         * skill's generated tooltip for the player's level at the cursor.
         */
        protected void showSkillTooltip(GuiGraphicsExtractor graphics, Identifier skillId, int mouseX, int mouseY) {
            Skill skill = SkillRegistry.getSkill(skillId);
            if (skill == null || minecraft.player == null) return;
            int level = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.player).getSkillLevel(skillId);
            graphics.setTooltipForNextFrame(
                    font,
                    skill.generateTooltip(minecraft.player, level, true, Skill.TooltipContext.BINDING_SCREEN),
                    Optional.empty(),
                    screenMouseX(),
                    screenMouseY());
        }

        // Raw cursor position converted to GUI-scaled screen coordinates
        private int screenMouseX() {
            // Example: a cursor at x 960 in a 1920-pixel window whose GUI-scaled width is 480
            // gives 960 × 480 / 1920 = 240.
            return (int) Math.floor(minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth()
                    / minecraft.getWindow().getScreenWidth());
        }

        private int screenMouseY() {
            return (int) Math.floor(minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight()
                    / minecraft.getWindow().getScreenHeight());
        }
    }

    /**
     * One full-width row per slot: frame, key name and skill name. A DragSlot makes it both a drag
     * source and a drop target.
     */
    private static final class SlotRowComponent extends SkillBindingComponent<SlotRowComponent> {
        private final int slot;
        private final DragSlot<Identifier> dragSlot;

        private SlotRowComponent(BindingState state, int slot) {
            super(state);
            this.slot = slot;
            // The slot reads and writes the shared array directly. Drops go through setSlot, so
            // the one-slot-per-skill rule holds, and canBind filters what may be dropped. A drag
            // starts after the cursor moves 3 pixels.
            this.dragSlot = DragDrop.slot(this, Identifier.class)
                    .value(() -> state.boundSkills[slot], skillId -> state.setSlot(slot, skillId))
                    .label(state::skillLabel)
                    .accepts(this::canBind)
                    .startDistance(3)
                    .previewAnimation(0.55f, 0.65f)
                    .hintAnimation(0.45f);
            this.horizontalSizing = Sizing.fill();
            this.verticalSizing = Sizing.fixed(GRID_CELL);
        }

        @Override
        public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            boolean hovered = isMouseOver(mouseX, mouseY);
            if (hovered)
                graphics.fill(x, y, x + width, y + height, CLR_ROW_FILL_HOV);

            int slotX = x + 4;
            // Centres the frame in the row: (42 − 34) / 2 = 4 pixels from the top.
            int slotY = y + (height - SLOT_BORDER) / 2;
            drawBoundSlot(graphics, slotX, slotY, slot, hovered);

            String key = LeklaiKeyBindings.getKeybindDisplayName(slot);
            Component keyLabel = Component.literal("[" + key + "]").withStyle(ChatFormatting.GRAY);
            int textY = y + (height - font.lineHeight) / 2;
            int keyX = slotX + SLOT_BORDER + 8;
            graphics.text(font, keyLabel, keyX, textY, CLR_LABEL_REST, false);

            Identifier bound = state.boundSkills[slot];
            int nameX = keyX + font.width(keyLabel) + 8;
            if (bound != null) {
                graphics.text(font, Component.literal(state.skillName(bound)), nameX, textY, CLR_LABEL_HOT, false);
            } else {
                graphics.text(font, Component.literal("Empty"), nameX, textY, 0x55BBAA88, false);
            }

            graphics.fill(x + 4, y + height - 1, x + width - 4, y + height, CLR_DIVIDER);
            dragSlot.extractHint(graphics, mouseX, mouseY, delta);
            // The tooltip is requested last, after the hint is drawn.
            if (hovered) showSlotTooltip(graphics, slot, mouseX, mouseY);
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
            if (!isMouseOver(event.x(), event.y())) return false;
            if (event.button() == 1) {
                state.unbind(slot);
            } else if (event.button() == 0) {
                if (state.selectedSkill == null
                        && dragSlot.mouseClicked(event, doubleClick)) return true;
                state.bind(slot);
            }
            return true;
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent event, double dragX, double dragY) {
            return dragSlot.mouseDragged(event, dragX, dragY);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent event) {
            return dragSlot.mouseReleased(event);
        }
    }

    /**
     * Grid of the nine slots in a fixed number of columns, 48 pixels per row. It tracks which slot
     * was pressed, for the drag payload, and which cell is under the cursor, for drops.
     */
    private static final class SlotStripComponent extends SkillBindingComponent<SlotStripComponent> {
        private static final int CELL_HEIGHT = 48;
        private final int columns;
        private final DragSource<Identifier> dragSource;
        private final DropTarget<Identifier> dropTarget;
        /**
         * Slot index captured on press so the drag payload knows which slot it came from. It is −1
         * when nothing is pressed.
         */
        private int pressedSlot = -1;
        /**
         * Cell under the cursor, updated every frame and in the drop hint. It is −1 outside every
         * cell, and then drops are refused.
         */
        private int dropSlot = -1;

        private SlotStripComponent(BindingState state, int columns) {
            super(state);
            // Clamped to at least 1 so the modulo and division in the layout helpers never divide
            // by zero.
            this.columns = Math.max(1, columns);
            this.dragSource = DragDrop.source(this, Identifier.class)
                    .payload(() -> pressedSlot >= 0 ? state.boundSkills[pressedSlot] : null)
                    .label(state::skillLabel)
                    .startDistance(3)
                    .previewAnimation(0.55f, 0.65f);
            this.dropTarget = DragDrop.target(this, Identifier.class)
                    .accepts(skillId -> dropSlot >= 0 && canBind(skillId))
                    .onDrop((skillId, event) -> {
                        // The onDrop callback checks again because dropSlot may have changed since
                        // accepts() last ran.
                        if (dropSlot >= 0) state.setSlot(dropSlot, skillId);
                    })
                    .hint(this::renderDropHint)
                    .hintAnimation(0.45f);
            this.horizontalSizing = Sizing.fill();
            this.verticalSizing = Sizing.content();
        }

        @Override
        public int determineVerticalContentSize(int availableWidth) {
            // Ceiling division of nine slots by the column count. With 2 columns that is 5 rows,
            // or 240 pixels.
            int rows = (9 + columns - 1) / columns;
            return rows * CELL_HEIGHT;
        }

        @Override
        public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // Each cell takes an equal share of the width but is never narrower than a slot frame,
            // so with narrow widths the frames may run past the right edge.
            int cellWidth = Math.max(SLOT_BORDER, width / columns);
            for (int slot = 0; slot < 9; slot++) {
                int slotX = slotX(slot, cellWidth);
                int slotY = slotY(slot);
                boolean hovered = hitSlot(slot, mouseX, mouseY);
                // Skips slots wholly above or below the component's visible bounds.
                if (slotY + SLOT_BORDER >= y && slotY <= y + height) {
                    drawBoundSlot(graphics, slotX, slotY, slot, hovered);
                    String key = LeklaiKeyBindings.getKeybindDisplayName(slot);
                    // Falls back to the slot number when the key name is wider than the frame.
                    String label = font.width(key) <= SLOT_BORDER ? key : String.valueOf(slot + 1);
                    int color = state.boundSkills[slot] != null ? CLR_LABEL_HOT : CLR_LABEL_REST;
                    graphics.centeredText(font, Component.literal(label), slotX + SLOT_BORDER / 2, slotY + SLOT_BORDER + 2, color);
                    if (hovered) showSlotTooltip(graphics, slot, mouseX, mouseY);
                }
            }
            // Updated every frame so the drop target's accepts() sees the cell under the cursor
            // before a drop.
            dropSlot = hoveredCellSlot(mouseX, mouseY);
            dropTarget.extractHint(graphics, mouseX, mouseY, delta);
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
            if (!isMouseOver(event.x(), event.y())) return false;
            for (int slot = 0; slot < 9; slot++) {
                if (!hitCell(slot, event.x(), event.y())) continue;
                pressedSlot = slot;
                if (event.button() == 1) {
                    state.unbind(slot);
                } else if (event.button() == 0) {
                    if (state.selectedSkill == null
                            && dragSource.mouseClicked(event, doubleClick)) return true;
                    state.bind(slot);
                }
                return true;
            }
            return true;
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent event, double dragX, double dragY) {
            return dragSource.mouseDragged(event, dragX, dragY);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent event) {
            // pressedSlot is cleared only after the drag source has handled the release, so the
            // payload still resolves during the drop.
            boolean handled = dragSource.mouseReleased(event);
            pressedSlot = -1;
            return handled;
        }

        /**
         * Hover test limited to the 34-pixel frame, which is smaller than the click area from
         * hitCell.
         */
        private boolean hitSlot(int slot, double mouseX, double mouseY) {
            int cellWidth = Math.max(SLOT_BORDER, width / columns);
            int slotX = slotX(slot, cellWidth);
            int slotY = slotY(slot);
            return mouseX >= slotX && mouseX < slotX + SLOT_BORDER
                    && mouseY >= slotY && mouseY < slotY + SLOT_BORDER;
        }

        private boolean hitCell(int slot, double mouseX, double mouseY) {
            int cellWidth = Math.max(SLOT_BORDER, width / columns);
            int column = slot % columns;
            int row = slot / columns;
            int cellX = x + column * cellWidth;
            int cellY = y + row * CELL_HEIGHT;
            return mouseX >= cellX && mouseX < cellX + cellWidth
                    && mouseY >= cellY && mouseY < cellY + CELL_HEIGHT;
        }

        private int hoveredCellSlot(int mouseX, int mouseY) {
            for (int slot = 0; slot < 9; slot++) {
                if (hitCell(slot, mouseX, mouseY)) return slot;
            }
            return -1;
        }

        /**
         * Centres the frame in its cell. For example, width 138 with 2 columns gives cellWidth 69
         * and an offset of (69 − 34) / 2 = 17, so column 1 starts at x + 86.
         */
        private int slotX(int slot, int cellWidth) {
            int column = slot % columns;
            return x + column * cellWidth + (cellWidth - SLOT_BORDER) / 2;
        }

        /**
         * A 4-pixel top margin plus 48 pixels per row. Slot 8 with 2 columns is in row 4, at y +
         * 196.
         */
        private int slotY(int slot) {
            int row = slot / columns;
            return y + 4 + row * CELL_HEIGHT;
        }

        /**
         * Recomputes the target cell from the hint's cursor position, then outlines and tints that
         * slot green. Nothing is drawn outside the cells.
         */
        private void renderDropHint(GuiGraphicsExtractor graphics, DropTarget<Identifier> target, DragPayload<Identifier> payload, int mouseX, int mouseY, float delta) {
            dropSlot = hoveredCellSlot(mouseX, mouseY);
            if (dropSlot < 0) return;
            int cellWidth = Math.max(SLOT_BORDER, width / columns);
            int slotX = slotX(dropSlot, cellWidth);
            int slotY = slotY(dropSlot);
            graphics.fill(slotX + 1, slotY + 1, slotX + SLOT_BORDER - 1, slotY + SLOT_BORDER - 1, 0x335AB66A);
            graphics.outline(slotX, slotY, SLOT_BORDER, SLOT_BORDER, 0xFF5AB66A);
        }
    }

    /**
     * Search field above a scrollable skill grid. The grid shows filteredSkills, which this class
     * edits in place.
     */
    private static final class LearnedSkillsComponent extends LeklaiSearchableScroll<LearnedSkillsComponent> {
        private static final int SEARCH_HEIGHT = 20;
        private static final int SEARCH_GAP = 5;
        private final BindingState state;
        private final List<Identifier> filteredSkills;

        private LearnedSkillsComponent(BindingState state) {
            super(Component.literal("Search skill..."), SEARCH_HEIGHT, SEARCH_GAP, Insets.of(4), 0);
            this.state = state;
            // The list is copied from state.learnedSkills once here and refreshed only when the
            // query changes. The grid holds this same list object, so edits made here show
            // directly in the grid.
            this.filteredSkills = new ArrayList<>(state.learnedSkills);

            SkillGridComponent grid = new SkillGridComponent(state, filteredSkills)
                    .sizing(Sizing.fill(), Sizing.content());
            listBody.child(grid);

        }

        @Override
        protected void onSearchChanged(String query) {
            filteredSkills.clear();
            // A blank query restores every learned skill in its original order.
            if (query.isBlank()) {
                filteredSkills.addAll(state.learnedSkills);
            } else {
                // Case-insensitive match on the display name or the id path. For example, "Fire"
                // matches the name "Fireball" or the path "fire_bolt". Locale.ROOT keeps
                // lower-casing the same in every locale.
                String normalizedQuery = query.toLowerCase(Locale.ROOT);
                for (Identifier skillId : state.learnedSkills) {
                    Skill skill = SkillRegistry.getSkill(skillId);
                    String name = skill != null ? skill.getName().getString() : skillId.getPath();
                    if (name.toLowerCase(Locale.ROOT).contains(normalizedQuery)
                            || skillId.getPath().toLowerCase(Locale.ROOT).contains(normalizedQuery)) {
                        filteredSkills.add(skillId);
                    }
                }
            }
            // The grid's height depends on how many skills it shows, so the scroll is reset and
            // the body laid out again.
            listBody.resetScroll();
            relayoutListBody();
        }


        @Override
        public boolean keyPressed(@NonNull KeyEvent event) {
            return super.keyPressed(event);
        }
    }

    /**
     * Grid of learned-skill cells. A left press on a bindable skill is handed to a drag source,
     * which either starts a drag carrying the skill or, as a plain click, selects it through
     * state.select.
     */
    private static final class SkillGridComponent extends SkillBindingComponent<SkillGridComponent> {
        private final List<Identifier> skills;
        private final DragSource<Identifier> dragSource;
        private Identifier pressedSkill;

        private SkillGridComponent(BindingState state, List<Identifier> skills) {
            super(state);
            this.skills = skills;
            this.dragSource = DragDrop.source(this, Identifier.class)
                    .payload(() -> pressedSkill)
                    .label(state::skillLabel)
                    .onClick(state::select)
                    .startDistance(3)
                    .previewAnimation(0.55f, 0.65f);
            this.horizontalSizing = Sizing.fill();
            this.verticalSizing = Sizing.content();
        }

        @Override
        public int determineVerticalContentSize(int availableWidth) {
            int columns = columns(availableWidth);
            // At least one row, so the empty message has room; 8 extra pixels cover the 4-pixel
            // top and bottom margins. For example, 10 skills at width 200 give 4 columns and 3
            // rows: 3 × 42 + 8 = 134.
            int rows = Math.max(1, (skills.size() + columns - 1) / columns);
            return rows * GRID_CELL + 8;
        }

        @Override
        public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            if (skills.isEmpty()) {
                graphics.centeredText(font, Component.literal("No learned skills").withStyle(ChatFormatting.DARK_GRAY),
                        x + width / 2, y + 8, UITheme.current().text().disabled());
                return;
            }

            int columns = columns(width);
            for (int i = 0; i < skills.size(); i++) {
                int column = i % columns;
                int row = i / columns;
                // Math.max(0, 4) is always 4, a fixed left inset.
                int cellX = x + column * GRID_CELL + Math.max(0, 4);
                int cellY = y + 4 + row * GRID_CELL;
                // Skips cells wholly outside the component's bounds.
                if (cellY + SLOT_BORDER < y || cellY > y + height) continue;

                Identifier skillId = skills.get(i);
                boolean hovered = mouseX >= cellX && mouseX < cellX + SLOT_BORDER
                        && mouseY >= cellY && mouseY < cellY + SLOT_BORDER;
                drawLearnedSkill(graphics, cellX, cellY, skillId, hovered);
                if (hovered) showSkillTooltip(graphics, skillId, mouseX, mouseY);
            }
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
            if (!isMouseOver(event.x(), event.y())) return false;
            // pressedSkill is read by the drag source's payload supplier. Presses on unbindable
            // skills or with other buttons record the skill but are only consumed, so those skills
            // can never be selected or dragged.
            pressedSkill = skillAt(event.x(), event.y()).orElse(null);
            if (pressedSkill == null) return true;
            if (event.button() == 0 && canBind(pressedSkill))
                return dragSource.mouseClicked(event, doubleClick);
            return true;
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent event, double dragX, double dragY) {
            return dragSource.mouseDragged(event, dragX, dragY);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent event) {
            // The drag source handles the release before pressedSkill is cleared, so a drop still
            // carries the skill.
            boolean handled = dragSource.mouseReleased(event);
            pressedSkill = null;
            return handled;
        }

        private int columns(int availableWidth) {
            // Whole 42-pixel cells that fit in the width, at least one. Widths under 42 count as
            // 42.
            return Math.max(1, Math.max(availableWidth, GRID_CELL) / GRID_CELL);
        }

        /**
         * Uses the same cell geometry as extract; both must change together or clicks will miss
         * the drawn cells.
         */
        private Optional<Identifier> skillAt(double mouseX, double mouseY) {
            int columns = columns(width);
            for (int i = 0; i < skills.size(); i++) {
                int column = i % columns;
                int row = i / columns;
                int cellX = x + column * GRID_CELL + Math.max(0, 4);
                int cellY = y + 4 + row * GRID_CELL;
                if (mouseX >= cellX && mouseX < cellX + SLOT_BORDER
                        && mouseY >= cellY && mouseY < cellY + SLOT_BORDER) {
                    return Optional.of(skills.get(i));
                }
            }
            return Optional.empty();
        }
    }

    /**
     * One-line hint bar: two key icons with their actions, plus the selected skill's name in the
     * accent colours while a selection is active.
     */
    private static final class BindingStatusBar extends BaseComponent<BindingStatusBar> {
        private final BindingState state;

        private BindingStatusBar(BindingState state) {
            this.state = state;
            this.horizontalSizing = Sizing.fill();
            this.verticalSizing = Sizing.fixed(18);
        }

        @Override
        public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            MutableComponent label = Component.empty()
                    .append(InputKeyAtlas.createKeyIcon("\t"))
                    .append(Component.literal(" Select / Bind  ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(InputKeyAtlas.createKeyIcon("\n"))
                    .append(Component.literal(" Unbind").withStyle(ChatFormatting.DARK_GRAY));
            if (state.selectedSkill != null) {
                label.append(Component.literal("  \u25cf ").withColor(SkillBindingComponent.CLR_ACCENT))
                        .append(Component.literal(state.skillName(state.selectedSkill)).withColor(SkillBindingComponent.CLR_LABEL_HOT));
            }
            graphics.centeredText(font, label, x + width / 2, y + 4, 0xFF888888);
        }
    }

}
