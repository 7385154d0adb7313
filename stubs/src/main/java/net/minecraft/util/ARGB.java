// Stand-in for Minecraft's ARGB (net.minecraft.util.ARGB): packing, unpacking and blending of 0xAARRGGBB colors.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int alpha(int c) { return c >>> 24; }

    public static int red(int c) { return c >> 16 & 0xFF; }

    public static int green(int c) { return c >> 8 & 0xFF; }

    public static int blue(int c) { return c & 0xFF; }

    public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF); }

    public static int color(int r, int g, int b) { return color(255, r, g, b); }

    /** The RGB of {@code rgb} with the given 0-255 alpha. */
    public static int color(int alpha, int rgb) { return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF); }

    /** The RGB of {@code rgb} with the given 0-1 alpha. */
    public static int color(float alpha, int rgb) { return as8BitChannel(alpha) << 24 | (rgb & 0xFFFFFF); }

    public static int colorFromFloat(float a, float r, float g, float b) {
        return color(as8BitChannel(a), as8BitChannel(r), as8BitChannel(g), as8BitChannel(b));
    }

    public static int as8BitChannel(float v) { return Mth.floor(Mth.clamp(v, 0.0F, 1.0F) * 255.0F); }

    public static float from8BitChannel(int v) { return v / 255.0F; }

    public static float alphaFloat(int c) { return from8BitChannel(alpha(c)); }

    public static float redFloat(int c) { return from8BitChannel(red(c)); }

    public static float greenFloat(int c) { return from8BitChannel(green(c)); }

    public static float blueFloat(int c) { return from8BitChannel(blue(c)); }

    public static int opaque(int c) { return c | 0xFF000000; }

    public static int transparent(int c) { return c & 0x00FFFFFF; }

    public static int white(float alpha) { return color(alpha, 0xFFFFFF); }

    public static int multiplyAlpha(int c, float factor) { return color(as8BitChannel(alphaFloat(c) * factor), c); }

    /** Scales the red, green and blue channels by {@code scale}, keeping alpha. */
    public static int scaleRGB(int c, float scale) {
        return color(alpha(c), clamp255((int) (red(c) * scale)), clamp255((int) (green(c) * scale)), clamp255((int) (blue(c) * scale)));
    }

    public static int scaleRGB(int c, int scale) { return scaleRGB(c, scale / 255.0F); }

    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }

    /** Channel-wise linear blend. */
    public static int lerp(float t, int from, int to) {
        return color(Mth.lerpInt(t, alpha(from), alpha(to)), Mth.lerpInt(t, red(from), red(to)),
                Mth.lerpInt(t, green(from), green(to)), Mth.lerpInt(t, blue(from), blue(to)));
    }

    /** Blend done in linear light: channels are decoded from sRGB, mixed, and encoded again; alpha is mixed linearly. */
    public static int srgbLerp(float t, int from, int to) {
        return color(Mth.lerpInt(t, alpha(from), alpha(to)),
                srgbMix(t, red(from), red(to)), srgbMix(t, green(from), green(to)), srgbMix(t, blue(from), blue(to)));
    }

    private static int srgbMix(float t, int a, int b) {
        double la = toLinear(a / 255.0), lb = toLinear(b / 255.0);
        return clamp255((int) Math.round(toSrgb(la + (lb - la) * t) * 255.0));
    }

    private static double toLinear(double c) { return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4); }

    private static double toSrgb(double c) { return c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1.0 / 2.4) - 0.055; }

    private static int clamp255(int v) { return Math.max(0, Math.min(255, v)); }
}
