// Stand-in for Minecraft's Font (net.minecraft.client.gui.Font): line height 9; a text's width is computed from its length (6 px per character, the width of most glyphs of the default font), not from glyph metrics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /** Draws nothing: no glyphs are loaded here. */
    public void drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                            MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
    }

    public int width(String text) {
        // Formatting codes count as characters here, while Minecraft's width skips them.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(FormattedCharSequence.toPlainString(text));
    }

    /** Word-wraps the text's plain string into lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Every line gets only the root style; Minecraft keeps each part's own style.
        Style style = text.getStyle();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (candidate.length() <= perLine) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(FormattedCharSequence.forward(line.toString(), style));
                    line.setLength(0);
                }
                String rest = word;
                while (rest.length() > perLine) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, perLine), style));
                    rest = rest.substring(perLine);
                }
                line.append(rest);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }
}
