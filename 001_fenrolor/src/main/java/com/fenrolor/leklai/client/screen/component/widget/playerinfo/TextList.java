/*
 * Shows a searchable list of text lines, where each element's text is a pattern whose "$key"
 * tokens are filled from a values map. Every element is kept, and filteredItems is refilled from
 * them whenever the search query changes. rebuildRows then replaces the list body's children with
 * fresh rows. Rows whose raw text has no lowercase letters draw as fixed-height headers with an
 * optional icon. Other rows split their formatted text at the first colon into a label column and
 * a wrapped value column. updateValues swaps the map and relays out the list without re-running
 * the filter.
 */
package com.fenrolor.leklai.client.screen.component.widget.playerinfo;

import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.component.widget.LeklaiSearchableScroll;
import com.fenrolor.plateau.client.v1.ui.core.UISounds;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;

/**
 * Searchable stat list: a {@link LeklaiSearchableScroll} whose body holds one
 * {@link TextListRow} per line. The widget owns search + filtering only; rows
 * are plain child components rebuilt when the filter changes.
 */
public final class TextList extends LeklaiSearchableScroll<TextList> {
    private static final int ICON_SIZE = 16;
    private static final int SEARCH_HEIGHT = 20;
    private static final int SEARCH_GAP = 5;

    /**
     * Vertical inset around a row's text block.
     */
    private static final int ROW_PADDING = 3;

    private static final int CLR_LABEL_REST = 0xFFBBAA88;
    private static final int CLR_LABEL_HOT  = 0xFFEEDDAA;
    private static final int CLR_VALUE_REST = 0xFFB89A52;
    private static final int CLR_VALUE_HOT  = 0xFFD4B97A;
    private static final int CLR_DIVIDER   = 0x33786050;   // shared grid line
    private static final int CLR_HEADER_BG = 0x18FFEECC;   // faint header band

    /**
     * The source list is read for filtering and never modified here. filteredItems is the working
     * copy that rows are built from.
     */
    private final List<ListElement> allItems;
    private final List<ListElement> filteredItems;

    /**
     * Read on every format call, both during filtering and when each row draws or measures itself.
     */
    private Map<String, Object> values;

    /**
     * The previous query, kept only to detect the change from a non-blank query to a blank one.
     */
    private String lastSearchQuery = "";

    public TextList(List<ListElement> elements, Map<String, Object> initialValues) {
        super(Component.translatable("gui.recipebook.search_hint"),
                SEARCH_HEIGHT, SEARCH_GAP, Insets.of(4), 2);
        this.allItems = elements;
        this.filteredItems = new ArrayList<>(elements);
        this.values = initialValues;
        // Builds the rows once at construction, so every element shows before any search.
        rebuildRows();
    }

    public static class StringFormatter {
        public static String format(String pattern, Map<String, Object> params) {
            // A null pattern yields "", and a null map returns the pattern unchanged.
            if (pattern == null || params == null) return pattern != null ? pattern : "";

            String result = pattern;
            // Each key becomes the token "$key", and every occurrence of it is replaced.
            for (var entry : params.entrySet()) {
                String token = "$" + entry.getKey();
                if (result.contains(token)) {
                    String replacement = formatValue(entry.getValue());
                    result = result.replace(token, replacement);
                }
            }
            return result;
        }

        private static String formatValue(Object v) {
            // Integers print as plain digits, and floats and doubles print with two decimals (1.5f
            // becomes "1.50"). Null and any other type, such as Long, print as "N/A".
            return switch (v) {
                case null -> "N/A";
                case Short s -> String.valueOf(s);
                case Integer i -> String.format("%d", i);
                case Float f -> String.format("%.2f", f);
                case Double d -> String.format("%.2f", d);
                case String s -> s;
                default -> "N/A";
            };
        }
    }

    /**
     * Returns the last dot-separated segment of the string with underscores replaced by spaces,
     * or the string itself when it has no dot.
     */
    private static String extractTranslationKey(String componentString) {
        // For example, "a.b.max_health" becomes "max health".
        if (componentString.contains(".")) {
            String[] parts = componentString.split("\\.");
            return parts[parts.length - 1].replace("_", " ");
        }
        return componentString;
    }

    /**
     * Check if text matches the search query.
     * Matches if:
     * - the query fuzzy-matches the text (see {@link #fuzzyMatch}), OR
     * - every whitespace-separated term of the query occurs in the text
     */
    private static boolean matchesSearch(String text, String query) {
        return fuzzyMatch(text, query) || containsSearchTerms(text, query);
    }

    /**
     * Performs fuzzy string matching on two strings, determining if all characters in the query string appear
     * in the text string in the same order but possibly not contiguously.
     *
     * @param text  The string to be searched within.
     * @param query The string to match against the text.
     * @return true if the query matches the text by fuzzy matching, false otherwise.
     */
    private static boolean fuzzyMatch(String text, String query) {
        if (text == null || query == null) return false;

        text = text.toLowerCase(Locale.ROOT);
        query = query.toLowerCase(Locale.ROOT);

        // A direct substring match skips the subsequence scan.
        if (text.contains(query)) return true;

        int queryIndex = 0;
        // Greedy in-order scan. For query "mxh" on "max health", m matches index 0, x index 2 and
        // h index 4, so it matches.
        for (int i = 0; i < text.length() && queryIndex < query.length(); i++) {
            if (text.charAt(i) == query.charAt(queryIndex)) {
                queryIndex++;
            }
        }
        return queryIndex == query.length();
    }

    private static boolean containsSearchTerms(String text, String query) {
        if (text == null || query == null) return false;

        text = text.toLowerCase(Locale.ROOT);
        query = query.toLowerCase(Locale.ROOT);

        // Every whitespace-separated term must appear somewhere in the text, in any order.
        String[] terms = query.split("\\s+");
        for (String term : terms) {
            if (!text.contains(term)) {
                return false;
            }
        }
        return true;
    }

    public void updateValues(Map<String, Object> newValues) {
        // The current filter is not re-run, so the rows shown keep the old filtering until the
        // next search change, though they draw with the new values.
        this.values = newValues;
        relayoutListBody();
    }

    @Override
    protected void onSearchChanged(String query) {
        applySearchFilter();
    }

    private void applySearchFilter() {
        String query = searchQuery();

        filteredItems.clear();

        // A blank query, including only whitespace, restores every element.
        if (query.isBlank()) {
            filteredItems.addAll(allItems);
        } else {
            for (ListElement element : allItems) {
                String original = element.text().getString();
                String formattedText = StringFormatter.format(original, values);
                String translationKey = extractTranslationKey(original);

                // An element is kept if either its formatted text or the last key segment of its
                // raw text matches.
                if (matchesSearch(formattedText, query) || matchesSearch(translationKey, query)) {
                    filteredItems.add(element);
                }
            }
        }

        // Reset scroll when clearing search (going from filtered to unfiltered).
        boolean shouldResetScroll = query.isBlank() && !lastSearchQuery.isBlank();
        lastSearchQuery = query;

        rebuildRows();

        if (shouldResetScroll) {
            listBody.resetScroll();
        }
    }

    private void rebuildRows() {
        // Whole-list replacement on filter change, never per-frame.
        listBody.getChildren().clear();

        for (ListElement element : filteredItems) {
            listBody.child(new TextListRow(element));
        }

        relayoutListBody();
    }

    private final class TextListRow extends BaseComponent<TextListRow> {
        private final ListElement item;

        private float hoverProgress = 0.0f;
        private boolean wasHovered = false;

        private TextListRow(ListElement item) {
            this.item = item;
            this.horizontalSizing = Sizing.fill();
            this.verticalSizing = Sizing.content();
        }

        @Override
        public int determineVerticalContentSize(int availableWidth) {
            // Headers are always 30 px tall. Other rows are at least ICON_SIZE + 4 = 20 px, or
            // else each wrapped value line takes lineHeight + 2 plus 3 px of padding above and
            // below. With a 9 px line height, two lines give 2 * 11 + 6 = 28.
            if (isMainContext()) return 30;
            var rt = rowText();
            int wrapW = valueWidth(availableWidth);
            int valueLines = Math.max(1, font.split(Component.literal(rt.value()), wrapW).size());
            return Math.max(ICON_SIZE + 4, valueLines * (font.lineHeight + 2) + 2 * ROW_PADDING);
        }

        @Override
        public void extract(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
            if (width <= 0 || height <= 0) return;

            if (isMainContext()) {
                renderHeader(g);
                return;
            }

            boolean hovered = this.isMouseOver(mouseX, mouseY);
            if (hovered && !wasHovered) UISounds.playHover();
            wasHovered = hovered;
            // The hover sound plays once on entry, and the fade then drives the background tint,
            // the left rim and the text colours.
            hoverProgress = stepAnimation(hoverProgress, hovered, 0.5f, dt);

            if (hoverProgress > 0.01f) {
                // The hover tint's alpha tops out at 0x18, the same as the header band.
                int bg = ARGB.color(hoverProgress * (0x18 / 255f), 0xFFEECC);
                g.fill(x, y, x + width, y + height, bg);
            }

            if (hoverProgress > 0.01f) {
                int rimColor = ARGB.color(hoverProgress, CLR_VALUE_REST);
                g.fill(x, y + 1, x + 2, y + height - 1, rimColor);
            }

            var rt = rowText();
            int lx = x + 8;
            int wrapW = valueWidth(width);
            int labelWidth = labelWidth(width);
            // The value column starts 18 px past the label column. The wrap width leaves 42 px
            // less than the space after the label, so the text keeps a right margin.
            int vx = x + labelWidth + 18; // value column — fixed inset after the label column
            int vy = y + ROW_PADDING;

            int labelColor = ARGB.srgbLerp(hoverProgress, CLR_LABEL_REST, CLR_LABEL_HOT);
            g.text(font, Component.literal(rt.label()), lx, vy, labelColor, false);

            int valueColor = ARGB.srgbLerp(hoverProgress, CLR_VALUE_REST, CLR_VALUE_HOT);
            for (FormattedCharSequence line : font.split(Component.literal(rt.value()), wrapW)) {
                g.text(font, line, vx, vy, valueColor, false);
                vy += font.lineHeight + 2;
            }

            // --- Bottom divider ---
            g.fill(x + 4, y + height - 1, x + width - 4, y + height, CLR_DIVIDER);
        }

        private void renderHeader(GuiGraphicsExtractor graphics) {
            graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, CLR_HEADER_BG);
            graphics.fill(this.x, this.y, this.x + 2, this.y + this.height, CLR_VALUE_REST);

            int textY = this.y + (this.height - font.lineHeight) / 2;
            // With an icon the text starts 38 px in, and without one it starts 10 px in. The icon
            // sits at 13 px and is 16 px wide.
            int textX = this.x + (item.icon() != null ? 38 : 10);

            if (item.icon() != null) {
                int iconX = this.x + 13;
                int iconY = textY;
                renderIcon(graphics, item.icon(), iconX, iconY);
            }

            String rawText = item.text().getString();
            // The header shows the whole formatted text, without the colon split used for normal
            // rows.
            String formattedText = StringFormatter.format(rawText, values);

            graphics.text(font, Component.literal(formattedText), textX, textY, CLR_LABEL_HOT, false);

            graphics.fill(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height, CLR_DIVIDER);
        }

        /**
         * Splits the formatted text into label and value at its first colon.
         * No colon -> the whole text is the label with an empty value.
         */
        private RowText rowText() {
            String raw = item.text().getString();
            String formatted = StringFormatter.format(raw, values);
            int sep = formatted.indexOf(':');
            if (sep < 0) return new RowText(formatted, "");
            // "Speed: 5 m/s" splits into label "Speed" and value "5 m/s". Only the first colon
            // splits, so later colons stay in the value.
            return new RowText(formatted.substring(0, sep).strip(), formatted.substring(sep + 1).strip());
        }

        private int labelWidth(int rowWidth) {
            // One third of the row width, clamped to 130..220.
            return Math.clamp(rowWidth / 3, 130, 220);
        }

        private int valueWidth(int rowWidth) {
            // The value column never drops below 40 px, even on very narrow rows.
            return Math.max(40, rowWidth - labelWidth(rowWidth) - 42);
        }

        private boolean isMainContext() {
            // Tested on the raw, unformatted text. Any text with no lowercase letters, including
            // digits only or an empty string, counts as a header.
            String text = item.text().getString();
            return text.equals(text.toUpperCase());
        }

        private void renderIcon(GuiGraphicsExtractor graphics, Identifier icon, int x, int y) {
            Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            // The icon is raised 2 px relative to the header text's top, and push/pop keeps the
            // translation from affecting later drawing.
            pose.translate(x, y - 2.0f);

            graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    icon,
                    0, 0,
                    16, 16
            );

            pose.popMatrix();
        }

        private record RowText(String label, String value) {}
    }
}
