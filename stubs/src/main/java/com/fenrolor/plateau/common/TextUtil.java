// Stand-in for Plateau's TextUtil (com.fenrolor.plateau.common.TextUtil): fitting text to a pixel width with a Font.
package com.fenrolor.plateau.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

public final class TextUtil {
    private static final String ELLIPSIS = "...";

    private TextUtil() {
    }

    /** Cuts {@code text} to one line no wider than {@code maxWidth}, ending in "..." when it was cut. */
    public static String warpLine(String text, int maxWidth, Font font) {
        if (text == null) return "";
        if (font.width(text) <= maxWidth) return text;
        int ellipsisWidth = font.width(ELLIPSIS);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String next = sb.toString() + text.charAt(i);
            if (font.width(next) + ellipsisWidth > maxWidth) break;
            sb.append(text.charAt(i));
        }
        return sb + ELLIPSIS;
    }

    /** Breaks {@code text} into lines no wider than {@code maxWidth}, at spaces where possible. */
    public static List<String> wrapText(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (font.width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                // a single word wider than the line is broken by characters
                for (int i = 0; i < word.length(); i++) {
                    if (!line.isEmpty() && font.width(line.toString() + word.charAt(i)) > maxWidth) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    line.append(word.charAt(i));
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
