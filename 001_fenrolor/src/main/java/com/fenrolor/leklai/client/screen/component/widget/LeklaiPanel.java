/*
 * Lays out and draws a titled panel: a header strip with the title and a separator line, then a
 * body where visible children are stacked top to bottom inside bodyPadding. onMounted runs
 * mountChildren, which first sizes Fixed and Content children and then splits the leftover body
 * height among Fill children by weight. determineVerticalContentSize measures the same stack, and
 * typed characters go only to the focused child.
 */
package com.fenrolor.leklai.client.screen.component.widget;

import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

public final class LeklaiPanel extends BaseContainerComponent<LeklaiPanel> {
    /**
     * Height of the title strip; body layout, the separator line and the child clip area are all
     * offset by it.
     */
    private static final int HEADER_HEIGHT = 22;

    private Component title;
    private Insets bodyPadding = Insets.of(8, 10);

    public LeklaiPanel(Component title) {
        this.title = title;
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
    }

    public LeklaiPanel(String title) {
        this(Component.literal(title));
    }

    public LeklaiPanel title(Component title) {
        this.title = title;
        return this;
    }

    public LeklaiPanel bodyPadding(Insets padding) {
        // A null padding becomes no padding, so layout never has to check for null.
        this.bodyPadding = padding == null ? Insets.none() : padding;
        // Re-runs layout at the current bounds so the new padding takes effect at once.
        mountChildren();
        return this;
    }

    @Override
    protected void onMounted() {
        mountChildren();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (width <= 0 || height <= 0) return;
        UITheme theme = UITheme.current();
        int bgTop = 0xE014151B;
        int bgBottom = 0xF0181A22;
        // The background is inset one pixel so the outline drawn next sits on the outer edge.
        GuiUtils.renderVerticalGradient(graphics, x + 1, y + 1, width - 2, height - 2, bgTop, bgBottom);
        graphics.outline(x, y, width, height, theme.panel().border());
        graphics.text(font, title, x + 10, y + 7, theme.text().accent(), true);
        GuiUtils.renderHorizontalLineWithCenterGradient(
                graphics, x + 6, y + HEADER_HEIGHT, width - 12, 1, theme.text().accent(),
                0x202020
        );
        // The clip starts one pixel below the separator and stays inside the border, so a child
        // extending past the body is cut off rather than drawn over the header or frame.
        graphics.enableScissor(x + 1, y + HEADER_HEIGHT + 1, x + width - 1, y + height - 1);
        for (BaseComponent<?> child : children) {
            if (child.isVisible()) child.extractRenderState(graphics, mouseX, mouseY, delta);
        }
        graphics.disableScissor();
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        int bodyWidth = Math.max(0, availableWidth - bodyPadding.horizontal());
        int total = HEADER_HEIGHT + bodyPadding.vertical();
        for (BaseComponent<?> child : visibleChildren()) {
            int childHeight = switch (child.verticalSizing()) {
                case Sizing.Fixed fixed -> fixed.value();
                case Sizing.Content ignored -> child.determineVerticalContentSize(bodyWidth);
                // Fill children add only their margins here, since they just take whatever height
                // is left when mounted.
                case Sizing.Fill ignored -> 0;
            } + child.margins().vertical();
            total += childHeight;
        }
        return total;
    }

    @Override
    public boolean charTyped(@NonNull CharacterEvent event) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.charTyped(event);
    }

    private void mountChildren() {
        // Skips layout until the panel is wider than zero and taller than the header, leaving
        // children untouched.
        if (width <= 0 || height <= HEADER_HEIGHT) return;

        var visible = visibleChildren();
        int bodyX = x + bodyPadding.left();
        int bodyY = y + HEADER_HEIGHT + bodyPadding.top();
        int bodyWidth = Math.max(0, width - bodyPadding.horizontal());
        int bodyHeight = Math.max(0, height - HEADER_HEIGHT - bodyPadding.vertical());

        int fixedHeight = 0;
        int fillWeight = 0;
        int[] heights = new int[visible.size()];

        // First pass: Fixed and Content heights plus margins go into fixedHeight, and Fill weights
        // (negatives clamped to zero) into fillWeight.
        for (int index = 0; index < visible.size(); index++) {
            BaseComponent<?> child = visible.get(index);
            int availableWidth = Math.max(0, bodyWidth - child.margins().horizontal());
            switch (child.verticalSizing()) {
                case Sizing.Fixed fixed -> {
                    heights[index] = fixed.value();
                    fixedHeight += fixed.value() + child.margins().vertical();
                }
                case Sizing.Content ignored -> {
                    heights[index] = child.determineVerticalContentSize(availableWidth);
                    fixedHeight += heights[index] + child.margins().vertical();
                }
                case Sizing.Fill fill -> fillWeight += Math.max(0, fill.weight());
            }
        }

        // Example: body height 200, fixed children using 50, and Fill weights 1 and 2 give
        // remaining 150 and fillUnit 50, so heights 50 and 100; if fixed children already fill the
        // body, Fill children get zero height.
        int remaining = Math.max(0, bodyHeight - fixedHeight);
        float fillUnit = fillWeight > 0 ? (float) remaining / fillWeight : 0f;
        int nextY = bodyY;
        for (int index = 0; index < visible.size(); index++) {
            BaseComponent<?> child = visible.get(index);
            if (child.verticalSizing() instanceof Sizing.Fill(int weight)) {
                heights[index] = Math.max(0, Math.round(fillUnit * Math.max(0, weight)));
            }
            int childWidth = switch (child.horizontalSizing()) {
                case Sizing.Fixed fixed -> fixed.value();
                case Sizing.Content ignored -> child.determineHorizontalContentSize(bodyWidth);
                // Fill width is the body width minus the child's horizontal margins, while Fixed
                // and Content widths are used as given.
                case Sizing.Fill ignored -> Math.max(0, bodyWidth - child.margins().horizontal());
            };
            child.mount(
                    bodyX + child.margins().left(),
                    nextY + child.margins().top(),
                    childWidth,
                    heights[index]
            );
            // Children stack with no spacing beyond their own margins.
            nextY += heights[index] + child.margins().vertical();
        }
    }

    private List<BaseComponent<?>> visibleChildren() {
        return children.stream().filter(BaseComponent::isVisible).toList();
    }

}
