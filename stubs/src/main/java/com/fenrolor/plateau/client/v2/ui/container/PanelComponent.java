// Stand-in for Plateau's PanelComponent (com.fenrolor.plateau.client.v2.ui.container.PanelComponent): a titled panel laying out its children in a column.
package com.fenrolor.plateau.client.v2.ui.container;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.LinearLayout;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class PanelComponent extends BaseContainerComponent<PanelComponent> {
    private static final int HEADER_HEIGHT = 18;

    private final Component title;
    private Insets bodyPadding = Insets.of(6);

    public PanelComponent(String title) {
        this.title = Component.literal(title);
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.content();
    }

    /** Space between the panel's border (below the header) and its children. */
    public PanelComponent bodyPadding(Insets bodyPadding) {
        this.bodyPadding = bodyPadding == null ? Insets.none() : bodyPadding;
        if (width > 0 || height > 0) onMounted();
        return this;
    }

    private int bodyX() {
        return x + bodyPadding.left();
    }

    private int bodyY() {
        return y + HEADER_HEIGHT + bodyPadding.top();
    }

    private int bodyWidth() {
        return Math.max(0, width - bodyPadding.horizontal());
    }

    private int bodyHeight() {
        return Math.max(0, height - HEADER_HEIGHT - bodyPadding.vertical());
    }

    @Override
    protected void onMounted() {
        LinearLayout.mount(children, true, bodyX(), bodyY(), bodyWidth(), bodyHeight(), gap, 0f);
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        int inner = Math.max(0, availableWidth - bodyPadding.horizontal());
        return HEADER_HEIGHT + bodyPadding.vertical() + LinearLayout.contentMain(children, true, inner, gap);
    }

    @Override
    public int determineHorizontalContentSize(int availableWidth) {
        int inner = Math.max(0, availableWidth - bodyPadding.horizontal());
        return bodyPadding.horizontal() + Math.max(font.width(title) + 12, LinearLayout.contentCross(children, true, inner));
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        graphics.fill(x, y, x + width, y + height, theme.panel().bg());
        graphics.fill(x + 1, y + 1, x + width - 1, y + HEADER_HEIGHT, theme.panel().headerBg());
        graphics.outline(x, y, width, height, theme.panel().border());
        graphics.text(font, title, x + 6, y + (HEADER_HEIGHT - font.lineHeight) / 2 + 1, theme.text().accent(), true);
        graphics.enableScissor(x + 1, y + HEADER_HEIGHT, x + width - 1, y + height - 1);
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
        graphics.disableScissor();
    }
}
