// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): a text label, wrapped to its width.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class LabelComponent extends BaseComponent<LabelComponent> {
    private final Component text;
    private int color;
    private boolean centered;

    public LabelComponent(Component text, int color) {
        this.text = text;
        this.color = color;
        this.horizontalSizing = Sizing.content();
        this.verticalSizing = Sizing.content();
    }

    public LabelComponent centered(boolean centered) {
        this.centered = centered;
        return this;
    }

    /** Uses the theme's secondary text color. */
    public LabelComponent secondary() {
        this.color = UITheme.current().text().secondary();
        return this;
    }

    /** Uses the theme's disabled text color. */
    public LabelComponent disabled() {
        this.color = UITheme.current().text().disabled();
        return this;
    }

    private List<FormattedCharSequence> lines(int availableWidth) {
        return font.split(text, Math.max(1, availableWidth - padding.horizontal()));
    }

    @Override
    public int determineHorizontalContentSize(int availableWidth) {
        return font.width(text) + padding.horizontal();
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        int lines = availableWidth > 0 ? lines(availableWidth).size() : 1;
        return lines * (font.lineHeight + 1) + padding.vertical();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        List<FormattedCharSequence> lines = lines(width);
        int lineY = y + padding.top() + Math.max(0, (height - padding.vertical() - lines.size() * (font.lineHeight + 1)) / 2);
        for (FormattedCharSequence line : lines) {
            if (centered) graphics.centeredText(font, line, x + width / 2, lineY, color);
            else graphics.text(font, line, x + padding.left(), lineY, color, false);
            lineY += font.lineHeight + 1;
        }
    }
}
