// Stand-in for Minecraft's Style (net.minecraft.network.chat.Style): immutable text style (color, bold, italic, ..., font); null means "inherit".
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/**
 * This stub keeps no click or hover event, which Minecraft's Style also holds and compares in
 * equals.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);

    private final TextColor color;
    private final Integer shadowColor;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final String insertion;
    private final FontDescription font;

    private Style(TextColor color, Integer shadowColor, Boolean bold, Boolean italic, Boolean underlined,
                  Boolean strikethrough, Boolean obfuscated, String insertion, FontDescription font) {
        this.color = color;
        this.shadowColor = shadowColor;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
        this.font = font;
    }

    public TextColor getColor() { return color; }

    public Integer getShadowColor() { return shadowColor; }

    public boolean isBold() { return bold == Boolean.TRUE; }

    public boolean isItalic() { return italic == Boolean.TRUE; }

    public boolean isUnderlined() { return underlined == Boolean.TRUE; }

    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }

    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }

    public String getInsertion() { return insertion; }

    public FontDescription getFont() { return font != null ? font : FontDescription.DEFAULT; }

    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor c) { return new Style(c, shadowColor, bold, italic, underlined, strikethrough, obfuscated, insertion, font); }

    public Style withColor(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withShadowColor(int argb) { return new Style(color, argb, bold, italic, underlined, strikethrough, obfuscated, insertion, font); }

    public Style withoutShadow() { return withShadowColor(0); }

    public Style withBold(Boolean b) { return new Style(color, shadowColor, b, italic, underlined, strikethrough, obfuscated, insertion, font); }

    public Style withItalic(Boolean b) { return new Style(color, shadowColor, bold, b, underlined, strikethrough, obfuscated, insertion, font); }

    public Style withUnderlined(Boolean b) { return new Style(color, shadowColor, bold, italic, b, strikethrough, obfuscated, insertion, font); }

    public Style withStrikethrough(Boolean b) { return new Style(color, shadowColor, bold, italic, underlined, b, obfuscated, insertion, font); }

    public Style withObfuscated(Boolean b) { return new Style(color, shadowColor, bold, italic, underlined, strikethrough, b, insertion, font); }

    public Style withInsertion(String s) { return new Style(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, s, font); }

    public Style withFont(FontDescription f) { return new Style(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, insertion, f); }

    /** Applies one legacy format code: a color sets the color, a format turns its flag on, RESET clears all. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style with the unset fields taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color,
                shadowColor != null ? shadowColor : parent.shadowColor,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(shadowColor, s.shadowColor)
                && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font));
    }

    @Override
    public int hashCode() { return Objects.hash(color, shadowColor, bold, italic, underlined, strikethrough, obfuscated, insertion, font); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", font=" + font + "}";
    }
}
