// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): lays out components one after another along an axis.
package com.fenrolor.plateau.client.v2.ui.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Main axis: {@link Sizing.Fixed} and {@link Sizing.Content} children take their size, {@link Sizing.Fill}
 * children share what is left by weight. Cross axis: fixed, content, or the whole cross size for fill.
 * Margins are added around each child; {@code gap} goes between visible children.
 */
public final class LinearLayout {
    private LinearLayout() {
    }

    public static List<BaseComponent<?>> visible(List<BaseComponent<?>> children) {
        List<BaseComponent<?>> visible = new ArrayList<>();
        for (BaseComponent<?> child : children) if (child.isVisible()) visible.add(child);
        return visible;
    }

    /**
     * Mounts the visible children inside the rectangle.
     *
     * @param crossBias where a child smaller than the cross size sits: 0 start, 0.5 center, 1 end
     */
    public static void mount(List<BaseComponent<?>> children, boolean vertical, int x, int y, int width, int height,
                             int gap, float crossBias) {
        List<BaseComponent<?>> visible = visible(children);
        int n = visible.size();
        if (n == 0) return;
        int mainAvailable = vertical ? height : width;
        int crossAvailable = vertical ? width : height;

        int[] main = new int[n];
        int[] cross = new int[n];
        int used = gap * (n - 1);
        int fillWeight = 0;
        for (int i = 0; i < n; i++) {
            BaseComponent<?> child = visible.get(i);
            Insets m = child.margins();
            int mainMargins = vertical ? m.vertical() : m.horizontal();
            int crossMargins = vertical ? m.horizontal() : m.vertical();
            if (vertical) {
                cross[i] = crossSize(child, child.horizontalSizing(), crossAvailable - crossMargins, true);
            }
            Sizing sizing = vertical ? child.verticalSizing() : child.horizontalSizing();
            switch (sizing) {
                case Sizing.Fixed fixed -> main[i] = fixed.value();
                case Sizing.Content ignored -> main[i] = vertical
                        ? child.determineVerticalContentSize(cross[i])
                        : child.determineHorizontalContentSize(mainAvailable - mainMargins);
                case Sizing.Fill fill -> fillWeight += Math.max(0, fill.weight());
            }
            used += mainMargins + (sizing instanceof Sizing.Fill ? 0 : main[i]);
        }

        int remaining = Math.max(0, mainAvailable - used);
        int weightSoFar = 0;
        int given = 0;
        for (int i = 0; i < n; i++) {
            BaseComponent<?> child = visible.get(i);
            Sizing sizing = vertical ? child.verticalSizing() : child.horizontalSizing();
            if (sizing instanceof Sizing.Fill(int weight) && fillWeight > 0) {
                weightSoFar += Math.max(0, weight);
                int upTo = Math.round((float) remaining * weightSoFar / fillWeight);
                main[i] = upTo - given;
                given = upTo;
            }
            if (!vertical) {
                Insets m = child.margins();
                cross[i] = crossSize(child, child.verticalSizing(), crossAvailable - m.vertical(), false, main[i]);
            }
        }

        int pos = vertical ? y : x;
        for (int i = 0; i < n; i++) {
            BaseComponent<?> child = visible.get(i);
            Insets m = child.margins();
            if (vertical) {
                int free = Math.max(0, crossAvailable - m.horizontal() - cross[i]);
                int cx = x + m.left() + Math.round(free * crossBias);
                child.mount(cx, pos + m.top(), cross[i], main[i]);
                pos += m.vertical() + main[i] + gap;
            } else {
                int free = Math.max(0, crossAvailable - m.vertical() - cross[i]);
                int cy = y + m.top() + Math.round(free * crossBias);
                child.mount(pos + m.left(), cy, main[i], cross[i]);
                pos += m.horizontal() + main[i] + gap;
            }
        }
    }

    private static int crossSize(BaseComponent<?> child, Sizing sizing, int available, boolean vertical) {
        return crossSize(child, sizing, available, vertical, 0);
    }

    /** Cross size of a child: for a vertical layout its width, for a horizontal one its height at {@code childWidth}. */
    private static int crossSize(BaseComponent<?> child, Sizing sizing, int available, boolean vertical, int childWidth) {
        return switch (sizing) {
            case Sizing.Fixed fixed -> fixed.value();
            case Sizing.Content ignored -> Math.min(Math.max(0, available), vertical
                    ? child.determineHorizontalContentSize(Math.max(0, available))
                    : child.determineVerticalContentSize(childWidth));
            case Sizing.Fill ignored -> Math.max(0, available);
        };
    }

    /** Size the children need along the main axis (fill children count as 0), gaps included. */
    public static int contentMain(List<BaseComponent<?>> children, boolean vertical, int crossAvailable, int gap) {
        List<BaseComponent<?>> visible = visible(children);
        int total = gap * Math.max(0, visible.size() - 1);
        for (BaseComponent<?> child : visible) {
            Insets m = child.margins();
            if (vertical) {
                int w = crossSize(child, child.horizontalSizing(), crossAvailable - m.horizontal(), true);
                total += m.vertical() + switch (child.verticalSizing()) {
                    case Sizing.Fixed fixed -> fixed.value();
                    case Sizing.Content ignored -> child.determineVerticalContentSize(w);
                    case Sizing.Fill ignored -> 0;
                };
            } else {
                total += m.horizontal() + switch (child.horizontalSizing()) {
                    case Sizing.Fixed fixed -> fixed.value();
                    case Sizing.Content ignored -> child.determineHorizontalContentSize(crossAvailable);
                    case Sizing.Fill ignored -> 0;
                };
            }
        }
        return total;
    }

    /** Size the largest child needs across the axis (fill children count as 0). */
    public static int contentCross(List<BaseComponent<?>> children, boolean vertical, int available) {
        int max = 0;
        for (BaseComponent<?> child : visible(children)) {
            Insets m = child.margins();
            int size;
            if (vertical) {
                size = m.horizontal() + switch (child.horizontalSizing()) {
                    case Sizing.Fixed fixed -> fixed.value();
                    case Sizing.Content ignored -> child.determineHorizontalContentSize(available);
                    case Sizing.Fill ignored -> 0;
                };
            } else {
                int w = switch (child.horizontalSizing()) {
                    case Sizing.Fixed fixed -> fixed.value();
                    case Sizing.Content ignored -> child.determineHorizontalContentSize(available);
                    case Sizing.Fill ignored -> available;
                };
                size = m.vertical() + switch (child.verticalSizing()) {
                    case Sizing.Fixed fixed -> fixed.value();
                    case Sizing.Content ignored -> child.determineVerticalContentSize(w);
                    case Sizing.Fill ignored -> 0;
                };
            }
            max = Math.max(max, size);
        }
        return max;
    }
}
