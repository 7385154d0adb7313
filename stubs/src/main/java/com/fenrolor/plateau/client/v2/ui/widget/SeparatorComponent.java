// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): a thin divider line.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class SeparatorComponent extends BaseComponent<SeparatorComponent> {
    public SeparatorComponent() {
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fixed(1);
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(x, y, x + width, y + height, UITheme.current().panel().border());
    }
}
