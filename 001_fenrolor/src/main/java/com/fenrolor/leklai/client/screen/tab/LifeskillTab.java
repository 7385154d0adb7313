/*
 * Builds a client screen tab that shows the player's lifeskills: a scrollable list of skill cards
 * on the left and a scrollable detail view on the right. build reads the player's lifeskill
 * component and shows a placeholder panel when it has no skill ids. The list panel turns each
 * skill into a SkillEntry snapshot and passes the selected one to the detail panel through the
 * detail::setEntry callback, both when it rebuilds and when a card is clicked. The detail panel
 * measures its content height before drawing so that the scroll range fits. During drawing it
 * records any hovered cell's tooltip, then shows it after the clip region is released.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.widget.LeklaiPanel;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.ResolvedBonusDrop;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.level.LifeskillLevelComponent;
import com.fenrolor.leklai.feature.lifeskill.LifeskillRank;
import com.fenrolor.plateau.client.v1.ui.behavior.ScrollBehavior;
import com.fenrolor.plateau.client.v1.ui.core.UIColors;
import com.fenrolor.plateau.client.v1.ui.core.UISounds;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;
import com.fenrolor.plateau.client.v2.ui.screen.Tab2;
import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.NonNull;

public final class LifeskillTab extends Tab2 {
    /**
     * Page padding shared by the empty placeholder and the two-panel layout.
     */
    private static final Insets PAGE_PADDING = Insets.of(10, 20, 20, 20);
    private static final int PANEL_GAP = 4;
    /**
     * Suffixes that resolveBlockItem strips from a block path as a last try, e.g. a path ending
     * "_wall" is retried with "_wall" removed.
     */
    private static final String[] BLOCK_STRIP_SUFFIXES = { "_plant", "_wall" };

    public LifeskillTab(Identifier id) {
        super(id, Component.literal("Lifeskills"), Leklai.id("hud/icon_lifeskill"));
    }

    /**
     * Only adds the bold flag when asked, so false leaves the style's bold unset rather than
     * explicitly off.
     */
    private static MutableComponent lit(String text, int color, boolean bold) {
        Style s = Style.EMPTY.withColor(color);
        if (bold) s = s.withBold(true);
        return Component.literal(text).withStyle(s);
    }

    /**
     * Splits on underscores, drops empty parts and upper-cases only the first letter of each part,
     * so "iron__ore_" becomes "Iron Ore" while "oRE" keeps its inner casing as "ORE".
     */
    private static String titleCase(String path) {
        String[] parts = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                if (!sb.isEmpty()) sb.append(' ');
                sb.append(Character.toUpperCase(p.charAt(0)));
                if (p.length() > 1) sb.append(p.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Finds an icon item by trying, in order, the block's item form, an item with the same id,
     * then the block with one listed suffix removed. Items.AIR is the "not found" result, which
     * callers use to fall back to a placeholder square.
     */
    private static Item resolveBlockItem(Identifier id) {
        Item item = blockAsItem(id);
        if (item != Items.AIR) return item;
        item = BuiltInRegistries.ITEM.get(id).map(Holder.Reference::value).orElse(Items.AIR);
        if (item != Items.AIR) return item;
        for (String suffix : BLOCK_STRIP_SUFFIXES) {
            if (id.getPath().endsWith(suffix)) {
                // Cuts exactly the suffix length off the end of the path and keeps the namespace,
                // e.g. "x_plant" becomes "x".
                item = blockAsItem(id.withPath(id.getPath().substring(0, id.getPath().length() - suffix.length())));
                if (item != Items.AIR) return item;
            }
        }
        return Items.AIR;
    }

    /**
     * Gives AIR both when the block id is not registered and when the block's item form is AIR.
     */
    private static Item blockAsItem(Identifier id) {
        return BuiltInRegistries.BLOCK.get(id).map(h -> h.value().asItem()).orElse(Items.AIR);
    }

    @Override
    protected BaseComponent<?> build(TabContext ctx) {
        // Without a player there is no component to read, so an empty fill container is returned.
        if (minecraft.player == null) return Containers.verticalFill();

        PlayerLifeskillComponent comp = LeklaiEntityComponents.PLAYER_LIFESKILL.get(minecraft.player);
        // With no skill ids, a single panel holds the centred "No lifeskills available" message
        // instead of the list and detail panels.
        if (comp.getAllSkillIds().isEmpty()) {
            return Containers.verticalFill()
                    .padding(PAGE_PADDING)
                    .child(new LeklaiPanel("Lifeskills").child(
                            new EmptyComponent().sizing(Sizing.fill(), Sizing.fill())
                    ));
        }

        // Build detail panel
        SkillDetailPanel detail = new SkillDetailPanel();

        // Build list panel with callback to update detail
        SkillListPanel list = new SkillListPanel(comp, detail::setEntry);

        // The list constructor has already pushed its first entry into the detail panel, so the
        // details are filled when they are first drawn.
        return Containers.verticalFill()
                .padding(PAGE_PADDING)
                .child(
                        Containers.horizontal(Sizing.fill(), Sizing.fill())
                                .gap(PANEL_GAP)
                                .child(
                                        new LeklaiPanel("Skills").child(
                                                list.sizing(Sizing.fill(), Sizing.fill())
                                        ).sizing(Sizing.fill(2), Sizing.fill())
                                )
                                .child(
                                        new LeklaiPanel("Details")
                                                .bodyPadding(Insets.of(10))
                                                .child(
                                                        detail.sizing(Sizing.fill(), Sizing.fill())
                                                ).sizing(Sizing.fill(3), Sizing.fill())
                                )
                );
    }

    // Simple empty placeholder
    private static final class EmptyComponent extends BaseComponent<EmptyComponent> {
        /**
         * Centres the message horizontally and vertically in the component's current bounds on
         * every frame.
         */
        @Override
        public void extract(GuiGraphicsExtractor g, int mx, int my, float delta) {
            Component msg = Component.literal("No lifeskills available")
                    .withStyle(ChatFormatting.GRAY);
            int tw = this.font.width(msg);
            g.text(this.font, msg,
                    x() + (width() - tw) / 2, y() + (height() - this.font.lineHeight) / 2,
                    UITheme.current().text().disabled());
        }
    }

    /**
     * Snapshot of one skill taken at list rebuild time. data is null when the component has no
     * skill data for the id, and maxLevel prefers the data's value over the level component's.
     */
    private record SkillEntry(
            Identifier id, int level, int maxLevel,
            long exp, long expToNext, float percent, boolean maxed,
            LifeskillData data,
            List<ResolvedBonusDrop> drops,
            Map<Identifier, Integer> expSources
    ) {}

    // === Left panel: scrollable skill list ===
    private static final class SkillListPanel extends BaseComponent<SkillListPanel> {
        /**
         * Card height in pixels; each row is CARD_H plus CARD_GAP, so 41 px apart.
         */
        private static final int CARD_H = 38;
        private static final int CARD_GAP = 3;
        private static final int CARD_PAD = 8;
        private static final int GOLD = 0xFFFFD700;
        /**
         * Number of extract calls between checks of the skill count.
         */
        private static final int REFRESH = 20;

        private final PlayerLifeskillComponent comp;
        private final Consumer<SkillEntry> onSelect;
        private final ScrollBehavior scroll = new ScrollBehavior()
                .setScrollbarWidth(3).setScrollbarPadding(1).setMinHandleSize(16);
        private final List<SkillEntry> entries = new ArrayList<>();
        /**
         * Index into entries for the highlighted card; rebuild tries to keep it pointing at the
         * same skill id.
         */
        private int selected = 0;
        /**
         * Counts frames up to REFRESH, then resets to zero.
         */
        private int refreshTimer = 0;

        SkillListPanel(PlayerLifeskillComponent comp, Consumer<SkillEntry> onSelect) {
            this.comp = comp;
            this.onSelect = onSelect;
            rebuild();
        }

        /**
         * Remembers the selected skill's id before clearing, so the selection can follow that
         * skill to its new index after the list is rebuilt.
         */
        private void rebuild() {
            Identifier prevId = selected < entries.size() ? entries.get(selected).id() : null;
            entries.clear();
            for (Identifier id : comp.getAllSkillIds()) {
                LifeskillLevelComponent lc = comp.getComponent(id);
                // Skills that have no level component are skipped, so entries can hold fewer items
                // than getAllSkillIds.
                if (lc == null) continue;
                Optional<LifeskillData> data = comp.getSkillData(id);
                entries.add(new SkillEntry(
                        id, lc.getLevel(),
                        data.map(LifeskillData::maxLevel).orElse(lc.getMaxLevel()),
                        lc.getExperience(), lc.getExperienceToNextLevel(),
                        lc.getExperiencePercentage(), lc.isMaxLevel(),
                        data.orElse(null),
                        comp.getResolvedDrops(id),
                        comp.getResolvedExpSources(id)
                ));
            }
            // If the previous id is no longer present, selected keeps its old index value.
            if (prevId != null) {
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).id().equals(prevId)) { selected = i; break; }
                }
            }
            // The callback gets the entry at selected clamped to the last index, e.g. selected 4
            // with 3 entries sends entry 2.
            if (!entries.isEmpty()) {
                onSelect.accept(entries.get(Math.min(selected, entries.size() - 1)));
            }
        }

        @Override
        public void extract(GuiGraphicsExtractor g, int mx, int my, float delta) {
            // Only a change in the number of skill ids triggers a rebuild here. Level or
            // experience changes on existing skills are not re-read by this check.
            if (++refreshTimer >= REFRESH) {
                refreshTimer = 0;
                if (entries.size() != comp.getAllSkillIds().size()) rebuild();
            }

            // Content height grows 41 px per skill, e.g. 5 skills give 205 px for the scroll
            // range.
            int rowHeight = CARD_H + CARD_GAP;
            scroll.setBounds(x(), y(), width(), height());
            scroll.setContentHeight(entries.size() * rowHeight);
            scroll.update(delta);
            // Clips to the panel so that partly scrolled cards are cut at its edges.
            g.enableScissor(x(), y(), x() + width(), y() + height());
            int off = scroll.getScrollOffset();
            for (int i = 0; i < entries.size(); i++) {
                int cy = y() + i * rowHeight - off;
                // Skips cards that lie wholly above or below the visible area.
                if (cy + CARD_H < y() || cy > y() + height()) continue;
                // The hover area stops 4 px short of the right edge, matching the card width drawn
                // in renderCard.
                boolean hovered = mx >= x() && mx < x() + width() - 4 && my >= cy && my < cy + CARD_H;
                renderCard(g, entries.get(i), cy, i == selected, hovered);
            }
            g.disableScissor();
            scroll.renderScrollbar(g, mx, my);
        }

        /**
         * Draws one card: background, a 3 px left strip, an outline, the title-cased skill name,
         * the rank name and a thin progress bar along the bottom.
         */
        private void renderCard(GuiGraphicsExtractor g, SkillEntry e, int cy, boolean sel, boolean hov) {
            UITheme t = UITheme.current();
            UITheme.Panel panel = t.panel();
            UITheme.Progress progress = t.progress();
            int rankColor = LifeskillRank.getColor(e.level());
            int cardW = width() - 4;
            // Background priority is selected, then hovered (panel bg lightened by 0.05), then
            // normal.
            int bg = sel ? panel.bgHover()
                    : hov ? UIColors.lighten(panel.bg(), 0.05f) : panel.bg();
            int border = sel ? rankColor : hov ? panel.borderHover() : panel.border();
            g.fill(x(), cy, x() + cardW, cy + CARD_H, bg);
            // The left strip takes the rank colour only on the selected card.
            g.fill(x(), cy, x() + 3, cy + CARD_H, sel ? rankColor : panel.border());
            g.outline(x(), cy, cardW, CARD_H, border);
            g.text(this.font,
                    lit(titleCase(e.id().getPath()),
                            sel ? t.text().primary() : t.text().secondary(), sel),
                    x() + CARD_PAD, cy + 6, -1, true);
            g.text(this.font,
                    lit(LifeskillRank.getDisplayName(e.level()), rankColor, false),
                    x() + CARD_PAD, cy + 6 + this.font.lineHeight + 2, rankColor, true);
            // The bar is 3 px tall and starts 5 px above the card bottom, leaving 2 px below it.
            int barY = cy + CARD_H - 5;
            int barX = x() + CARD_PAD;
            int barW = cardW - CARD_PAD * 2;
            g.fill(barX, barY, barX + barW, barY + 3, progress.bg());
            // A maxed skill gets a full gold bar. Otherwise the fill is exp/expToNext clamped to
            // 0..1, e.g. 50/200 on a 100 px bar fills 25 px; expToNext of 0 draws only the track
            // and avoids division by zero.
            if (e.maxed()) {
                g.fill(barX, barY, barX + barW, barY + 3, GOLD);
            } else if (e.expToNext() > 0) {
                int filled = (int) (barW * Mth.clamp((float) e.exp() / e.expToNext(), 0f, 1f));
                if (filled > 0) g.fill(barX, barY, barX + filled, barY + 3, progress.fill());
            }
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
            // The scrollbar gets the click first, so clicks on it never select a card.
            if (scroll.mouseClicked(event, false)) return true;
            double mx = event.x(), my = event.y();
            // The horizontal test uses the full width, unlike the hover test in extract.
            if (mx < x() || mx >= x() + width()) return false;
            int rowHeight = CARD_H + CARD_GAP;
            int off = scroll.getScrollOffset();
            // Uses the same row offset as extract. Clicks in the 3 px gaps between cards match no
            // card and return false.
            for (int i = 0; i < entries.size(); i++) {
                int cy = y() + i * rowHeight - off;
                if (my >= cy && my < cy + CARD_H) {
                    selected = i;
                    onSelect.accept(entries.get(i));
                    UISounds.playTabSwitch();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double h, double v) {
            // Only the vertical scroll amount is passed on; horizontal scrolling is ignored.
            return scroll.mouseScrolled(mx, my, v);
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent e, double dx, double dy) {
            return scroll.mouseDragged(e);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent e) {
            return scroll.mouseReleased(e);
        }

        @Override
        protected boolean isFocusable() { return true; }
    }

    // === Right panel: skill detail ===
    private static final class SkillDetailPanel extends BaseComponent<SkillDetailPanel> {
        private static final int SEC_GAP = 10;
        private static final int ICON_SIZE = 16;
        private static final int ICON_PAD = 3;
        /**
         * Each grid cell is an icon with ICON_PAD on each side; ICON_LBL adds room below for the
         * text label, making a row 32 px tall.
         */
        private static final int ICON_CELL = ICON_SIZE + ICON_PAD * 2; // 22
        private static final int ICON_LBL = 10;
        private static final int GOLD = 0xFFFFD700;
        /**
         * Width kept free for the scrollbar; content is laid out in width() - SCROLL_W.
         */
        private static final int SCROLL_W = 6;

        private final ScrollBehavior scroll = new ScrollBehavior()
                .setScrollbarWidth(4).setScrollbarPadding(2).setMinHandleSize(20);
        private SkillEntry entry;
        /**
         * Set while content is drawn when the mouse is over a grid cell, then shown in extract
         * after the scissor is disabled.
         */
        private List<Component> pendingTooltip;
        private int tooltipX;
        private int tooltipY;

        /**
         * The chance comes from the first entry only; counts span the smallest minCount to the
         * largest maxCount. E.g. chance 0.25 with entries 1-1 and 2-3 gives "25% chance, x1-3, 2
         * items"; chance is truncated, so 0.333 reads 33%.
         */
        private static String dropSummary(ResolvedBonusDrop drop) {
            if (drop.entries().isEmpty()) return "No items";
            float chance = drop.entries().getFirst().chance();
            int minC = Integer.MAX_VALUE, maxC = 0;
            for (var e : drop.entries()) {
                minC = Math.min(minC, e.minCount());
                maxC = Math.max(maxC, e.maxCount());
            }
            String rateStr = chance >= 1.0f ? "Guaranteed" : (int)(chance * 100) + "% chance";
            String countStr = maxC > 1 ? ", x" + (minC == maxC ? minC : minC + "-" + maxC) : "";
            String itemsStr = drop.entries().size() > 1 ? ", " + drop.entries().size() + " items" : "";
            return rateStr + countStr + itemsStr;
        }

        /**
         * Scroll resets only when a different skill arrives, so a rebuild that re-sends the same
         * skill keeps the scroll position.
         */
        void setEntry(SkillEntry e) {
            if (entry == null || !entry.id().equals(e.id())) scroll.resetScroll();
            entry = e;
        }

        @Override
        public void extract(GuiGraphicsExtractor g, int mx, int my, float delta) {
            if (entry == null) {
                Component msg = Component.literal("Select a lifeskill").withStyle(ChatFormatting.GRAY);
                int tw = this.font.width(msg);
                g.text(this.font, msg,
                        x() + (width() - tw) / 2, y() + (height() - this.font.lineHeight) / 2,
                        UITheme.current().text().disabled());
                return;
            }

            // Cleared every frame so that a tooltip from a cell no longer hovered is not shown
            // again.
            pendingTooltip = null;
            int cw = width() - SCROLL_W;
            scroll.setBounds(x(), y(), width(), height());
            // The content height must be set before update and drawing so the scroll offset is
            // clamped against this frame's layout.
            scroll.setContentHeight(measureContent(cw));
            scroll.update(delta);

            g.enableScissor(x(), y(), x() + width(), y() + height());
            // Content is drawn shifted up by the scroll offset, and the clip hides what falls
            // outside the panel.
            renderContent(g, x(), y() - scroll.getScrollOffset(), cw, mx, my);
            g.disableScissor();
            scroll.renderScrollbar(g, mx, my);

            if (pendingTooltip != null) {
                g.setComponentTooltipForNextFrame(this.font, pendingTooltip, tooltipX, tooltipY);
            }
        }

        /**
         * Adds up section heights in the same order renderContent draws them, with a fixed 34 px
         * allowance for the timeline block. A change to spacing in renderContent needs the
         * matching change here, or the scroll range will not fit the drawn content.
         */
        private int measureContent(int cw) {
            if (entry == null || cw <= 0) return 0;
            int h = 0;
            h += font.lineHeight + 4;
            h += font.lineHeight + 4;
            h += 8;
            h += font.lineHeight + SEC_GAP;
            h += 10 + 14 + 10;
            if (!entry.expSources().isEmpty()) {
                // Columns are the whole number of 22 px cells that fit, at least one. E.g. cw 150
                // gives 6 columns, so 7 sources take 2 rows, which adds 2 × 32 + 10 = 74 px.
                int cols = Math.max(1, cw / ICON_CELL);
                h += font.lineHeight + 4;
                h += (int) Math.ceil((double) entry.expSources().size() / cols) * (ICON_CELL + ICON_LBL) + SEC_GAP;
            }
            // Without skill data the abilities and drops sections are not counted, matching the
            // early return in renderContent.
            if (entry.data() == null) return h;
            if (entry.data().abilities().isPresent() && !entry.data().abilities().get().isEmpty()) {
                h += font.lineHeight + 4;
                for (LifeskillData.LifeskillAbility a : entry.data().abilities().get()) {
                    h += font.lineHeight + 3;
                    if (a.effect().isPresent()) h += font.lineHeight + 2;
                }
                h += SEC_GAP;
            }
            if (!entry.drops().isEmpty()) {
                int cols = Math.max(1, cw / ICON_CELL);
                h += font.lineHeight + 4;
                for (ResolvedBonusDrop drop : entry.drops()) {
                    h += font.lineHeight + 4;
                    if (!drop.entries().isEmpty()) {
                        // Each drop group adds its header line and, when it has entries, its grid
                        // rows plus 4 px.
                        h += (int) Math.ceil((double) drop.entries().size() / cols) * (ICON_CELL + ICON_LBL) + 4;
                    }
                }
                h += SEC_GAP;
            }
            return h;
        }

        private void renderContent(GuiGraphicsExtractor g, int cx, int startY, int cw, int mx, int my) {
            UITheme.Text text = UITheme.current().text();
            UITheme.Progress progress = UITheme.current().progress();
            // The rank colour, which depends on level, tints the rank text and the timeline.
            int rankColor = LifeskillRank.getColor(entry.level());
            int cy = startY;

            // Skill name
            g.text(font, lit(titleCase(entry.id().getPath()), text.primary(), true), cx, cy, text.primary(), true);
            cy += font.lineHeight + 4;

            // Rank + Level
            g.text(font, lit(LifeskillRank.getDisplayName(entry.level()) + "  ", rankColor, false)
                    .append(lit("Lv." + entry.level() + " / " + entry.maxLevel(), text.secondary(), false)),
                    cx, cy, rankColor, true);
            cy += font.lineHeight + 4;

            // XP bar
            g.fill(cx, cy, cx + cw, cy + 5, progress.bg());
            // Same fill rule as the card bar, but 5 px tall and spanning the full content width.
            if (entry.maxed()) g.fill(cx, cy, cx + cw, cy + 5, GOLD);
            else if (entry.expToNext() > 0) {
                int filled = (int)(cw * Mth.clamp((float) entry.exp() / entry.expToNext(), 0f, 1f));
                if (filled > 0) g.fill(cx, cy, cx + filled, cy + 5, progress.fill());
            }
            cy += 8;

            // XP text
            String expText = entry.maxed() ? "MAX"
                    : NumberUtil.formatNumber(entry.exp()) + " / " + NumberUtil.formatNumber(entry.expToNext())
                    + "  (" + (int) entry.percent() + "%)";
            g.text(font, lit(expText, entry.maxed() ? GOLD : text.secondary(), false),
                    cx, cy, text.secondary(), true);
            cy += font.lineHeight + SEC_GAP;

            // Timeline
            cy = renderTimeline(g, cx, cy, cw, rankColor);
            cy += SEC_GAP;

            // EXP Sources grid
            if (!entry.expSources().isEmpty()) {
                g.text(font, lit("EXP Sources", text.accent(), true), cx, cy, text.accent(), true);
                cy += font.lineHeight + 4;
                cy = renderExpSourceGrid(g, entry.expSources(), cx, cy, cw, mx, my);
                cy += SEC_GAP;
            }

            // Abilities and drops are drawn only when the skill has data.
            if (entry.data() == null) return;

            // Abilities list
            Optional<List<LifeskillData.LifeskillAbility>> abilitiesOpt = entry.data().abilities();
            if (abilitiesOpt.isPresent() && !abilitiesOpt.get().isEmpty()) {
                g.text(font, lit("Abilities", text.accent(), true), cx, cy, text.accent(), true);
                cy += font.lineHeight + 4;
                for (LifeskillData.LifeskillAbility ability : abilitiesOpt.get()) {
                    // An ability counts as unlocked once the level reaches its minLevel. Unlocked
                    // lines use the progress fill colour and ">", locked ones the disabled colour
                    // and "-".
                    boolean unlocked = entry.level() >= ability.minLevel();
                    int color = unlocked ? progress.fill() : text.disabled();
                    g.text(font,
                            lit("  " + (unlocked ? ">" : "-") + " ", color, false)
                                    .append(ability.getName().copy().withStyle(s -> s.withColor(color)))
                                    .append(lit("  Lv." + ability.minLevel(), text.secondary(), false)),
                            cx, cy, color, true);
                    cy += font.lineHeight + 3;
                    // The effect description is drawn on its own indented line when present.
                    if (ability.effect().isPresent()) {
                        g.text(font, lit("    ", text.secondary(), false)
                                        .append(ability.effect().get().getDescription().copy()
                                                .withStyle(s -> s.withColor(text.secondary()))),
                                cx, cy, text.secondary(), true);
                        cy += font.lineHeight + 2;
                    }
                }
                cy += SEC_GAP;
            }

            // Bonus Drops grid
            if (!entry.drops().isEmpty()) {
                g.text(font, lit("Bonus Drops", text.accent(), true), cx, cy, text.accent(), true);
                cy += font.lineHeight + 4;
                for (ResolvedBonusDrop drop : entry.drops()) {
                    // A drop group unlocks at its minLevel, the same rule as for abilities, and
                    // locked groups also get their icons darkened in renderDropGrid.
                    boolean unlocked = entry.level() >= drop.minLevel();
                    int color = unlocked ? progress.fill() : text.disabled();
                    g.text(font,
                            lit((unlocked ? "> " : "- ") + "Lv." + drop.minLevel(), color, false)
                                    .append(lit(" - " + dropSummary(drop), text.secondary(), false)),
                            cx, cy, color, true);
                    cy += font.lineHeight + 4;
                    if (!drop.entries().isEmpty()) {
                        cy = renderDropGrid(g, drop.entries(), unlocked, cx, cy, cw, mx, my);
                        cy += 4;
                    }
                }
            }
        }

        /**
         * Draws a fixed 13-point milestone track. The track is inset by the larger of the dot
         * radius and half the widest label so the end labels fit. stepW uses integer division, so
         * the last dot can sit a few pixels short of the track end. E.g. a 182 px track gives
         * stepW 15 and puts the last dot at 180.
         */
        private int renderTimeline(GuiGraphicsExtractor g, int cx, int cy, int cw, int rankColor) {
            UITheme t = UITheme.current();
            int[] milestones = {1, 11, 21, 31, 41, 51, 61, 71, 81, 91, 101, 111, 120};
            int count = milestones.length;
            int dotR = 4;
            int lineY = cy + 12;
            // Inset track so edge labels fit: use the widest drawn label as padding
            int maxLabelHalf = 0;
            for (int i = 0; i < count; i++) {
                // Only even indices get labels (1, 21, 41, ... 101, 120), so only those are
                // measured for padding.
                if (i % 2 == 0) maxLabelHalf = Math.max(maxLabelHalf, font.width(String.valueOf(milestones[i])) / 2);
            }
            int edgePad = Math.max(dotR, maxLabelHalf);
            int trackX = cx + edgePad;
            int trackW = cw - edgePad * 2;
            int stepW = trackW / (count - 1);

            g.fill(trackX, lineY - 1, trackX + trackW, lineY + 1, t.panel().border());

            for (int i = 0; i < count; i++) {
                int dx = trackX + i * stepW;
                boolean passed = entry.level() >= milestones[i];
                // A milestone is current when the level lies in [this, next); the last milestone
                // is current for any level at or above it.
                boolean current = (i < count - 1)
                        ? entry.level() >= milestones[i] && entry.level() < milestones[i + 1]
                        : entry.level() >= milestones[i];
                if (passed && i < count - 1) {
                    int nextX = trackX + (i + 1) * stepW;
                    boolean nextPassed = entry.level() >= milestones[i + 1];
                    // A partly reached segment is filled in proportion to progress between
                    // milestones, e.g. level 16 between 11 and 21 fills half of stepW.
                    int segEnd = nextPassed ? nextX
                            : (int) (dx + stepW * ((float) (entry.level() - milestones[i])
                            / (milestones[i + 1] - milestones[i])));
                    g.fill(dx, lineY - 1, Math.min(segEnd, nextX), lineY + 1, rankColor);
                }
                g.fill(dx - dotR, lineY - dotR, dx + dotR, lineY + dotR,
                        passed ? rankColor : t.panel().border());
                if (current) {
                    // A translucent halo 2 px larger than the dot marks the current milestone,
                    // drawn before the solid dot so the dot stays on top.
                    g.fill(dx - dotR - 2, lineY - dotR - 2, dx + dotR + 2, lineY + dotR + 2,
                            (rankColor & 0xFFFFFF) | 0x44000000);
                    g.fill(dx - dotR, lineY - dotR, dx + dotR, lineY + dotR, rankColor);
                }
                if (i % 2 == 0) {
                    String label = String.valueOf(milestones[i]);
                    int lw = font.width(label);
                    int lc = passed ? rankColor : t.text().disabled();
                    g.text(font, lit(label, lc, false), dx - lw / 2, lineY + dotR + 3, lc, true);
                }
            }
            // Returns the y below the label row, with the track 12 px under the start and the
            // labels 3 px under the dots.
            return lineY + dotR + 3 + font.lineHeight;
        }

        // Renders EXP source cells: item icon + "+X" exp label below
        private int renderExpSourceGrid(GuiGraphicsExtractor g, Map<Identifier, Integer> sources,
                                        int cx, int cy, int cw, int mx, int my) {
            UITheme t = UITheme.current();
            // Sources are ordered by exp value, highest first; the order of equal values follows
            // the map's iteration order.
            List<Map.Entry<Identifier, Integer>> sorted = sources.entrySet().stream()
                    .sorted(Map.Entry.<Identifier, Integer>comparingByValue().reversed())
                    .toList();
            int cols = Math.max(1, cw / ICON_CELL);
            int col = 0, rowY = cy;
            for (Map.Entry<Identifier, Integer> e : sorted) {
                int cellX = cx + col * ICON_CELL;
                int iconX = cellX + ICON_PAD;
                int iconY = rowY + ICON_PAD;
                int cellBottom = rowY + ICON_CELL + ICON_LBL;
                g.fill(cellX, rowY, cellX + ICON_CELL, cellBottom, ARGB.color(0.5f, t.panel().bg()));
                Item item = resolveBlockItem(e.getKey());
                // Ids that resolve to no item get an accent-coloured square in place of an icon.
                if (item != Items.AIR) g.item(new ItemStack(item), iconX, iconY);
                else g.fill(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, t.text().accent());
                String expStr = "+" + e.getValue();
                int ew = font.width(expStr);
                g.text(font, lit(expStr, t.progress().fill(), false),
                        cellX + (ICON_CELL - ew) / 2, iconY + ICON_SIZE + 1, t.progress().fill(), true);
                // When more than one cell could claim the tooltip, the last hovered cell drawn
                // wins; the cell is also lightened with a translucent white overlay.
                if (mx >= cellX && mx < cellX + ICON_CELL && my >= rowY && my < cellBottom) {
                    g.fill(cellX, rowY, cellX + ICON_CELL, cellBottom, 0x44FFFFFF);
                    pendingTooltip = List.of(
                            Component.literal(titleCase(e.getKey().getPath()))
                                    .withStyle(s -> s.withColor(t.text().primary())),
                            Component.literal("+" + e.getValue() + " exp")
                                    .withStyle(s -> s.withColor(t.progress().fill()))
                    );
                    tooltipX = mx;
                    tooltipY = my;
                }
                col++;
                // Wraps to the next row once the row is full.
                if (col >= cols) { col = 0; rowY += ICON_CELL + ICON_LBL; }
            }
            // A partly filled last row still counts as a full row in the returned y.
            if (col > 0) rowY += ICON_CELL + ICON_LBL;
            return rowY;
        }

        private int renderDropGrid(GuiGraphicsExtractor g, List<ResolvedBonusDrop.DropEntry> dropEntries,
                                   boolean unlocked, int cx, int cy, int cw, int mx, int my) {
            UITheme t = UITheme.current();
            int cols = Math.max(1, cw / ICON_CELL);
            int col = 0, rowY = cy;
            for (ResolvedBonusDrop.DropEntry e : dropEntries) {
                int cellX = cx + col * ICON_CELL;
                int iconX = cellX + ICON_PAD;
                int iconY = rowY + ICON_PAD;
                int cellBottom = rowY + ICON_CELL + ICON_LBL;
                g.fill(cellX, rowY, cellX + ICON_CELL, cellBottom, ARGB.color(0.5f, t.panel().bg()));
                // Drop items are looked up only as items, without the block fallback used for exp
                // sources. An unknown id leaves the cell without an icon.
                Item item = BuiltInRegistries.ITEM.get(e.itemId()).map(Holder.Reference::value).orElse(Items.AIR);
                if (item != Items.AIR) g.item(new ItemStack(item), iconX, iconY);
                // Locked drops are darkened with a semi-transparent black square over the icon.
                if (!unlocked) g.fill(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, 0x88000000);
                // A fixed count shows one number; a range shows "min-max".
                String countStr = e.minCount() == e.maxCount() ? String.valueOf(e.minCount()) : e.minCount() + "-" + e.maxCount();
                int cnw = font.width(countStr);
                g.text(font, lit(countStr, t.text().secondary(), false),
                        cellX + (ICON_CELL - cnw) / 2, iconY + ICON_SIZE + 1, t.text().secondary(), true);
                if (mx >= cellX && mx < cellX + ICON_CELL && my >= rowY && my < cellBottom) {
                    g.fill(cellX, rowY, cellX + ICON_CELL, cellBottom, 0x44FFFFFF);
                    List<Component> lines = new ArrayList<>();
                    lines.add(Component.literal(titleCase(e.itemId().getPath()))
                            .withStyle(s -> s.withColor(t.text().primary())));
                    // The tooltip lists the count only when it is a range and the chance only when
                    // it is below 100%, truncated to an int percent.
                    if (e.minCount() != e.maxCount())
                        lines.add(Component.literal("Count: " + e.minCount() + "-" + e.maxCount())
                                .withStyle(s -> s.withColor(t.text().accent())));
                    if (e.chance() < 1.0f)
                        lines.add(Component.literal("Chance: " + (int)(e.chance() * 100) + "%")
                                .withStyle(s -> s.withColor(GOLD)));
                    pendingTooltip = lines;
                    tooltipX = mx;
                    tooltipY = my;
                }
                col++;
                if (col >= cols) { col = 0; rowY += ICON_CELL + ICON_LBL; }
            }
            if (col > 0) rowY += ICON_CELL + ICON_LBL;
            return rowY;
        }

        @Override
        public boolean mouseScrolled(double mx, double my, double h, double v) {
            return scroll.mouseScrolled(mx, my, v);
        }

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent e, boolean dc) {
            // Clicks only reach the scrollbar; the detail content has no clickable parts.
            return scroll.mouseClicked(e, false);
        }

        @Override
        public boolean mouseDragged(@NonNull MouseButtonEvent e, double dx, double dy) {
            return scroll.mouseDragged(e);
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent e) {
            return scroll.mouseReleased(e);
        }

        @Override
        protected boolean isFocusable() { return true; }
    }
}
