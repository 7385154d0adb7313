// Stand-in for Plateau's FlowLayout (com.fenrolor.plateau.client.v2.ui.layout.FlowLayout): children in a row or a column.
package com.fenrolor.plateau.client.v2.ui.layout;

import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.LinearLayout;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

public class FlowLayout extends BaseContainerComponent<FlowLayout> {
    private final boolean vertical;
    private Align crossAlign = Align.START;

    public FlowLayout(boolean vertical, Sizing horizontalSizing, Sizing verticalSizing) {
        this.vertical = vertical;
        this.horizontalSizing = horizontalSizing;
        this.verticalSizing = verticalSizing;
    }

    /** Where children narrower than the layout sit across it. */
    public FlowLayout crossAlign(Align align) {
        this.crossAlign = align;
        if (width > 0 || height > 0) onMounted();
        return this;
    }

    @Override
    protected void onMounted() {
        LinearLayout.mount(children, vertical, innerX(), innerY(), innerWidth(), innerHeight(), gap, crossAlign.bias);
    }

    @Override
    public int determineHorizontalContentSize(int availableWidth) {
        int inner = Math.max(0, availableWidth - padding.horizontal());
        return padding.horizontal() + (vertical
                ? LinearLayout.contentCross(children, true, inner)
                : LinearLayout.contentMain(children, false, inner, gap));
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        int inner = Math.max(0, availableWidth - padding.horizontal());
        return padding.vertical() + (vertical
                ? LinearLayout.contentMain(children, true, inner, gap)
                : LinearLayout.contentCross(children, false, inner));
    }

    public enum Align {
        START(0f),
        CENTER(0.5f),
        END(1f);

        private final float bias;

        Align(float bias) {
            this.bias = bias;
        }
    }
}
