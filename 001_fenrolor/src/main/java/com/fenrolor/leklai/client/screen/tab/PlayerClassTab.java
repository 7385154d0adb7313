/*
 * Builds a "Classes" tab with a live summary bar above a split view that holds a class tree on the
 * left and a detail panel on the right. When the tree reports a selected class, the detail panel
 * is given that class and the split animates so the tree takes 65% of the width. When the tree
 * reports an evolution, the panel is cleared and the tree widens back to full width. The summary
 * bar, tree and panel all read one shared player class component at draw time. The detail panel
 * measures its content height before drawing, so its scroll range matches the sections it then
 * draws top-down, each returning the next y position.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.tree.ClassTreeViewer;
import com.fenrolor.leklai.client.toast.ToastRenderer;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.plateau.client.v1.ui.behavior.ScrollBehavior;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.screen.Tab2;
import com.fenrolor.plateau.common.NumberUtil;
import com.fenrolor.plateau.common.TextUtil;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jspecify.annotations.NonNull;

public class PlayerClassTab extends Tab2 {

    public PlayerClassTab(Identifier id) {
        super(id, Component.literal("Classes"), Leklai.id("hud/icon_class"));
    }

    @Override
    protected BaseComponent<?> build(TabContext ctx) {
        // Without a player there is no class component to read, so an empty fill container is
        // returned and none of the inner components are built.
        if (this.minecraft.player == null) return Containers.verticalFill();
        // This one component instance is handed to the tree, the detail panel and the summary bar,
        // so all three show the same class, level and points.
        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(this.minecraft.player);
        var classTree = new ClassTreeViewer(classComponent, this.minecraft);
        var detail = new ClassDetailComponent(classComponent);
        // The tree goes into the split's first (left) slot and the detail panel into the second;
        // the split starts at ratio 1, so the panel initially gets zero width.
        var split = new AnimatedSplitComponent(new ClassTreeComponent(classTree), detail);

        // A selection moves the split target to 0.65; with an inner width of 400 the tree settles
        // at 260 px and the detail panel at 140 px.
        classTree.setOnClassSelected(clazz -> {
            detail.setSelectedClass(clazz);
            split.animateTo(0.65f);
        });
        // After an evolution the panel is cleared, so its extract draws nothing, and the tree
        // animates back to the full width.
        classTree.setOnClassEvolved(pc -> {
            detail.setSelectedClass(null);
            split.animateTo(1f);
        });

        // The summary bar is fixed at 25 px tall and the split fills the remaining height below
        // it.
        return Containers.vertical(Sizing.fill(), Sizing.fill())
                .child(new EvolutionSummaryComponent(classComponent).sizing(Sizing.fill(), Sizing.fixed(25)))
                .child(split.sizing(Sizing.fill(), Sizing.fill()));
    }

    // -- Layout components --

    /** Tree + detail container that animates the class tree width when a node is selected. */
    private static final class AnimatedSplitComponent extends BaseContainerComponent<AnimatedSplitComponent> {
        /**
         * Controls how fast the ratio chases its target: each frame closes min(1, SPEED *
         * partialTick) of the remaining gap, so a partialTick of 0.1 closes 60% of it.
         */
        private static final float SPEED = 6.0f;

        /**
         * Fraction of the inner width given to the left child; current and target both start at 1,
         * so the right child starts with no width.
         */
        private float currentRatio = 1.0f;
        private float targetRatio = 1.0f;

        AnimatedSplitComponent(BaseComponent<?> left, BaseComponent<?> right) {
            this.child(left);
            this.child(right);
        }

        void animateTo(float target) {
            // Clamping keeps the ratio within 0..1, so the left width never exceeds the inner
            // width.
            this.targetRatio = Math.clamp(target, 0.0f, 1.0f);
        }

        @Override
        protected void onMounted() {
            // Lays the children out once on mount so they have bounds before the first frame is
            // drawn.
            layoutChildren();
        }

        @Override
        public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Exponential easing: from 1 toward 0.65 with a step factor of 0.6, one frame gives 1
            // + (0.65 - 1) * 0.6 = 0.79. Because the factor is capped at 1, the ratio never
            // overshoots the target. The layout is then redone every frame with the new ratio.
            currentRatio += (targetRatio - currentRatio) * Math.min(1.0f, SPEED * partialTick);
            layoutChildren();
            this.extractChildrenInLayerOrder(graphics, mouseX, mouseY, partialTick);
        }

        private void layoutChildren() {
            // Both children are needed before widths can be split; the constructor adds exactly
            // two.
            if (children.size() < 2) return;
            // With an inner width of 300 and a ratio of 0.65, the left child gets round(195) = 195
            // px and the right child gets 105 px. Math.max keeps the right width from going
            // negative.
            int leftW = Math.round(innerWidth() * currentRatio);
            int rightW = Math.max(0, innerWidth() - leftW);
            children.get(0).mount(innerX(), innerY(), leftW, innerHeight());
            children.get(1).mount(innerX() + leftW, innerY(), rightW, innerHeight());
        }
    }

    /** Summary bar showing the current class and its level, read live on every frame. */
    private static final class EvolutionSummaryComponent extends BaseComponent<EvolutionSummaryComponent> {
        private final PlayerClassComponent classManager;

        EvolutionSummaryComponent(PlayerClassComponent classManager) {
            this.classManager = classManager;
        }

        @Override
        public void extract(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            // Translucent black background with a thin outline, matching the detail panel's frame.
            context.fill(x(), y(), x() + width(), y() + height(), 0x88000000);
            context.outline(x(), y(), width(), height(), 0xFF30363D);

            // Class and level are fetched on every draw, so the bar follows level-ups and
            // evolutions without being rebuilt.
            PlayerClass currentClass = classManager.getCurrentClass();
            int level = classManager.getClassLevel();

            // Produces text such as "<class name> - Level 3/10", with the label in gray and the
            // numbers in white.
            Component summary = Component.empty()
                    .append(currentClass.getDisplayName())
                    .append(Component.literal(" - Level ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(level + "/" + currentClass.getMaxLevel())
                            .withStyle(ChatFormatting.WHITE));

            // Centres the text vertically: a 25 px bar with a 9 px line height gives an offset of
            // (25 - 9) / 2 = 8.
            context.text(this.font, summary, x() + 10, y() + (height() - this.font.lineHeight) / 2, 0xFFFFFFFF);
        }
    }

    /** Adapts ClassTreeViewer to the v2 component system. */
    private static final class ClassTreeComponent extends BaseComponent<ClassTreeComponent> {
        private final ClassTreeViewer classTree;

        ClassTreeComponent(ClassTreeViewer classTree) {
            this.classTree = classTree;
        }

        @Override
        public void extract(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            // The tree draws itself inside this component's bounds. Toasts are drawn afterwards so
            // they appear on top, and they are placed using the full GUI-scaled window width
            // rather than this component's width.
            classTree.render(context, font, x(), y(), width(), height(), delta, mouseX, mouseY);
            ToastRenderer.renderToasts(context, minecraft.getWindow().getGuiScaledWidth(), delta);
        }

        @Override
        protected boolean isFocusable() {
            return true;
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
            // The double-click flag is discarded, and the viewer always receives false.
            return classTree.mouseClicked(event, false);
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent event, double dx, double dy) {
            // Only the event is forwarded; the drag deltas passed here are not used.
            return classTree.mouseDragged(event);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent event) {
            // The release is forwarded, but this always returns false, so it is never reported as
            // handled.
            classTree.mouseReleased(event);
            return false;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            // Only the vertical scroll amount reaches the tree; horizontal scrolling is ignored.
            return classTree.mouseScrolled(mouseX, mouseY, verticalAmount);
        }
    }

    /** Scrollable class detail panel — description, requirements, projected benefits, attributes, growth, weapons. */
    private static final class ClassDetailComponent extends BaseComponent<ClassDetailComponent> {
        /**
         * Inset of the text from the panel's left and top edges; the text width used in extract,
         * width() - 20, removes this padding from both sides.
         */
        private static final int CONTENT_PADDING = 10;

        private final PlayerClassComponent classManager;
        private final ScrollBehavior scroll;
        /**
         * The class being shown; null means extract draws nothing at all.
         */
        private PlayerClass selectedClass;

        ClassDetailComponent(PlayerClassComponent classManager) {
            this.classManager = classManager;
            // Scrollbar is 8 px wide with 3 px padding, and its handle never shrinks below 24 px.
            this.scroll = new ScrollBehavior().setScrollbarWidth(8).setScrollbarPadding(3).setMinHandleSize(24);
        }

        private static String getAttributeName(Holder<Attribute> attribute) {
            // Translated attribute label, used both for display and as the sort key in the growth
            // section.
            return Component.translatable(attribute.value().getDescriptionId()).getString();
        }

        /**
         * A max-level requirement takes priority; otherwise a positive maxLevel gives a range. For
         * example, min 5 with max 10 gives "Lv.5-10", and min 5 with max 0 gives "Lv.5".
         */
        private static String formatRequirementLevel(PlayerClass.ClassRequirement req) {
            if (req.requireMaxLevel()) return "Max Level";
            if (req.maxLevel() > 0) return "Lv." + req.minLevel() + "-" + req.maxLevel();
            return "Lv." + req.minLevel();
        }

        /**
         * Returns an empty string for null data or when both factors are zero, and renderGrowth
         * skips such entries. The percent factor is multiplied by 100, so 0.05 per level shows as
         * 5 with "%/lv". When both factors are present they are joined by ", ".
         */
        private static String formatGrowth(GrowthFactorData data) {
            if (data == null) return "";
            StringBuilder sb = new StringBuilder();
            if (data.flatPerLevel() != 0.0) {
                sb.append(formatSigned(data.flatPerLevel())).append("/lv");
            }
            if (data.percentPerLevel() != 0.0) {
                if (!sb.isEmpty()) sb.append(", ");
                sb.append(formatSigned(data.percentPerLevel() * 100.0)).append("%/lv");
            }
            return sb.toString();
        }

        private static String formatSigned(double value) {
            // Non-negative values get an explicit "+", so zero shows with a plus sign. Negative
            // values rely on the formatted number's own minus sign.
            return value >= 0.0 ? "+" + NumberUtil.formatDouble(value, 1) : NumberUtil.formatDouble(value, 1);
        }

        private static String formatSignedDelta(double value) {
            // Gives the same output as formatSigned. renderBenefitLine colours a delta green when
            // it starts with "+", so a zero delta appears green.
            return formatSigned(value);
        }

        /**
         * Keeps only the last path segment and turns underscores into spaces:
         * "weapons/great_sword" becomes "great sword". A path with no slash is used whole.
         */
        private static String formatTagPath(String path) {
            int slash = path.lastIndexOf('/');
            return (slash >= 0 ? path.substring(slash + 1) : path).replace('_', ' ');
        }

        void setSelectedClass(PlayerClass clazz) {
            // Scroll resets only when the selection becomes a different instance, so selecting the
            // same class again keeps the scroll position.
            if (clazz != this.selectedClass) scroll.resetScroll();
            this.selectedClass = clazz;
        }

        @Override
        public void extract(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            // Nothing is drawn without a selection, or while the panel is under 10 px wide, as
            // happens when the split ratio is near 1.
            if (selectedClass == null || width() < 10) return;

            context.fill(x(), y(), x() + width(), y() + height(), 0x88000000);
            context.outline(x(), y(), width(), height(), 0xFF30363D);

            int maxWidth = width() - 20;
            // Scroll bounds sit 5 px inside the frame. Content height is recalculated every frame
            // because the selection, levels and points can change between frames.
            scroll.setBounds(x() + 5, y() + 5, width() - 10, height() - 10);
            scroll.setContentHeight(calculateContentHeight(maxWidth));
            scroll.update(delta);

            // The scissor clips content that has scrolled above or below the panel frame.
            context.enableScissor(x(), y(), x() + width(), y() + height());
            // Content starts at the padded origin and is shifted up by the current scroll offset.
            renderContent(context, x() + CONTENT_PADDING, y() + CONTENT_PADDING - scroll.getScrollOffset(), maxWidth);
            context.disableScissor();

            // The scrollbar is drawn after the scissor is disabled, so it is not clipped with the
            // content.
            scroll.renderScrollbar(context, mouseX, mouseY);
        }

        /**
         * Estimates the height by mirroring renderContent section by section with the same line
         * spacings. It adds each section's fixed margins even when the renderer would skip that
         * section, and counts one line per requirement and per weapon tag. A change to any render
         * method's spacing needs a matching change here, or the scroll range drifts.
         */
        private int calculateContentHeight(int maxWidth) {
            if (selectedClass == null) return 0;
            int h = 0;
            h += font.lineHeight + 8;
            // Wrapped description lines use lineHeight + 2 each, plus the 10 px gap that
            // renderContent adds after them.
            h += font.split(selectedClass.getDescription(), maxWidth).size() * (font.lineHeight + 2) + 10;
            h += selectedClass.getRequirements().size() * (font.lineHeight + 2) + 30;
            h += calculateProjectedBenefitsHeight();
            h += selectedClass.getAttributeModifiers().size() * (font.lineHeight + 3) + 24;
            h += selectedClass.getGrowthFactors().size() * (font.lineHeight + 3) + 24;
            h += selectedClass.getAllowedWeaponTags().size() * (font.lineHeight + 2) + 35;
            // Extra bottom slack of 80 px, which also leaves room for the transcendence warning.
            h += 80;
            return h;
        }

        private int calculateProjectedBenefitsHeight() {
            // Header line plus 5 px, then five rows reserved at lineHeight + 2 each, whether or
            // not the "Compared with" row is shown.
            int h = font.lineHeight + 5 + (5 * (font.lineHeight + 2));
            // Adds one more row when the mechanics line will be drawn, using the same condition as
            // renderProjectedBenefits.
            if (selectedClass != null && (selectedClass.canAutoBlock() || selectedClass.getSuperArmorReduction() > 0.0f)) {
                h += font.lineHeight + 2;
            }
            return h + 8;
        }

        private void renderContent(GuiGraphicsExtractor context, int textX, int startY, int maxWidth) {
            if (selectedClass == null) return;
            int currentY = startY;

            // Transcendent classes get a gold name; all other classes get green.
            ChatFormatting nameColor = selectedClass.isTranscendent() ? ChatFormatting.GOLD : ChatFormatting.GREEN;
            context.text(font, selectedClass.getFormattedName().copy()
                    .withStyle(ChatFormatting.BOLD, nameColor), textX, currentY, 0xFFFFFFFF);
            currentY += font.lineHeight + 8;

            for (var line : font.split(selectedClass.getDescription().copy().withStyle(ChatFormatting.GRAY), maxWidth)) {
                context.text(font, line, textX, currentY, 0xFFCCCCCC);
                currentY += font.lineHeight + 2;
            }
            currentY += 10;

            // Each section draws from the y it receives and returns the y just below itself. This
            // call order is therefore the on-screen order, and calculateContentHeight follows the
            // same order.
            currentY = renderRequirements(context, textX, currentY, maxWidth);
            currentY = renderProjectedBenefits(context, textX, currentY, maxWidth);
            currentY = renderAttributes(context, textX, currentY);
            currentY = renderGrowth(context, textX, currentY);
            currentY = renderWeaponTags(context, textX, currentY, maxWidth);

            // The warning comes last and only for transcendent classes, wrapped to the same width
            // as the other text.
            if (selectedClass.isTranscendent()) {
                for (String line : TextUtil.wrapText(font, "\u26a0 WARNING: Transcendence will reset your level to 1!", maxWidth)) {
                    context.text(font, Component.literal(line).withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                            textX, currentY, 0xFFFF6B6B);
                    currentY += font.lineHeight + 2;
                }
            }
        }

        private int renderRequirements(GuiGraphicsExtractor context, int textX, int currentY, int maxWidth) {
            // With no requirements the whole section is skipped, including the basic-skill or
            // skill-points line below.
            if (selectedClass == null || selectedClass.getRequirements().isEmpty()) return currentY;

            context.text(font, Component.literal("Requirements").withStyle(ChatFormatting.GOLD), textX, currentY, 0xFFFFD700);
            currentY += font.lineHeight + 5;

            for (PlayerClass.ClassRequirement req : selectedClass.getRequirements()) {
                // Each requirement is checked against the player's current class and level on
                // every frame, and shows a check mark or a cross.
                boolean met = req.matches(classManager.getCurrentClass(), classManager.getClassLevel());
                ChatFormatting color = met ? ChatFormatting.GREEN : ChatFormatting.RED;
                Component reqLine = Component.empty()
                        .append(Component.literal("  " + (met ? "\u2713" : "\u2717") + " ").withStyle(color))
                        .append(req.previousClass().getDisplayName())
                        .append(Component.literal(" " + formatRequirementLevel(req)).withStyle(ChatFormatting.GRAY));
                for (var line : font.split(reqLine, maxWidth)) {
                    context.text(font, line, textX, currentY, 0xFFFFFFFF);
                    currentY += font.lineHeight + 2;
                }
            }

            PlayerClass currentClass = classManager.getCurrentClass();
            // The extra condition depends on the current class tier. At tier 0 the basic skill
            // must reach its max level, so a max of 10 with 7 learned shows red "Basic Skill Level
            // 10 (Current: 7)". At any other tier, remaining class points must be spent.
            if (currentClass != null && currentClass.getTier() == 0) {
                int maxLvl = SkillRegistry.getSkill(LeklaiClassesSkill.BASIC_SKILL.id()).getMaxSkillLevel();
                int basicLvl = classManager.getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id());
                boolean met = basicLvl >= maxLvl;
                Component basicLine = Component.literal("  Basic Skill Level " + maxLvl + " (Current: " + basicLvl + ")")
                        .withStyle(met ? ChatFormatting.GREEN : ChatFormatting.RED);
                for (var line : font.split(basicLine, maxWidth)) {
                    context.text(font, line, textX, currentY, 0xFFFFFFFF);
                    currentY += font.lineHeight + 2;
                }
            } else {
                int pts = classManager.getClassPoints();
                // Met only when exactly zero points remain.
                boolean met = pts == 0;
                Component ptsLine = Component.literal(met ? "  All skill points spent \u2713" : "  Must spend " + pts + " remaining skill points")
                        .withStyle(met ? ChatFormatting.GREEN : ChatFormatting.RED);
                for (var line : font.split(ptsLine, maxWidth)) {
                    context.text(font, line, textX, currentY, 0xFFFFFFFF);
                    currentY += font.lineHeight + 2;
                }
            }

            return currentY + 10;
        }

        private int renderProjectedBenefits(GuiGraphicsExtractor context, int textX, int currentY, int maxWidth) {
            if (selectedClass == null) return currentY;

            // Current class and level are read once here and used both for the comparison line and
            // for the HP deltas.
            PlayerClass currentClass = classManager.getCurrentClass();
            int currentLevel = classManager.getClassLevel();

            context.text(font, Component.literal("Projected Benefits").withStyle(ChatFormatting.GOLD), textX, currentY, 0xFFFFD700);
            currentY += font.lineHeight + 5;

            currentY = renderWrappedLine(context, textX, currentY, maxWidth,
                    Component.literal(" Evolves into: ").withStyle(ChatFormatting.GRAY)
                            .append(selectedClass.getFormattedName())
                            .append(Component.literal(" Lv.1/" + selectedClass.getMaxLevel()).withStyle(ChatFormatting.WHITE)));

            // The comparison line is shown only when a current class exists and differs from the
            // selected one.
            if (currentClass != null && currentClass != selectedClass) {
                currentY = renderWrappedLine(context, textX, currentY, maxWidth,
                        Component.literal(" Compared with: ").withStyle(ChatFormatting.GRAY)
                                .append(currentClass.getFormattedName())
                                .append(Component.literal(" Lv." + currentLevel + "/" + currentClass.getMaxLevel())
                                        .withStyle(ChatFormatting.WHITE)));
            }

            // The "now" value is the selected class's per-level job HP, matching the "Lv.1" shown
            // above. The cap value is that amount times its max level. The current value is the
            // current class's per-level HP times the current level, or 0 with no class. For
            // example, 2.0 per level with a max of 10 gives +2.0 now and +20.0 at cap; against 1.5
            // at level 8 (12.0), the deltas are -10.0 and +8.0.
            double hpNow = selectedClass.getJobHealthModify();
            double hpCap = selectedClass.getJobHealthModify() * selectedClass.getMaxLevel();
            double currentHp = currentClass != null ? currentClass.getJobHealthModify() * currentLevel : 0.0;

            currentY = renderBenefitLine(context, textX, currentY, maxWidth, "Job HP now", formatSigned(hpNow),
                    formatSignedDelta(hpNow - currentHp));
            currentY = renderBenefitLine(context, textX, currentY, maxWidth, "Job HP at cap", formatSigned(hpCap),
                    formatSignedDelta(hpCap - currentHp));

            // Mechanics are listed only when auto block or super armor applies. The reduction
            // fraction is multiplied by 100, so 0.25 is shown as a 25 percent reduction. An empty
            // delta text means no bracketed delta is added.
            if (selectedClass.canAutoBlock() || selectedClass.getSuperArmorReduction() > 0.0f) {
                String mechanics = "";
                if (selectedClass.canAutoBlock()) mechanics += "auto block";
                if (selectedClass.getSuperArmorReduction() > 0.0f) {
                    if (!mechanics.isEmpty()) mechanics += ", ";
                    mechanics += "super armor -" + NumberUtil.formatDouble(selectedClass.getSuperArmorReduction() * 100.0f, 1) + "%";
                }
                currentY = renderBenefitLine(context, textX, currentY, maxWidth, "Mechanics", mechanics, "");
            }

            return currentY + 8;
        }

        private int renderAttributes(GuiGraphicsExtractor context, int textX, int currentY) {
            if (selectedClass == null || selectedClass.getAttributeModifiers().isEmpty()) return currentY;

            context.text(font, Component.literal("Base Attribute Modifiers").withStyle(ChatFormatting.GOLD), textX, currentY, 0xFFFFD700);
            currentY += font.lineHeight + 5;

            PlayerClass currentClass = classManager.getCurrentClass();
            for (var entry : selectedClass.getAttributeModifiers().entrySet()) {
                Holder<Attribute> attr = entry.getKey();
                double value = entry.getValue();
                // An attribute the current class lacks counts as 0, so its delta equals the full
                // value.
                double currentValue = currentClass != null
                        ? currentClass.getAttributeModifiers().getOrDefault(attr, 0.0)
                        : 0.0;
                // A delta appears only when it is non-zero: green if positive, red if negative.
                // For example, +4.0 armor against a current +6.0 shows "(-2.0)" in red.
                double delta = value - currentValue;
                MutableComponent line = Component.literal(" " + getAttributeName(attr) + ": ")
                        .withStyle(ChatFormatting.WHITE)
                        .append(Component.literal(String.format("%+.1f", value)).withStyle(ChatFormatting.YELLOW));
                if (delta != 0.0) {
                    line.append(Component.literal(" (" + formatSignedDelta(delta) + ")")
                            .withStyle(delta > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
                }
                context.text(font, line, textX, currentY, 0xFFFFFFFF);
                currentY += font.lineHeight + 2;
            }

            return currentY + 7;
        }

        private int renderGrowth(GuiGraphicsExtractor context, int textX, int currentY) {
            if (selectedClass == null || selectedClass.getGrowthFactors().isEmpty()) return currentY;

            context.text(font, Component.literal("Level Growth").withStyle(ChatFormatting.GOLD), textX, currentY, 0xFFFFD700);
            currentY += font.lineHeight + 5;

            // Sorting by translated name gives a display order that does not depend on map
            // iteration order.
            var entries = selectedClass.getGrowthFactors().entrySet().stream()
                    .sorted(Comparator.comparing(entry -> getAttributeName(entry.getKey())))
                    .toList();

            for (var entry : entries) {
                String growthText = formatGrowth(entry.getValue());
                // Entries whose growth factors are both zero are skipped, but the section header
                // has already been drawn.
                if (growthText.isEmpty()) continue;
                Component growthLine = Component.literal(" " + getAttributeName(entry.getKey()) + ": ")
                        .withStyle(ChatFormatting.WHITE)
                        .append(Component.literal(growthText).withStyle(ChatFormatting.GREEN));
                context.text(font, growthLine, textX, currentY, 0xFFFFFFFF);
                currentY += font.lineHeight + 2;
            }

            return currentY + 7;
        }

        private int renderWeaponTags(GuiGraphicsExtractor context, int textX, int currentY, int maxWidth) {
            if (selectedClass == null) return currentY;
            var weaponTags = selectedClass.getAllowedWeaponTags();
            if (weaponTags.isEmpty()) return currentY;

            context.text(font, Component.literal("Class Weapons").withStyle(ChatFormatting.GOLD), textX, currentY, 0xFFFFD700);
            currentY += font.lineHeight + 5;

            // Tag paths are shortened, sorted alphabetically and joined into one comma-separated
            // string with a leading indent space. The string is then wrapped to maxWidth.
            String text = " " + String.join(", ", weaponTags.stream()
                    .map(tag -> formatTagPath(tag.location().getPath()))
                    .sorted()
                    .toList());

            for (String line : TextUtil.wrapText(font, text, maxWidth)) {
                context.text(font, Component.literal(line).withStyle(ChatFormatting.WHITE), textX, currentY, 0xFFFFFFFF);
                currentY += font.lineHeight + 2;
            }

            return currentY + 7;
        }

        private int renderBenefitLine(GuiGraphicsExtractor context, int textX, int currentY, int maxWidth, String label, String value, String deltaText) {
            // An empty value is shown as "none" in dark gray instead of a blank.
            MutableComponent line = Component.literal(" " + label + ": ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(value.isEmpty() ? "none" : value).withStyle(value.isEmpty() ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE));
            if (!deltaText.isEmpty()) {
                // Delta colour comes from the text's first character: "+" gives green, anything
                // else gives red.
                line.append(Component.literal(" (" + deltaText + ")")
                        .withStyle(deltaText.startsWith("+") ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            return renderWrappedLine(context, textX, currentY, maxWidth, line);
        }

        private int renderWrappedLine(GuiGraphicsExtractor context, int textX, int currentY, int maxWidth, Component component) {
            // Each wrapped line advances lineHeight + 2, and the returned y sits just below the
            // last line drawn.
            for (var line : font.split(component, maxWidth)) {
                context.text(font, line, textX, currentY, 0xFFFFFFFF);
                currentY += font.lineHeight + 2;
            }
            return currentY;
        }

        @Override
        protected boolean isFocusable() {
            return true;
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
            // Clicks go to the scrollbar behaviour, and the double-click flag is replaced with
            // false.
            return scroll.mouseClicked(event, false);
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent event, double dx, double dy) {
            return scroll.mouseDragged(event);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent event) {
            // The release is forwarded, but this always returns false.
            scroll.mouseReleased(event);
            return false;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double hAmount, double vAmount) {
            // Only the vertical amount is used; horizontal scrolling is ignored.
            return scroll.mouseScrolled(mouseX, mouseY, vAmount);
        }
    }
}
