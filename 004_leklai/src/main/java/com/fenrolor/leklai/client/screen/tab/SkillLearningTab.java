/*
 * Builds a tab that gives its whole content area below the tab header to a skill tree viewer bound
 * to the local player's class component, through an inner bridge component. The bridge draws the
 * tree, then a footer showing the current class name, unspent class stat points and learned skill
 * count, then toasts. Keys and mouse events go to the viewer, and the viewer's boolean result
 * reports whether each event was handled.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.client.screen.component.tree.SkillTreeViewer;
import com.fenrolor.leklai.client.toast.ToastRenderer;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.classes.PlayerClass;
import com.fenrolor.plateau.client.impl.ui.core.UIComponent;
import com.fenrolor.plateau.client.impl.ui.screen.Tab;
import com.fenrolor.plateau.client.impl.ui.screen.TabContext;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Tab for viewing and managing the skill tree.
 * <p>
 * The node grid fills the full content area; the stats footer is
 * centered at the bottom of the content area.
 * <p>
 * Supports an editor mode toggle (Key: F8).
 */
public class SkillLearningTab extends Tab {

    /**
     * Inset in pixels on every side of the tree. It is subtracted twice from width and height, so
     * 400 px of content leaves a 380 px wide tree.
     */
    private static final int CONTENT_PADDING = 10;

    public SkillLearningTab() {
        super("skill_learning", class_2561.method_43470("Skills"));
    }

    protected void buildWidgets(TabContext ctx) {
        // Without a player there is no class component to look up, so the tab is left with no
        // widgets.
        if (minecraft.field_1724 == null) return;

        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724);
        SkillTreeViewer skillTree = new SkillTreeViewer(classComponent, minecraft);

        int sw = ctx.screenWidth();
        int sh = ctx.screenHeight();
        int startY = ctx.contentStartY();

        // The bridge starts at x 0 and runs from the content start to the screen bottom. For
        // example, a screen height of 240 with startY 30 gives a height of 210.
        addWidget(new SkillTreeBridge(0, startY, sw, sh - startY, classComponent, skillTree));
    }

    private static class SkillTreeBridge extends UIComponent {
        private final PlayerClassComponent classComponent;
        private final SkillTreeViewer skillTree;

        SkillTreeBridge(int x, int y, int width, int height,
                        PlayerClassComponent classComponent, SkillTreeViewer skillTree) {
            super(x, y, width, height);
            this.classComponent = classComponent;
            this.skillTree = skillTree;
        }

        protected void renderComponent(class_332 context, int mouseX, int mouseY, float delta) {
            // The tree is drawn before the footer, so the footer panel is painted over the tree's
            // bottom edge wherever the two overlap.
            skillTree.render(context, font, CONTENT_PADDING, y + CONTENT_PADDING,
                    width - CONTENT_PADDING * 2, height - CONTENT_PADDING * 2,
                    delta, mouseX, mouseY);

            // Stats footer — centered at the bottom of the component
            final PlayerClass currentClass = classComponent.getClassManager().getCurrentClass();
            final int availablePoints = classComponent.getClassManager().getClassStatPoints();
            final int learnedCount = classComponent.getLearnedSkills(true).size();

            // The class name takes two formats, and the points segment switches format depending
            // on whether any points remain above zero.
            class_2561 statsLine = currentClass.getDisplayName().method_27661()
                .method_27695(new class_124[]{class_124.field_1068, class_124.field_1067})
                .method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1070))
                .method_10852(class_2561.method_43470("Points: " + availablePoints)
                    .method_27692(availablePoints > 0 ? class_124.field_1065 : class_124.field_1080))
                .method_10852(class_2561.method_43470(" | Learned: " + learnedCount)
                    .method_27692(class_124.field_1080));

            // The panel is one text line plus 6 px high and the measured line plus 12 px wide. A
            // 100 px line gives a 112 px panel, centred at (width - 112) / 2 and resting on the
            // component's bottom.
            int panelH = font.field_2000 + 6;
            int panelW = font.method_27525(statsLine) + 12;
            int panelX = (width - panelW) / 2;
            int panelY = y + height - panelH;

            // The translucent black backdrop reaches 2 px left of and 3 px above the panel origin,
            // and the text is then drawn 4 px in from panelX.
            context.method_25294(panelX - 2, panelY - 3, panelX + panelW, panelY + font.field_2000 + 3, 0xCC000000);

            // Centered statsLine
            context.method_51439(font, statsLine, panelX + 4, panelY, 0xFFFFFFFF, true);

            // Render toasts at the very end
            ToastRenderer.renderToasts(context, width, delta / 20.0f);
        }

        public boolean method_25404(class_11908 keyInput) {
            // Toggle editor mode with F8 before forwarding to tree viewer
            if (keyInput.comp_4795() == 297) { // GLFW.GLFW_KEY_F8
                skillTree.toggleEditorMode();
                return true;
            }
            // Keys other than F8 pass only their key code to the viewer.
            return skillTree.keyPressed(keyInput.comp_4795());
        }

        public boolean method_25402(class_11909 click, boolean doubled) {
            // Clicks, drags and releases are forwarded unchanged.
            return skillTree.mouseClicked(click, doubled);
        }

        @Override
        public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
            return skillTree.mouseDragged(click, offsetX, offsetY);
        }

        @Override
        public boolean method_25406(class_11909 click) {
            return skillTree.mouseReleased(click);
        }

        public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
            // Scrolling is forwarded with both axes, leaving any zoom or pan to the viewer.
            return skillTree.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
    }
}
