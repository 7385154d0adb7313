/*
 * Shows the player's skill tree as one input-handling component filling the screen below the tab
 * header. The component draws a SkillTreeViewer inset by a fixed padding. Over that it draws a
 * centred status line with the current class, unspent points and learned-skill count, then the
 * toasts. Keyboard and mouse events go straight to the viewer, except one key that toggles the
 * viewer's editor mode.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.tree.SkillTreeViewer;
import com.fenrolor.leklai.client.toast.ToastRenderer;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.plateau.client.v1.ui.core.UIComponent;
import com.fenrolor.plateau.client.v1.ui.screen.Tab;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

public class SkillLearningTab extends Tab {



    /**
     * Inset applied on every side of the tree area, so the viewer loses twice this value in width
     * and in height.
     */
    private static final int CONTENT_PADDING = 10;


    public SkillLearningTab(Identifier id) {
        super(id, Component.literal("Skills"), Leklai.id("overlay/skills"));
    }


    @Override
    protected void buildWidgets(TabContext ctx) {
        // With no player there is no class component to read, so no widgets are added.
        if (this.minecraft.player == null) return;
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.player);

        SkillTreeViewer skillTree = new SkillTreeViewer(classComponent, this.minecraft);


        int sw = ctx.screenWidth();
        int sh = ctx.screenHeight();
        int startY = ctx.contentStartY();
        // The bridge spans the full width from contentStartY to the bottom. For example, a screen
        // height of 240 with startY 30 gives a height of 210, and the tree then renders 190 tall.
        addWidget(new SkillTreeBridge(0, startY, sw, sh - startY, classComponent, skillTree));
    }

    private static class SkillTreeBridge extends UIComponent {
        private final PlayerClassComponent classComponent;
        private final SkillTreeViewer skillTree;

        SkillTreeBridge(int x, int y, int width, int height, PlayerClassComponent classComponent, SkillTreeViewer skillTree) {
            super(x, y, width, height);
            this.classComponent = classComponent;
            this.skillTree = skillTree;
        }

        @Override
        protected void renderComponent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
            // The tree's left edge is the absolute CONTENT_PADDING, which matches the bridge
            // because it is always built at x 0.
            skillTree.render(context, font, CONTENT_PADDING, y + CONTENT_PADDING,
                    width - CONTENT_PADDING * 2, height - CONTENT_PADDING * 2, delta, mouseX, mouseY);
            // The status line is built after the tree is drawn, so its backdrop and text sit on
            // top of the tree.
            PlayerClass currentClass = classComponent.getCurrentClass();
            int availablePoints = classComponent.getClassPoints();
            int learnedCount = classComponent.getLearnedSkills(true).size();
            // The points count is gold when points are available and gray at zero.
            Component statsLine = currentClass.getDisplayName().copy()
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    .append(Component.literal("  ").withStyle(ChatFormatting.RESET))
                    .append(Component.literal("Points: " + availablePoints)
                            .withStyle(availablePoints > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY))
                    .append(Component.literal(" | Learned: " + learnedCount).withStyle(ChatFormatting.GRAY));
            // The text baseline row sits one line height plus 6 above the bridge's bottom edge.
            int bottomY = y + height - font.lineHeight - 6;
            int statsW = font.width(statsLine) + 12;
            // Centres the backdrop horizontally. For example, text 100 wide gives statsW 112, and
            // a bridge 400 wide gives statsX 144, so the translucent fill spans from 142 to 256.
            int statsX = (width - statsW) / 2;
            context.fill(statsX - 2, bottomY - 3, statsX + statsW, bottomY + font.lineHeight + 3, 0xCC000000);
            context.text(font, statsLine, statsX + 4, bottomY, 0xFFFFFFFF, true);
            // Toasts are drawn last so they overlay both the tree and the status line.
            ToastRenderer.renderToasts(context, width, delta);

        }

        @Override
        public boolean keyPressed(KeyEvent e) {
            // F8 toggles the skill tree editor
            if (e.key() == 297) {
                // Returning true consumes the key, so the viewer's own key handling never sees it.
                skillTree.toggleEditorMode();
                return true;
            }
            // All other keys go to the viewer as a bare key code.
            return skillTree.keyPressed(e.key());
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent e, boolean doubleClick) {
            return skillTree.mouseClicked(e, doubleClick);
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent e, double dx, double dy) {
            // The drag deltas are dropped, and the viewer works only from the event.
            return skillTree.mouseDragged(e);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent e) {
            return skillTree.mouseReleased(e);
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
            // Only vertical scroll reaches the viewer, and horizontal scroll is ignored.
            return skillTree.mouseScrolled(mx, my, vertical);
        }
    }
}
