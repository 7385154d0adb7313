/*
 * Builds a two-pane lifeskill tab for the local player: a scrollable list of skill cards on the
 * left and a scrollable detail view of the selected skill on the right. The list panel copies the
 * player's lifeskill component into LifeskillEntry records and rebuilds them every 20 render
 * calls. It passes the selected record to the detail panel through the split widget's onSelect
 * callback. The detail panel stacks a header, a progress bar, a milestone timeline, an exp-source
 * grid, abilities and bonus drops, measuring those blocks first to size its scroll range. Icon
 * hovers record tooltip lines during the clipped pass, and the tooltip is drawn after clipping
 * ends.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.client.screen.component.behavior.ScrollBehavior;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.ResolvedBonusDrop;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.lifeskill.LifeskillRank;
import com.fenrolor.plateau.client.impl.ui.core.RenderHelper;
import com.fenrolor.plateau.client.impl.ui.core.UIColors;
import com.fenrolor.plateau.client.impl.ui.core.UIComponent;
import com.fenrolor.plateau.client.impl.ui.core.UISounds;
import com.fenrolor.plateau.client.impl.ui.screen.Tab;
import com.fenrolor.plateau.client.impl.ui.screen.TabContext;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;
import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class LifeskillTab extends Tab {

    public LifeskillTab() {
        // Registers the tab under the id "lifeskill" with a literal, untranslated title.
        super("lifeskill", class_2561.method_43470("Lifeskills"));
    }

    @Override
    protected void buildWidgets(TabContext ctx) {
        // The lifeskill component is read from the player, so with no player no widget is added
        // and the tab stays empty.
        if (minecraft.field_1724 == null) {
            return;
        }
        var lifeskillComp = LeklaiEntityComponents.PLAYER_LIFESKILL.get(minecraft.field_1724);
        // The split widget leaves 20 pixels on each side and runs from the content start to the
        // screen bottom; a 440-wide screen gives a 400-wide widget at x = 20.
        int padding = 20;
        addWidget(new LifeskillSplitWidget(padding, ctx.contentStartY(), ctx.screenWidth() - padding * 2, ctx.screenHeight() - ctx.contentStartY(), lifeskillComp));
    }

    /**
     * Owns both panels, draws the divider between them and forwards every mouse event to them; it
     * draws nothing else itself.
     */
    private static class LifeskillSplitWidget extends UIComponent {

        private static final int DIVIDER = 1;
        private static final int GAP = 6;

        private final SkillListPanel listPanel;
        private final SkillDetailPanel detailPanel;

        LifeskillSplitWidget(int x, int y, int width, int height, PlayerLifeskillComponent comp) {
            super(x, y, width, height);
            // Example: width 1000 gives a list 300 wide and a detail pane 1000 - 300 - 1 - 6 = 693
            // wide, starting 307 pixels right of x.
            int listW = (int) (width * 0.30f);
            int detailW = width - listW - DIVIDER - GAP;
            this.detailPanel = new SkillDetailPanel(x + listW + DIVIDER + GAP, y, detailW, height);
            // The detail panel must exist before this line, because the list constructor calls
            // refresh, which calls onSelect and thus detailPanel.setEntry as soon as any skill
            // exists.
            this.listPanel = new SkillListPanel(x, y, listW, height, comp, this::onSelect);
        }

        private void onSelect(LifeskillEntry entry) {
            detailPanel.setEntry(entry);
        }

        @Override
        protected void renderComponent(class_332 ctx, int mouseX, int mouseY, float delta) {
            // Centres the divider in the gap: with the list ending at listX + 300, the divider
            // sits at listX + 303 and is inset 8 pixels top and bottom.
            int divX = listPanel.getX() + listPanel.getWidth() + GAP / 2;
            ctx.method_25294(divX, y + 8, divX + DIVIDER, y + height - 8, theme().panelBorder());

            listPanel.method_25394(ctx, mouseX, mouseY, delta);
            detailPanel.method_25394(ctx, mouseX, mouseY, delta);
        }

        @Override
        public boolean method_25401(double mx, double my, double h, double v) {
            // Wheel input goes only to the panel under the cursor, so each pane scrolls
            // independently.
            if (listPanel.method_25405(mx, my)) return listPanel.method_25401(mx, my, h, v);
            if (detailPanel.method_25405(mx, my)) return detailPanel.method_25401(mx, my, h, v);
            return false;
        }

        @Override
        public boolean method_25402(class_11909 event, boolean consumed) {
            // Clicks reach the list first; it returns false for clicks left or right of its
            // bounds, so those fall through to the detail panel.
            if (listPanel.method_25402(event, consumed)) return true;
            return detailPanel.method_25402(event, consumed);
        }

        @Override
        public boolean method_25403(class_11909 event, double dx, double dy) {
            if (listPanel.method_25403(event, dx, dy)) return true;
            // Drags are offered in the same order, so whichever scrollbar accepted the click can
            // keep tracking the drag.
            return detailPanel.method_25403(event, dx, dy);
        }

        @Override
        public boolean method_25406(class_11909 event) {
            if (listPanel.method_25406(event)) return true;
            return detailPanel.method_25406(event);
        }
    }

    private static class SkillListPanel extends UIComponent {

        /**
         * Each card is 38 tall with 3 between cards, giving a vertical stride of 41 used by
         * render, hit-testing and content height alike.
         */
        private static final int CARD_H = 38;
        private static final int CARD_GAP = 3;
        private static final int CARD_PAD = 8;

        /**
         * Fill colour for the progress bar of a skill at its max level.
         */
        private static final int COL_MAXBAR = 0xFFFFD700;

        private final PlayerLifeskillComponent comp;
        private final Consumer<LifeskillEntry> onSelect;
        private final ScrollBehavior scroll;
        private final List<LifeskillEntry> entries = new ArrayList<>();
        /**
         * Index into entries; refresh re-points it at the same skill id whenever the list is
         * rebuilt.
         */
        private int selectedIndex = 0;
        /**
         * Counts render calls rather than time, so the refresh rate follows the frame rate.
         */
        private int refreshTimer = 0;
        private static final int REFRESH_INTERVAL = 20;

        SkillListPanel(int x, int y, int width, int height, PlayerLifeskillComponent comp, Consumer<LifeskillEntry> onSelect) {
            super(x, y, width, height);
            this.comp = comp;
            this.onSelect = onSelect;
            this.scroll = new ScrollBehavior();
            scroll.setScrollbarWidth(3).setScrollbarPadding(1).setMinHandleSize(16);
            refresh();
        }

        /**
         * Rebuilds every entry from the component so levels and exp shown stay current, then
         * restores the selection and re-sends it to the detail panel.
         */
        private void refresh() {
            // The selected id is captured before clearing, because after clear the old index would
            // no longer name anything.
            var selectedId = selectedIndex < entries.size() ? entries.get(selectedIndex).id : null;
            entries.clear();

            for (var id : comp.getAllSkillIds()) {
                var levelSystem = comp.getLevelSystem(id);
                // Skills without a level system are skipped, so entries can be fewer than the ids
                // returned.
                if (levelSystem == null) continue;

                var data = comp.getSkillData(id);
                // Max level prefers the skill data's value over the level system's; ability count
                // is 0 when the data or its ability list is absent, and absent data is stored as
                // null, which the detail panel checks.
                entries.add(new LifeskillEntry(
                    id,
                    levelSystem.getLevel(),
                    data.map(LifeskillData::maxLevel).orElse(levelSystem.getMaxLevel()),
                    levelSystem.getExperience(),
                    levelSystem.getExperienceToNextLevel(),
                    levelSystem.getExperiencePercentage(),
                    levelSystem.isMaxLevel(),
                    data.map(d -> d.abilities().map(List::size).orElse(0)).orElse(0),
                    data.orElse(null),
                    comp.getResolvedDrops(id),
                    comp.getResolvedExpSources(id)
                ));
            }

            // If the previously selected id is gone, selectedIndex keeps its old value and is only
            // clamped at the send below.
            if (selectedId != null) {
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).id.equals(selectedId)) { selectedIndex = i; break; }
                }
            }

            // Sends the selection on every refresh so the detail pane shows fresh numbers;
            // Math.min clamps a stale index, e.g. index 5 with 3 entries sends entry 2.
            if (!entries.isEmpty()) {
                onSelect.accept(entries.get(Math.min(selectedIndex, entries.size() - 1)));
            }
        }

        @Override
        protected void renderComponent(class_332 ctx, int mouseX, int mouseY, float delta) {
            // Rebuilds on every 20th render call and resets the counter.
            if (++refreshTimer >= REFRESH_INTERVAL) {
                refreshTimer = 0;
                refresh();
            }

            scroll.setBounds(x, y, width, height);
            // Content height is the stride times the count, e.g. 10 skills give 410 pixels, which
            // sets how far the list can scroll.
            scroll.setContentHeight(entries.size() * (CARD_H + CARD_GAP));
            scroll.enableScissor(ctx);

            int off = scroll.getScrollOffset();
            for (int i = 0; i < entries.size(); i++) {
                // Card i sits at y + 41 * i minus the scroll offset; with offset 50, card 2 is
                // drawn at y + 32.
                int cy = y + i * (CARD_H + CARD_GAP) - off;
                // Cards entirely above or below the panel are skipped; partly visible cards are
                // drawn and clipped by the scissor.
                if (cy + CARD_H < y || cy > y + height) continue;
                // The 4 pixels at the right edge are left out of the hover area, matching the card
                // width drawn in renderCard.
                boolean hovered = mouseX >= x && mouseX < x + width - 4 && mouseY >= cy && mouseY < cy + CARD_H;
                renderCard(ctx, entries.get(i), cy, i == selectedIndex, hovered);
            }

            scroll.disableScissor(ctx);
            scroll.update(ctx, mouseX, mouseY, delta);
        }

        private void renderCard(class_332 ctx, LifeskillEntry entry, int cy, boolean selected, boolean hovered) {
            UITheme t = theme();
            // Rank colour is derived from the level and drives the selected border, the left strip
            // and the rank label.
            int rankColor = LifeskillRank.getColor(entry.level);
            int bg = selected ? t.panelBgHover()
                : hovered ? UIColors.lighten(t.panelBg(), 0.05f)
                : t.panelBg();
            int border = selected ? rankColor : hovered ? t.panelBorderHover() : t.panelBorder();

            ctx.method_25294(x, cy, x + width - 4, cy + CARD_H, bg);

            // A 3-pixel strip at the card's left edge takes the rank colour only on the selected
            // card.
            ctx.method_25294(x, cy, x + 3, cy + CARD_H, selected ? rankColor : t.panelBorder());

            RenderHelper.drawBorder(ctx, x, cy, width - 4, CARD_H, border);

            // The selected card's name is bold and in the primary text colour; others use the
            // secondary colour.
            ctx.method_51439(font, colored(formatSkillName(entry.id.method_12832()), selected ? t.textPrimary() : t.textSecondary(), selected),
                x + CARD_PAD, cy + 6, 0xFFFFFFFF, true);

            ctx.method_51439(font, colored(LifeskillRank.getDisplayName(entry.level), rankColor, false),
                x + CARD_PAD, cy + 6 + font.field_2000 + 2, rankColor, true);

            // A 3-pixel bar sits 5 pixels above the card bottom, spanning the card width minus 4
            // and minus 8 padding on each side.
            int barY = cy + CARD_H - 5;
            int barW = width - 4 - CARD_PAD * 2;
            ctx.method_25294(x + CARD_PAD, barY, x + CARD_PAD + barW, barY + 3, t.progressBg());
            if (entry.maxed) {
                ctx.method_25294(x + CARD_PAD, barY, x + CARD_PAD + barW, barY + 3, COL_MAXBAR);
            } else if (entry.expToNext > 0) {
                // The ratio is clamped to 0..1 before scaling; exp 250 of 1000 on a 180-wide bar
                // fills 45 pixels, and a zero expToNext draws no fill.
                int filled = (int) (barW * class_3532.method_15363((float) entry.exp / entry.expToNext, 0, 1));
                if (filled > 0) ctx.method_25294(x + CARD_PAD, barY, x + CARD_PAD + filled, barY + 3, t.progressFill());
            }
        }

        @Override
        public boolean method_25402(class_11909 event, boolean consumed) {
            // The scrollbar gets the click first so grabbing its handle never also selects a card.
            if (scroll.mouseClicked(event, consumed)) return true;
            double mx = event.comp_4798();
            double my = event.comp_4799();
            // Only the horizontal extent is checked here; the vertical match comes from the card
            // loop below.
            if (mx < x || mx >= x + width) return false;
            int off = scroll.getScrollOffset();
            for (int i = 0; i < entries.size(); i++) {
                // Uses the same stride and scroll offset as rendering, so a click lands on the
                // card drawn under the cursor.
                int cy = y + i * (CARD_H + CARD_GAP) - off;
                if (my >= cy && my < cy + CARD_H) {
                    selectedIndex = i;
                    onSelect.accept(entries.get(i));
                    UISounds.playTabSwitch();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean method_25401(double mx, double my, double h, double v) {
            // Only the vertical wheel amount is passed on; horizontal scrolling is ignored.
            return scroll.mouseScrolled(mx, my, v);
        }

        @Override
        public boolean method_25403(class_11909 event, double dx, double dy) {
            // Drag and release go only to the scroll behaviour, which handles the scrollbar
            // handle.
            return scroll.mouseDragged(event);
        }

        @Override
        public boolean method_25406(class_11909 event) {
            return scroll.mouseReleased(event);
        }
    }

    private static class SkillDetailPanel extends UIComponent {

        private static final int PAD = 12;
        private static final int SECTION_GAP = 10;

        private static final int COL_MAXBAR = 0xFFFFD700;

        private static final int ICON_SIZE = 16;
        private static final int ICON_PAD = 3;
        /**
         * Each icon cell is 16 plus 3 padding on each side, so 22 pixels square, with a 10-pixel
         * label row below.
         */
        private static final int ICON_CELL = ICON_SIZE + ICON_PAD * 2;
        private static final int ICON_LABEL_H = 10;

        private final ScrollBehavior scroll;
        private LifeskillEntry entry = null;
        /**
         * Set while rendering content when a cell is hovered and drawn at the end of the same
         * frame.
         */
        private List<class_2561> tooltipLines = null;
        private int tooltipMouseX, tooltipMouseY;

        SkillDetailPanel(int x, int y, int width, int height) {
            super(x, y, width, height);
            this.scroll = new ScrollBehavior();
            scroll.setScrollbarWidth(4).setScrollbarPadding(2).setMinHandleSize(20);
        }

        void setEntry(LifeskillEntry newEntry) {
            // Scroll resets only when a different skill arrives; the list's periodic refresh sends
            // the same id again, which keeps the reader's scroll position.
            if (entry == null || !entry.id.equals(newEntry.id)) scroll.resetScroll();
            this.entry = newEntry;
        }

        @Override
        protected void renderComponent(class_332 ctx, int mouseX, int mouseY, float delta) {
            UITheme t = theme();
            RenderHelper.drawPanel(ctx, x, y, width, height, t.panelBg(), t.panelBorder());

            // With no entry, a centred placeholder is drawn and no scroll state is touched.
            if (entry == null) {
                ctx.method_27534(font, colored("Select a lifeskill", t.textDisabled(), false),
                    x + width / 2, y + height / 2 - font.field_2000 / 2, t.textDisabled());
                return;
            }

            // Cleared every frame so a tooltip shows only while a cell is actually hovered.
            tooltipLines = null;

            // Scroll bounds are inset 1 pixel so the clip stays inside the panel border.
            scroll.setBounds(x + 1, y + 1, width - 2, height - 2);
            // Content height is measured before drawing so the scroll range matches this frame's
            // entry.
            scroll.setContentHeight(measureContent());
            scroll.enableScissor(ctx);

            renderContent(ctx, mouseX, mouseY);

            scroll.disableScissor(ctx);
            scroll.update(ctx, mouseX, mouseY, delta);

            // Drawn after the scissor is disabled, so the tooltip is not clipped to the panel and
            // is drawn above its content.
            if (tooltipLines != null) {
                ctx.method_51434(font, tooltipLines, tooltipMouseX, tooltipMouseY);
            }
        }

        /**
         * Sums the height of each block renderContent draws, in the same order; any block added or
         * resized there needs the matching change here, or the scroll range will not fit the drawn
         * content.
         */
        private int measureContent() {
            if (entry == null) return 0;
            int h = PAD;
            h += font.field_2000 + 4;
            h += font.field_2000 + 4;
            h += 8 + font.field_2000 + SECTION_GAP;
            // The timeline block and the gap after it are counted as a fixed 34 pixels.
            h += 22 + 12;

            if (!entry.resolvedExpSources.isEmpty()) {
                // Columns match renderIconGrid: a 400-wide panel gives (400 - 24 - 6) / 22 = 16
                // columns, so 20 sources take 2 rows.
                int cols = Math.max(1, (width - PAD * 2 - 6) / ICON_CELL);
                int rows = (int) Math.ceil((double) entry.resolvedExpSources.size() / cols);
                h += font.field_2000 + 4 + rows * (ICON_CELL + ICON_LABEL_H) + SECTION_GAP;
            }

            var data = entry.data;
            // Without skill data only the header, bar, timeline and exp sources exist, so
            // measuring stops here just as renderContent returns early.
            if (data == null) return h + PAD;

            if (data.abilities().isPresent() && !data.abilities().get().isEmpty()) {
                h += font.field_2000 + 4;
                for (var a : data.abilities().get()) {
                    h += font.field_2000 + 3;
                    if (a.effect().isPresent()) h += font.field_2000 + 2;
                }
                h += SECTION_GAP;
            }

            if (!entry.resolvedDrops.isEmpty()) {
                h += font.field_2000 + 4;
                int cols = Math.max(1, (width - PAD * 2 - 6) / ICON_CELL);
                for (var drop : entry.resolvedDrops) {
                    h += font.field_2000 + 4;
                    // A drop with no item entries adds a line of text but no icon rows.
                    int rows = drop.entries().isEmpty() ? 0 : (int) Math.ceil((double) drop.entries().size() / cols);
                    h += rows * (ICON_CELL + ICON_LABEL_H) + 4;
                }
                h += SECTION_GAP;
            }
            return h + PAD;
        }

        private void renderContent(class_332 ctx, int mouseX, int mouseY) {
            UITheme t = theme();
            int off = scroll.getScrollOffset();
            int cx = x + PAD;
            // Drawing starts shifted up by the scroll offset; each block advances cy by its own
            // height.
            int cy = y + PAD - off;
            // Content width leaves 6 pixels on the right beside the padding, for the scrollbar.
            int cw = width - PAD * 2 - 6;

            int rankColor = LifeskillRank.getColor(entry.level);

            ctx.method_51439(font, colored(formatSkillName(entry.id.method_12832()), t.textPrimary(), true),
                cx, cy, t.textPrimary(), true);
            cy += font.field_2000 + 4;

            // Rank name in rank colour, followed by the level and max level in secondary text.
            ctx.method_51439(font,
                colored(LifeskillRank.getDisplayName(entry.level) + "  ", rankColor, false)
                    .method_10852(colored("Lv." + entry.level + " / " + entry.maxLevel, t.textSecondary(), false)),
                cx, cy, rankColor, true);
            cy += font.field_2000 + 4;

            ctx.method_25294(cx, cy, cx + cw, cy + 5, t.progressBg());
            if (entry.maxed) {
                ctx.method_25294(cx, cy, cx + cw, cy + 5, COL_MAXBAR);
            } else if (entry.expToNext > 0) {
                int filled = (int) (cw * class_3532.method_15363((float) entry.exp / entry.expToNext, 0, 1));
                if (filled > 0) ctx.method_25294(cx, cy, cx + filled, cy + 5, t.progressFill());
            }
            cy += 8;

            // Maxed skills show "MAX"; otherwise exp, the amount needed and the percentage
            // truncated to an int, so 37.9 shows as 37%.
            String expText = entry.maxed ? "MAX" : NumberUtil.formatNumber(entry.exp) + " / " + NumberUtil.formatNumber(entry.expToNext) + "  (" + (int) entry.percent + "%)";
            ctx.method_51439(font, colored(expText, entry.maxed ? COL_MAXBAR : t.textSecondary(), false),
                cx, cy, t.textSecondary(), true);
            cy += font.field_2000 + SECTION_GAP;

            // The timeline returns the y just below its labels, which becomes the next block's
            // top.
            cy = renderTimeline(ctx, cx, cy, cw, rankColor);
            cy += SECTION_GAP;

            if (!entry.resolvedExpSources.isEmpty()) {
                ctx.method_51439(font, colored("EXP Sources", t.textAccent(), true), cx, cy, t.textAccent(), true);
                cy += font.field_2000 + 4;
                cy = renderIconGrid(ctx, entry.resolvedExpSources, cx, cy, cw, mouseX, mouseY);
                cy += SECTION_GAP;
            }

            var data = entry.data;
            if (data == null) return;

            if (data.abilities().isPresent() && !data.abilities().get().isEmpty()) {
                ctx.method_51439(font, colored("Abilities", t.textAccent(), true), cx, cy, t.textAccent(), true);
                cy += font.field_2000 + 4;
                for (var ability : data.abilities().get()) {
                    // An ability counts as unlocked once the level reaches its minimum; unlocked
                    // lines use the fill colour and a ">" marker, locked ones the disabled colour
                    // and "-".
                    boolean unlocked = entry.level >= ability.minLevel();
                    int col = unlocked ? t.progressFill() : t.textDisabled();
                    ctx.method_51439(font,
                        colored("  " + (unlocked ? ">" : "-") + " ", col, false)
                            .method_10852(ability.getName().method_27661().method_27694(s -> s.method_36139(col)))
                            .method_10852(colored("  Lv." + ability.minLevel(), t.textSecondary(), false)),
                        cx, cy, col, true);
                    cy += font.field_2000 + 3;
                    // Abilities with an effect get a second, indented line for its description,
                    // which measureContent also counts.
                    if (ability.effect().isPresent()) {
                        ctx.method_51439(font,
                            colored("    ", t.textSecondary(), false)
                                .method_10852(ability.effect().get().getDescription().method_27661()
                                    .method_27694(s -> s.method_36139(t.textSecondary()))),
                            cx, cy, t.textSecondary(), true);
                        cy += font.field_2000 + 2;
                    }
                }
                cy += SECTION_GAP;
            }

            if (!entry.resolvedDrops.isEmpty()) {
                ctx.method_51439(font, colored("Bonus Drops", t.textAccent(), true), cx, cy, t.textAccent(), true);
                cy += font.field_2000 + 4;
                for (var drop : entry.resolvedDrops) {
                    // The same level rule marks drops unlocked, and locked drops pass that state
                    // to the icon grid for darkening.
                    boolean unlocked = entry.level >= drop.minLevel();
                    int col = unlocked ? t.progressFill() : t.textDisabled();
                    String desc = buildDropDescription(drop);
                    ctx.method_51439(font,
                        colored((unlocked ? "> " : "- ") + "Lv." + drop.minLevel(), col, false)
                            .method_10852(colored(" - " + desc, t.textSecondary(), false)),
                        cx, cy, col, true);
                    cy += font.field_2000 + 4;
                    if (!drop.entries().isEmpty()) {
                        cy = renderDropIconGrid(ctx, drop.entries(), unlocked, cx, cy, cw, mouseX, mouseY);
                        cy += 4;
                    }
                }
            }
        }

        /**
         * Summarises one drop: entries with chance 0.25 and counts 1-3 and 2-2 give "25% Chance,
         * x1-3, 2 items".
         */
        private static String buildDropDescription(ResolvedBonusDrop drop) {
            if (drop.entries().isEmpty()) return "No items";
            // The chance shown is the first entry's only; other entries' chances are not
            // considered here.
            float chance = drop.entries().getFirst().chance();
            // minC and maxC span every entry's range, so the count shown covers the whole drop.
            int minC = Integer.MAX_VALUE, maxC = 0;
            for (var e : drop.entries()) {
                minC = Math.min(minC, e.minCount());
                maxC = Math.max(maxC, e.maxCount());
            }
            StringBuilder sb = new StringBuilder();
            if (chance >= 1.0f) sb.append("Guaranteed");
            else sb.append((int)(chance * 100)).append("% Chance");
            // The count is omitted when no entry can give more than one; a single fixed count such
            // as 2-2 shows as "x2".
            if (maxC > 1) {
                sb.append(", x").append(minC == maxC ? String.valueOf(minC) : minC + "-" + maxC);
            }
            if (drop.entries().size() > 1) sb.append(", ").append(drop.entries().size()).append(" items");
            return sb.toString();
        }

        private int renderTimeline(class_332 ctx, int cx, int cy, int cw, int rankColor) {
            UITheme t = theme();
            // Thirteen milestones are laid out evenly, so the spacing does not reflect the level
            // gaps between them.
            final int[] milestones = {1, 11, 21, 31, 41, 51, 61, 71, 81, 91, 101, 111, 120};
            final int count = milestones.length;
            final int dotR = 4;
            final int lineY = cy + 12;

            // Integer division: cw 245 gives stepW 20, so the last dot is at cx + 240 while the
            // base line still runs to cx + cw.
            int stepW = cw / (count - 1);

            ctx.method_25294(cx, lineY - 1, cx + cw, lineY + 1, t.panelBorder());

            for (int i = 0; i < count; i++) {
                int dx = cx + i * stepW;
                boolean passed = entry.level >= milestones[i];
                // Exactly one milestone is active: the last one reached below the next, or the
                // final milestone once the level reaches it.
                boolean active = i < count - 1
                    ? entry.level >= milestones[i] && entry.level < milestones[i + 1]
                    : entry.level >= milestones[i];

                if (passed && i < count - 1) {
                    int nextX = cx + (i + 1) * stepW;
                    boolean nextPassed = entry.level >= milestones[i + 1];
                    // Partial fill example: level 15 between 11 and 21 with stepW 20 draws from cx
                    // + 20 to cx + 20 + 20 * 4 / 10 = cx + 28.
                    int segEnd = nextPassed ? nextX
                        : cx + i * stepW + (int)(stepW * ((float)(entry.level - milestones[i]) / (milestones[i + 1] - milestones[i])));
                    ctx.method_25294(dx, lineY - 1, Math.min(segEnd, nextX), lineY + 1, rankColor);
                }

                int dotColor = passed ? rankColor : t.panelBorder();
                ctx.method_25294(dx - dotR, lineY - dotR, dx + dotR, lineY + dotR, dotColor);
                if (active) {
                    // The halo keeps the rank colour's RGB with its alpha set to 0x44, then the
                    // dot is redrawn on top of it.
                    ctx.method_25294(dx - dotR - 2, lineY - dotR - 2, dx + dotR + 2, lineY + dotR + 2, 0x44000000 | (rankColor & 0x00FFFFFF));
                    ctx.method_25294(dx - dotR, lineY - dotR, dx + dotR, lineY + dotR, rankColor);
                }

                // Labels go on even indices only, which include the final milestone because there
                // are 13 entries.
                if (i % 2 == 0) {
                    String label = String.valueOf(milestones[i]);
                    int labelWidth = font.method_1727(label);
                    ctx.method_51439(font, colored(label, passed ? rankColor : t.textDisabled(), false),
                        dx - labelWidth / 2, lineY + dotR + 3, passed ? rankColor : t.textDisabled(), true);
                }
            }

            // Bottom of the block: the line sits 12 below cy, plus the dot radius, a 3-pixel gap
            // and one text line.
            return lineY + dotR + 3 + font.field_2000;
        }

        private int renderIconGrid(class_332 ctx, Map<class_2960, Integer> sources, int cx, int cy, int cw, int mouseX, int mouseY) {
            UITheme t = theme();
            List<Map.Entry<class_2960, Integer>> sorted = new ArrayList<>(sources.entrySet());
            // Sources are sorted by exp value, highest first, so the richest sources fill the
            // first row.
            sorted.sort(Map.Entry.<class_2960, Integer>comparingByValue().reversed());

            // At least one column, so a very narrow panel still lays the cells out one per row.
            int cols = Math.max(1, cw / ICON_CELL);
            int col = 0;
            int rowY = cy;

            for (var source : sorted) {
                int cellX = cx + col * ICON_CELL;
                int iconX = cellX + ICON_PAD;
                int iconY = rowY + ICON_PAD;

                ctx.method_25294(cellX, rowY, cellX + ICON_CELL, rowY + ICON_CELL + ICON_LABEL_H, UIColors.withAlpha(t.panelBg(), 0.5f));

                // Falls back through the block item, the item registry and suffix stripping; if
                // all fail, an accent square marks the icon.
                var item = getItemForId(source.getKey());
                if (item != class_1802.field_8162) {
                    ctx.method_51427(new class_1799(item), iconX, iconY);
                } else {
                    ctx.method_25294(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, t.textAccent());
                }

                // The "+exp" label is centred horizontally in the 22-pixel cell.
                String expStr = "+" + source.getValue();
                ctx.method_51439(font, colored(expStr, t.progressFill(), false),
                    cellX + (ICON_CELL - font.method_1727(expStr)) / 2, iconY + ICON_SIZE + 1,
                    t.progressFill(), true);

                boolean hovered = mouseX >= cellX && mouseX < cellX + ICON_CELL
                    && mouseY >= rowY && mouseY < rowY + ICON_CELL + ICON_LABEL_H;
                if (hovered) {
                    ctx.method_25294(cellX, rowY, cellX + ICON_CELL, rowY + ICON_CELL + ICON_LABEL_H, 0x44FFFFFF);
                    // When cells overlap the cursor, the last one drawn sets the tooltip, since
                    // each hover overwrites the lines.
                    tooltipLines = List.of(
                        class_2561.method_43470(formatSkillName(source.getKey().method_12832()))
                            .method_27694(s -> s.method_36139(t.textPrimary())),
                        class_2561.method_43470("+" + source.getValue() + " exp")
                            .method_27694(s -> s.method_36139(t.progressFill()))
                    );
                    tooltipMouseX = mouseX;
                    tooltipMouseY = mouseY;
                }

                col++;
                if (col >= cols) {
                    col = 0;
                    rowY += ICON_CELL + ICON_LABEL_H;
                }
            }

            // A partly filled last row still counts its full height, so the next block starts
            // below it.
            if (col > 0) rowY += ICON_CELL + ICON_LABEL_H;
            return rowY;
        }

        private int renderDropIconGrid(class_332 ctx, List<ResolvedBonusDrop.DropEntry> entries, boolean unlocked, int cx, int cy, int cw, int mouseX, int mouseY) {
            UITheme t = theme();
            int cols = Math.max(1, cw / ICON_CELL);
            int col = 0;
            int rowY = cy;

            for (var dropEntry : entries) {
                int cellX = cx + col * ICON_CELL;
                int iconX = cellX + ICON_PAD;
                int iconY = rowY + ICON_PAD;

                ctx.method_25294(cellX, rowY, cellX + ICON_CELL, rowY + ICON_CELL + ICON_LABEL_H, UIColors.withAlpha(t.panelBg(), 0.5f));

                // Looks the item up by id in the item registry; an unknown id leaves the cell
                // without an icon.
                class_1792 item = class_7923.field_41178.method_10223(dropEntry.itemId())
                    .map(class_6880.class_6883::comp_349)
                    .orElse(class_1802.field_8162);
                if (item != class_1802.field_8162) {
                    ctx.method_51427(new class_1799(item), iconX, iconY);
                }
                // Locked drops get a translucent dark square over the icon while their count still
                // shows.
                if (!unlocked) {
                    ctx.method_25294(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, 0x88000000);
                }

                // Shows a single number when min and max match, otherwise a "min-max" range.
                String countStr = dropEntry.minCount() == dropEntry.maxCount()
                    ? String.valueOf(dropEntry.minCount())
                    : dropEntry.minCount() + "-" + dropEntry.maxCount();
                ctx.method_51439(font, colored(countStr, t.textSecondary(), false),
                    cellX + (ICON_CELL - font.method_1727(countStr)) / 2, iconY + ICON_SIZE + 1,
                    t.textSecondary(), true);

                boolean hovered = mouseX >= cellX && mouseX < cellX + ICON_CELL
                    && mouseY >= rowY && mouseY < rowY + ICON_CELL + ICON_LABEL_H;
                if (hovered) {
                    ctx.method_25294(cellX, rowY, cellX + ICON_CELL, rowY + ICON_CELL + ICON_LABEL_H, 0x44FFFFFF);
                    List<class_2561> lines = new ArrayList<>();
                    lines.add(class_2561.method_43470(formatSkillName(dropEntry.itemId().method_12832()))
                        .method_27694(s -> s.method_36139(t.textPrimary())));
                    // The tooltip adds a count line only for ranged counts and a chance line only
                    // below certainty, truncating 0.333 to 33%.
                    if (dropEntry.minCount() != dropEntry.maxCount()) {
                        lines.add(class_2561.method_43470("Count: " + dropEntry.minCount() + "-" + dropEntry.maxCount())
                            .method_27694(s -> s.method_36139(t.textAccent())));
                    }
                    if (dropEntry.chance() < 1.0f) {
                        lines.add(class_2561.method_43470("Chance: " + (int)(dropEntry.chance() * 100) + "%")
                            .method_27694(s -> s.method_36139(0xFFFFD700)));
                    }
                    tooltipLines = lines;
                    tooltipMouseX = mouseX;
                    tooltipMouseY = mouseY;
                }

                col++;
                if (col >= cols) {
                    col = 0;
                    rowY += ICON_CELL + ICON_LABEL_H;
                }
            }

            // Same row completion rule as renderIconGrid, returning the y below the last row.
            if (col > 0) rowY += ICON_CELL + ICON_LABEL_H;
            return rowY;
        }

        @Override
        public boolean method_25401(double mx, double my, double h, double v) {
            return scroll.mouseScrolled(mx, my, v);
        }

        @Override
        public boolean method_25402(class_11909 event, boolean consumed) {
            return scroll.mouseClicked(event, consumed);
        }

        @Override
        public boolean method_25403(class_11909 event, double dx, double dy) {
            return scroll.mouseDragged(event);
        }

        @Override
        public boolean method_25406(class_11909 event) {
            return scroll.mouseReleased(event);
        }
    }

    /**
     * Looked up on each call, so the panels follow whatever theme is current when drawn.
     */
    private static UITheme theme() {
        return UITheme.current();
    }

    /**
     * Builds a literal text with the colour and, when asked, bold applied through a single style.
     */
    private static class_5250 colored(String text, int color, boolean bold) {
        var style = class_2583.field_24360.method_36139(color);
        if (bold) style = style.method_10982(true);
        return class_2561.method_43470(text).method_27696(style);
    }

    /**
     * Splits on underscores and capitalises each part: "iron_ore" gives "Iron Ore", and empty
     * parts from "__a" are skipped to give "A".
     */
    private static String formatSkillName(String path) {
        String[] parts = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) sb.append(part.substring(1));
        }
        return sb.toString();
    }

    // Tries the block's item, then the item registry, then the block id with a known suffix removed.
    private static class_1792 getItemForId(class_2960 id) {
        var item = tryBlockItem(id);
        if (item != class_1802.field_8162) return item;

        item = class_7923.field_41178.method_10223(id).map(class_6880.class_6883::comp_349).orElse(class_1802.field_8162);
        if (item != class_1802.field_8162) return item;

        String path = id.method_12832();
        for (String suffix : STRIP_SUFFIXES) {
            if (path.endsWith(suffix)) {
                // Example: a path ending in "_wall" is retried as a block id with those 5
                // characters removed, keeping the namespace.
                item = tryBlockItem(id.method_45136(path.substring(0, path.length() - suffix.length())));
                if (item != class_1802.field_8162) return item;
            }
        }

        return class_1802.field_8162;
    }

    /**
     * Suffixes are tried in this order, and the first that yields an item wins.
     */
    private static final String[] STRIP_SUFFIXES = {"_plant", "_wall"};

    /**
     * Looks the id up in the block registry and takes that block's item; an unknown block gives
     * the class_1802.field_8162 item that callers test against.
     */
    private static class_1792 tryBlockItem(class_2960 id) {
        return class_7923.field_41175.method_10223(id)
            .map(b -> b.comp_349().method_8389())
            .orElse(class_1802.field_8162);
    }

    /**
     * Per-skill record built by refresh and read by both panels.
     */
    private record LifeskillEntry(
        class_2960 id,
        int level,
        int maxLevel,
        long exp,
        long expToNext,
        float percent,
        boolean maxed,
        int abilityCount,
        LifeskillData data,
        List<ResolvedBonusDrop> resolvedDrops,
        Map<class_2960, Integer> resolvedExpSources
    ) {}

}
