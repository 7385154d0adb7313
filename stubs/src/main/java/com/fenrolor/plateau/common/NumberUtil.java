// Stand-in for Plateau's NumberUtil (com.fenrolor.plateau.common.NumberUtil): number formatting for UI text.
package com.fenrolor.plateau.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public final class NumberUtil {
    private NumberUtil() {
    }

    /** Whole number with thousands separators, e.g. 1234567 -> "1,234,567". */
    public static String formatNumber(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /** Rounded to at most two decimals, trailing zeros dropped, e.g. 15.000001 -> "15", 0.125 -> "0.13". */
    public static String formatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (rounded.signum() == 0) return "0";
        return rounded.toPlainString();
    }

    /** Fixed number of decimals, e.g. (2.5, 1) -> "2.5", (2, 2) -> "2.00". */
    public static String formatDouble(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", value);
    }
}
