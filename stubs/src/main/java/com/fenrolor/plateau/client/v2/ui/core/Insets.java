// Stand-in for Plateau's Insets (com.fenrolor.plateau.client.v2.ui.core.Insets): padding or margins on the four sides.
package com.fenrolor.plateau.client.v2.ui.core;

/** Sides in CSS order: top, right, bottom, left. */
public record Insets(int top, int right, int bottom, int left) {
    private static final Insets NONE = new Insets(0, 0, 0, 0);

    public static Insets none() {
        return NONE;
    }

    /** The same on all four sides. */
    public static Insets of(int all) {
        return new Insets(all, all, all, all);
    }

    /** {@code vertical} on top and bottom, {@code horizontal} on the left and right. */
    public static Insets of(int vertical, int horizontal) {
        return new Insets(vertical, horizontal, vertical, horizontal);
    }

    public static Insets of(int top, int right, int bottom, int left) {
        return new Insets(top, right, bottom, left);
    }

    /** left + right */
    public int horizontal() {
        return left + right;
    }

    /** top + bottom */
    public int vertical() {
        return top + bottom;
    }
}
