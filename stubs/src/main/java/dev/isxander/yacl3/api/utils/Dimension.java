// Stand-in for YACL's Dimension (dev.isxander.yacl3.api.utils.Dimension): a widget's rectangle.
package dev.isxander.yacl3.api.utils;

public interface Dimension<T extends Number> {
    static Dimension<Integer> ofInt(int x, int y, int width, int height) {
        return new IntDimension(x, y, width, height);
    }

    T x();

    T y();

    T width();

    T height();

    /** x + width. */
    T xLimit();

    /** y + height. */
    T yLimit();

    boolean isPointInside(T pointX, T pointY);

    record IntDimension(Integer x, Integer y, Integer width, Integer height) implements Dimension<Integer> {
        @Override
        public Integer xLimit() {
            return x + width;
        }

        @Override
        public Integer yLimit() {
            return y + height;
        }

        @Override
        public boolean isPointInside(Integer pointX, Integer pointY) {
            return pointX >= x && pointX <= xLimit() && pointY >= y && pointY <= yLimit();
        }
    }
}
