// Stand-in for Minecraft's FormattedCharSequence (net.minecraft.util.FormattedCharSequence): styled text handed out code point by code point.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is passed as is; Minecraft sends U+FFFD instead.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    /** The plain text of a sequence (not in Minecraft; used by stand-ins that measure text). */
    static String toPlainString(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((pos, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
