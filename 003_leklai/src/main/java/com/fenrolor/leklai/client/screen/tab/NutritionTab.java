/*
 * Draws a metabolism tab holding two scrollable panels that are redrawn every frame from the local
 * player's nutrition and excretion components. The tab places the panels side by side when the
 * centered content width reaches 400 pixels, and stacks them otherwise. The body panel shows
 * energy and hydration pools, bowel pressure and the foods grouped by digestion phase. The
 * nutrient panel shows one bar per tracked nutrient in each category, followed by the active
 * effects. Each panel works out its content height before drawing so its scroll behavior can
 * offset the rows, draws the rows inside a scissor, and then shows at most one tooltip, recorded
 * by whichever row the mouse last hovered.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.ExcretionComponent;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.nutrition.DigestingFood;
import com.fenrolor.leklai.system.nutrition.NutrientEffectManager;
import com.fenrolor.leklai.system.nutrition.NutrientProfile;
import com.fenrolor.leklai.system.nutrition.NutrientType;
import com.fenrolor.plateau.client.impl.ui.behavior.ScrollBehavior;
import com.fenrolor.plateau.client.impl.ui.layout.Layout;
import com.fenrolor.plateau.client.impl.ui.screen.Tab;
import com.fenrolor.plateau.client.impl.ui.screen.TabContext;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;
import com.fenrolor.plateau.client.impl.ui.widget.UILabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_6382;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9848;

public class NutritionTab extends Tab {

    public NutritionTab() {
        super("nutrition", class_2561.method_43470("Metabolism"));
    }

    @Override
    protected void buildWidgets(TabContext ctx) {
        // Without a local player there is nothing to read, so the tab adds no widgets at all, not
        // even the title label.
        if (minecraft.field_1724 == null) return;

        int sw = ctx.screenWidth();
        int startY = ctx.contentStartY();

        addWidget(new UILabel(0, startY, sw, class_2561.method_43470("§6Metabolism")));

        // Panels start 16 pixels below the title and stop 10 pixels above the bottom of the
        // screen.
        int contentY = startY + 16;
        int contentH = ctx.screenHeight() - contentY - 10;
        // The screen width minus a 30-pixel margin is handed to Layout.clampWidth with 280 and
        // 500, and the panels are centered on the result.
        int totalW = Layout.clampWidth(sw - 30, 280, 500);
        int panelX = Layout.centerX(sw, totalW);

        // Each column gets half of what remains after a 6-pixel gutter; with totalW 450, halfW is
        // 222 and the second panel starts at panelX + 228.
        int halfW = (totalW - 6) / 2;

        // The threshold is checked on totalW, so a width of 399 already switches to the stacked
        // layout.
        if (totalW >= 400) {
            // Two-column layout: Body & Digestion | Nutrients & Effects
            addWidget(new BodyStatusPanel(panelX, contentY, halfW, contentH));
            addWidget(new NutrientPanel(panelX + halfW + 6, contentY, halfW, contentH));
        } else {
            // Stacked layout: Body on top, Nutrients on bottom
            int topH = contentH / 3;
            // The body panel gets a third of the height; with contentH 300, topH is 100 and the
            // nutrient panel gets 196 after the 4-pixel gap.
            addWidget(new BodyStatusPanel(panelX, contentY, totalW, topH));
            addWidget(new NutrientPanel(panelX, contentY + topH + 4, totalW, contentH - topH - 4));
        }
    }

    //region Body Status Panel (Left)

    private class BodyStatusPanel extends class_339 {
        /**
         * Texture ids for the bar frame and for the animated overlay that renderBar draws on fluid
         * bars.
         */
        private static final class_2960 HEALTHBAR_TEXTURE = Leklai.id("hud/healthbar");
        private static final class_2960 WATER_CAUSTIC = Leklai.id("textures/vfx/water_caustic.png");
        /**
         * Factor handed to GuiUtils.darkenColor to get the second color of each bar gradient.
         */
        private static final float GRADIENT_DIM = 0.133f;
        /**
         * Vertical step for rows and labels in this panel; the nutrient panel keeps its own,
         * smaller value.
         */
        private static final int ROW_H = 16;
        private static final int BAR_W = 80;
        private static final int BAR_H = 8;
        /**
         * Per-panel scroll state that is read and advanced on every render.
         */
        private final ScrollBehavior scroll = new ScrollBehavior();

        /**
         * Tooltip picked by a hovered row during the current render, together with the mouse
         * position where it should appear.
         */
        private List<class_2561> tooltipLines;
        private int tooltipX, tooltipY;
        /**
         * Clock for the fluid animation, advanced by a fixed 0.001 per rendered frame rather than
         * by delta, so the animation speed follows the frame rate.
         */
        private float portalTime = 0;

        BodyStatusPanel(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473());
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
            portalTime += 0.001F;
            // Cleared before anything else, so a tooltip from the last frame is not drawn again
            // when no row is hovered now.
            this.tooltipLines = null;

            if (minecraft.field_1724 == null) return;

            PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(minecraft.field_1724);
            class_327 font = minecraft.field_1772;

            int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();

            // Draw panel background
            graphics.method_25294(x, y, x + w, y + h, UITheme.current().panelBg());
            border(graphics, x, y, w, h, UITheme.current().panelBorder());

            // Organize digesting foods by phase
            List<DigestingFood> allFoods = comp.getDigestingFoods();
            // Foods are sorted into buckets by their current phase once per frame; a phase other
            // than these three falls into the empty default, so that food is neither drawn nor
            // counted.
            List<DigestingFood> stomachFoods = new ArrayList<>();
            List<DigestingFood> siFoods = new ArrayList<>();
            List<DigestingFood> colonFoods = new ArrayList<>();
            for (DigestingFood df : allFoods) {
                switch (df.getCurrentPhase()) {
                    case STOMACH -> stomachFoods.add(df);
                    case SMALL_INTESTINE -> siFoods.add(df);
                    case COLON -> colonFoods.add(df);
                    default -> {}
                }
            }

            // Estimate content height for scroll behavior
            int stomachRows = Math.max(1, stomachFoods.size());
            // Each phase counts at least one row, because an empty phase still draws a placeholder
            // line.
            int siRows = Math.max(1, siFoods.size());
            int colonRows = Math.max(1, colonFoods.size());
            // The estimate only feeds the scroll range; with two stomach foods and none elsewhere
            // it is 236 + 44 + 42 + 44 = 366.
            int contentHeight = 236                          // Energy, hydration, excretion and stomach label
                    + stomachRows * 18 + 8                   // Stomach: rows + gap
                    + ROW_H + siRows * 18 + 8                // S.Intestine: label + rows + gap
                    + ROW_H + colonRows * 18 + 10;           // Colon: label + rows + bottom padding

            // Setup scroll behavior
            int innerPad = 6;
            // The bounds sit one pixel inside the border drawn above, so scrolled content stays
            // within the frame.
            scroll.setBounds(x + 1, y + 1, w - 2, h - 2);
            scroll.setContentHeight(contentHeight);
            scroll.update(delta);
            scroll.enableScissor(graphics);

            int cx = x + innerPad;
            int cw = w - innerPad * 2;
            // Every later row position derives from cy, so this single subtraction scrolls the
            // whole column; the offset is read after update(delta) has run this frame.
            int cy = y + innerPad - scroll.getScrollOffset();

            // ── ENERGY SECTION ──
            cy = sectionLabel(graphics, font, "ENERGY", cx, cy, cw);
            // Each row helper returns the next y, which chains the rows without tracking positions
            // by hand.
            cy = poolRow(graphics, font, "Glycogen", comp.getGlycogen(), comp.getMaxGlycogen(),
                    "kcal", 0xFFFFDD00, true, cx, cy, cw, mouseX, mouseY,
                    List.of(class_2561.method_43470("§eGlycogen §7- Quick energy from carbs"),
                            class_2561.method_43470("§7Depletes before body fat is burned")));

            cy = poolRow(graphics, font, "Body Fat", comp.getBodyFat(), comp.getMaxBodyFat(),
                    "kcal", 0xFFCC8844, true, cx, cy, cw, mouseX, mouseY,
                    List.of(class_2561.method_43470("§6Body Fat §7- Long-term energy reserve"),
                            class_2561.method_43470("§7Used when glycogen is depleted")));

            // Effective total + fat burn indicator
            String totalStr = String.format("§e%,.0f§7/§e%,.0f §8kcal", comp.getEnergy(), comp.getMaxEnergy());
            // The total comes from getEnergy and getMaxEnergy rather than from adding the two rows
            // above; %,.0f rounds to whole numbers with grouping, so 1234.6 prints as 1,235 in an
            // English locale.
            if (comp.isBurningFat()) {
                totalStr += " §c[Fat Burn]";
            }
            graphics.method_51433(font, totalStr, cx + 2, cy, 0xFFAAAAAA, true);
            // This line has no helper, so it advances by hand: one row plus 4 extra pixels of
            // spacing.
            cy += ROW_H + 4;

            // ── HYDRATION SECTION (2-tier) ──
            cy = sectionLabel(graphics, font, "HYDRATION", cx, cy, cw);
            cy = poolRow(graphics, font, "Water", comp.getHydration(), comp.getMaxHydration(),
                    "ml", 0xFF4488FF, true, cx, cy, cw, mouseX, mouseY,
                    List.of(class_2561.method_43470("§9Water §7- Body hydration level"),
                            class_2561.method_43470("§7Drains faster during physical activity")));

            // The second hydration tier uses the same row helper with its own color and tooltip;
            // its value text is in ml like the water row.
            cy = poolRow(graphics, font, "Bladder", comp.getBladder(), comp.getMaxBladder(),
                    "ml", 0xFF66AADD, true, cx, cy, cw, mouseX, mouseY,
                    List.of(class_2561.method_43470("§bBladder §7- Excess water buffer"),
                            class_2561.method_43470("§7Processed by kidneys, drains passively")));

            // Extra spacing before the next section header.
            cy += 4;

            // ── EXCRETION SECTION ──
            ExcretionComponent excretion = LeklaiEntityComponents.EXCRETION.get(minecraft.field_1724);
            cy = sectionLabel(graphics, font, "EXCRETION", cx, cy, cw);
            // With fluid set to false, the bowel bar keeps a plain gradient with no animated
            // overlay.
            cy = poolRow(graphics, font, "Bowel", excretion.getBowel().getPressure(),
                    excretion.getBowel().getMaxPressure(), "g", 0xFF886633, false, cx, cy, cw, mouseX, mouseY,
                    List.of(class_2561.method_43470("§6Bowel §7- Solid waste pressure"),
                            class_2561.method_43470("§7Builds during colon phase digestion")));

            int urgeTicks = excretion.getForcedUrineTicks();
            // The warning line appears only while the forced-urine ticks are positive, and it
            // pushes everything below it down by 18 pixels.
            if (urgeTicks > 0) {
                graphics.method_51433(font, "§c⚠ Bladder urge!", cx + 2, cy, 0xFFFF4444, true);
                cy += ROW_H + 2;
            }

            cy += 4;

            // ── DIGESTED MATTER SECTION ──
            cy = digestSectionLabel(graphics, font, "STOMACH",
                    comp.getStomachVolume(), comp.getMaxStomachVolume(), "g", DigestingFood.DigestPhase.STOMACH.getColor(), cx, cy, cw);
            // The stomach header uses the double overload and shows volume against capacity in
            // grams; the intestine and colon headers use the int overload and show an item count.
            cy = renderFoodList(graphics, font, stomachFoods, cx, cy, cw, mouseX, mouseY);

            cy += 4;
            cy = digestSectionLabel(graphics, font, "S.INTESTINE",
                    siFoods.size(), "items", DigestingFood.DigestPhase.SMALL_INTESTINE.getColor(), cx, cy, cw);
            cy = renderFoodList(graphics, font, siFoods, cx, cy, cw, mouseX, mouseY);

            cy += 4;
            cy = digestSectionLabel(graphics, font, "COLON",
                    colonFoods.size(), "items", DigestingFood.DigestPhase.COLON.getColor(), cx, cy, cw);
            // The colon list's return value is dropped because nothing is placed below it.
            renderFoodList(graphics, font, colonFoods, cx, cy, cw, mouseX, mouseY);

            // The scissor is turned off before the scrollbar and tooltip are drawn, so neither is
            // clipped to the content area.
            scroll.disableScissor(graphics);
            scroll.renderScrollbar(graphics, mouseX, mouseY);

            if (tooltipLines != null) {
                // Optional.empty() means no tooltip image is attached; the coordinates are the
                // mouse position stored by the last hovered row.
                graphics.method_64038(font, tooltipLines, Optional.empty(), tooltipX, tooltipY);
            }
        }

        /**
         * Draws one labelled pool bar with its value text, records the tooltip if the mouse is
         * over the row, and returns the y of the next row, 18 pixels lower.
         */
        private int poolRow(class_332 graphics, class_327 font, String label,
                            double current, double max, String unit, int color, boolean fluid,
                            int x, int y, int areaW, int mouseX, int mouseY,
                            List<class_2561> tooltip) {
            // Label (left-aligned)
            graphics.method_51433(font, label, x + 2, y, 0xFFAAAAAA, true);

            // HUD-style progress bar
            int barX = x + 56;
            // A max of zero or less gives an empty bar instead of dividing by zero; a current
            // value above max gives a pct over 1, which renderBar clamps.
            float pct = max > 0 ? (float) (current / max) : 0f;
            renderBar(graphics, barX, y, BAR_W, BAR_H, pct, color, fluid);

            // Value text
            String valueStr = String.format("%,.0f/%,.0f %s", current, max, unit);
            // The value text starts 4 pixels right of the 80-pixel bar, 140 pixels from the row
            // start, and it is not clipped to areaW.
            graphics.method_51433(font, valueStr, barX + BAR_W + 4, y, 0xFFCCCCCC, true);

            // Hover uses the full area width but only ROW_H in height, so the 2-pixel gap under
            // each row shows no tooltip; a row that sets the tooltip later in the same frame
            // replaces this one.
            if (tooltip != null && mouseX >= x && mouseX < x + areaW && mouseY >= y && mouseY < y + ROW_H) {
                this.tooltipLines = tooltip;
                this.tooltipX = mouseX;
                this.tooltipY = mouseY;
            }
            return y + ROW_H + 2;
        }

        private int sectionLabel(class_332 graphics, class_327 font, String title, int x, int y, int w) {
            // A 1-pixel divider is drawn at half the font height, then panel background is painted
            // behind the title plus 4 pixels, so the line looks broken by the text.
            graphics.method_25294(x, y + font.field_2040 / 2, x + w, y + font.field_2040 / 2 + 1, 0xFF333333);
            int tw = font.method_1727(title);
            graphics.method_25294(x, y, x + tw + 4, y + font.field_2040 + 2, UITheme.current().panelBg());
            graphics.method_51433(font, title, x + 2, y, UITheme.current().textSecondary(), true);
            // Returns a step of ROW_H (16 here), which is two pixels less than the nutrient
            // panel's version.
            return y + ROW_H;
        }

        /**
         * Same header as sectionLabel but in the phase color, with a summary right-aligned so that
         * its right edge touches x + w.
         */
        private int digestSectionLabel(class_332 graphics, class_327 font, String title,
                                        double current, double max, String unit, int titleColor, int x, int y, int w) {
            graphics.method_25294(x, y + font.field_2040 / 2, x + w, y + font.field_2040 / 2 + 1, 0xFF333333);
            int tw = font.method_1727(title);
            graphics.method_25294(x, y, x + tw + 4, y + font.field_2040 + 2, UITheme.current().panelBg());
            graphics.method_51433(font, title, x + 2, y, titleColor, true);
            // Both numbers are rounded to whole values with grouping, for example 350/1,000 g.
            String summary = String.format("%,.0f/%,.0f %s", current, max, unit);
            int sw = font.method_1727(summary);
            graphics.method_51433(font, summary, x + w - sw, y, 0xFF999999, true);
            return y + ROW_H;
        }

        /**
         * Overload for phases that report a count, printed as a plain integer followed by the
         * unit, for example 3 items.
         */
        private int digestSectionLabel(class_332 graphics, class_327 font, String title,
                                        int count, String unit, int titleColor, int x, int y, int w) {
            graphics.method_25294(x, y + font.field_2040 / 2, x + w, y + font.field_2040 / 2 + 1, 0xFF333333);
            int tw = font.method_1727(title);
            graphics.method_25294(x, y, x + tw + 4, y + font.field_2040 + 2, UITheme.current().panelBg());
            graphics.method_51433(font, title, x + 2, y, titleColor, true);
            String summary = count + " " + unit;
            int sw = font.method_1727(summary);
            graphics.method_51433(font, summary, x + w - sw, y, 0xFF999999, true);
            return y + ROW_H;
        }

        private int renderFoodList(class_332 graphics, class_327 font,
                                    List<DigestingFood> foods, int x, int y, int w, int mouseX, int mouseY) {
            // An empty phase shows a gray placeholder that still takes one 16-pixel row.
            if (foods.isEmpty()) {
                graphics.method_51433(font, "§8Empty", x + 2, y, 0xFF666666, true);
                return y + ROW_H;
            }
            for (DigestingFood df : foods) {
                y = digestingFoodRow(graphics, font, df, x, y, w, mouseX, mouseY);
            }
            return y;
        }

        private void renderBar(class_332 graphics, int bx, int by, int bw, int bh, float progress, int color, boolean fluid) {
            // The frame texture covers the full bar; the fill goes in an inset 2 pixels in from
            // each side, so an 80x8 bar has a 76x4 fill area.
            graphics.method_52706(class_10799.field_56883, HEALTHBAR_TEXTURE, bx, by, bw, bh);
            int iw = bw - 4, ih = bh - 4;
            // Progress is clamped to 0..1, so a progress of 0.5 on the 76-pixel inner width gives
            // a 38-pixel fill.
            int fw = (int) (iw * class_3532.method_15363(progress, 0, 1));
            // A zero-width fill skips the gradient, the overlay and the highlight, leaving only
            // the frame.
            if (fw <= 0) return;

            int fx = bx + 2, fy = by + 2;
            graphics.method_25296(fx, fy, fx + fw, fy + ih, color, GuiUtils.darkenColor(color, GRADIENT_DIM));
            // The animated overlay covers only the filled part and is driven by the shared
            // portalTime clock.
            if (fluid) GuiUtils.renderAnimatedFluidBar(graphics, fx, fy, fw, ih, WATER_CAUSTIC, portalTime, 0.3f);
            // A faint light strip along the top inner edge of the bar, drawn only when something
            // is filled.
            graphics.method_25294(bx + 1, by + 1, bx + bw - 1, by + 2, class_9848.method_61318(0.2F, 1.0F, 1.0F, 1.0F));
        }

        private int digestingFoodRow(class_332 graphics, class_327 font, DigestingFood df,
                                      int x, int y, int areaW, int mouseX, int mouseY) {
            // The item is looked up by its stored id; an unknown id falls back to
            // class_1802.field_8162, so the row still renders.
            class_1792 item = class_7923.field_41178.method_10223(df.getItemId())
                    .map(class_6880.class_6883::comp_349).orElse(class_1802.field_8162);
            class_1799 stack = new class_1799(item);
            graphics.method_51427(stack, x, y - 1);

            String name = stack.method_7964().getString();
            // The name width leaves 20 pixels for the icon and 60 for the bar and timer; with
            // areaW 210, names are cut to 130 pixels.
            int maxNameW = areaW - 20 - 60; // room for progress bar
            // Characters are dropped one at a time until the name plus ".." fits, always keeping
            // at least one character even if the result still overflows.
            if (font.method_1727(name) > maxNameW) {
                while (font.method_1727(name + "..") > maxNameW && name.length() > 1)
                    name = name.substring(0, name.length() - 1);
                name += "..";
            }
            graphics.method_51433(font, name, x + 20, y + 1, 0xFFCCCCCC, true);

            // Progress bar showing digest completion
            int total = df.getTotalTicks();
            int remaining = df.getRemainingTicks();
            // Progress is the fraction already elapsed: 1200 total ticks with 300 remaining gives
            // 0.75. A total of zero counts as complete.
            float progress = total > 0 ? 1.0f - (remaining / (float) total) : 1.0f;

            // Ticks become whole seconds at 20 per second, truncated; 1250 ticks is 62 s and
            // prints as 1m02s, while 900 ticks prints as 45s.
            int secs = remaining / 20;
            String timeStr;
            if (secs >= 60) {
                timeStr = String.format("%dm%02ds", secs / 60, secs % 60);
            } else {
                timeStr = secs + "s";
            }
            int timeW = font.method_1727(timeStr);
            int barW = 40;
            // Right-aligns the layout: the 40-pixel bar, a 3-pixel gap, then the time text, ending
            // 3 pixels before the right edge of the area.
            int barX = x + areaW - timeW - barW - 6;
            int barY = y + 2;
            int barH = 5;

            graphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF222222);
            int fillW = (int) (barW * class_3532.method_15363(progress, 0, 1));
            if (fillW > 0) {
                // Above 0.7 the fill is green, above 0.3 it is amber, and otherwise red, so
                // exactly 0.7 shows amber.
                int barColor = progress > 0.7f ? 0xFF66CC66 : progress > 0.3f ? 0xFFFFAA00 : 0xFFCC4444;
                graphics.method_25294(barX, barY, barX + fillW, barY + barH, barColor);
            }
            // The top and bottom 1-pixel lines are drawn over the fill to act as a border.
            graphics.method_25294(barX, barY, barX + barW, barY + 1, 0xFF444444);
            graphics.method_25294(barX, barY + barH - 1, barX + barW, barY + barH, 0xFF444444);
            graphics.method_51433(font, timeStr, barX + barW + 3, y + 1, 0xFF999999, true);

            if (mouseX >= x && mouseX < x + areaW && mouseY >= y && mouseY < y + ROW_H) {
                List<class_2561> tip = new ArrayList<>();
                // Copies the item name and forces white text on the copy, so the stack's own name
                // component is left unchanged.
                tip.add(stack.method_7964().method_27661().method_27694(s -> s.method_36139(0xFFFFFF)));
                tip.add(class_2561.method_43470("§7Phase: §f" + df.getCurrentPhase().name()));
                tip.add(class_2561.method_43470(String.format("§7Progress: §f%.0f%% §8(%s remaining)", progress * 100, timeStr)));
                // The calorie line is added only while some calories remain.
                if (df.getRemainingCalories() > 0)
                    tip.add(class_2561.method_43470(String.format("§7Remaining Calories: §e%.0f kcal", df.getRemainingCalories())));
                this.tooltipLines = tip;
                this.tooltipX = mouseX;
                this.tooltipY = mouseY;
            }
            // The step matches poolRow, one row plus 2 pixels, which is also the 18 per food row
            // used in the height estimate.
            return y + ROW_H + 2;
        }

        private void border(class_332 graphics, int x, int y, int w, int h, int c) {
            // Four 1-pixel strips inside the rectangle, so the border takes the outermost pixels
            // of w by h.
            graphics.method_25294(x, y, x + w, y + 1, c);
            graphics.method_25294(x, y + h - 1, x + w, y + h, c);
            graphics.method_25294(x, y, x + 1, y + h, c);
            graphics.method_25294(x + w - 1, y, x + w, y + h, c);
        }

        /**
         * The wheel scrolls only while the pointer is over this panel, and only the vertical
         * amount is passed on.
         */
        @Override public boolean method_25401(double mx, double my, double h, double v) { return method_25405(mx, my) && scroll.mouseScrolled(mx, my, v); }
        /**
         * Click, drag and release are forwarded with no bounds check, leaving the decision to the
         * scroll behavior; the click always passes false for the received flag.
         */
        @Override public boolean method_25402(class_11909 event, boolean d) { return scroll.mouseClicked(event, false); }
        @Override public boolean method_25403(class_11909 event, double a, double b) { return scroll.mouseDragged(event); }
        @Override public boolean method_25406(class_11909 event) { return scroll.mouseReleased(event); }
        /**
         * This panel produces no narration output.
         */
        @Override protected void method_47399(class_6382 out) {}
    }

    //endregion

    //region Nutrient Panel (Right)

    private class NutrientPanel extends class_339 {
        /**
         * Rows here are more compact than in the body panel: 14 pixels per nutrient or effect,
         * with 8 pixels between sections.
         */
        private static final int ROW_H = 14;
        private static final int BAR_H = 6;
        private static final int SECTION_GAP = 8;
        /**
         * Scroll state for this panel only, independent of the body panel's.
         */
        private final ScrollBehavior scroll = new ScrollBehavior();

        /**
         * Set by a hovered nutrient row through buildNutrientTooltip and drawn once after the
         * scissor is released.
         */
        private List<class_2561> tooltipLines;
        private int tooltipX, tooltipY;

        NutrientPanel(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473());
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
            // Unlike the body panel, the player check comes before the tooltip is cleared, so
            // without a player the old list stays stored but is not drawn.
            if (minecraft.field_1724 == null) return;
            tooltipLines = null;

            PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(minecraft.field_1724);
            NutrientEffectManager mgr = comp.getEffectManager();
            class_327 font = minecraft.field_1772;

            int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();

            // Draw panel background
            graphics.method_25294(x, y, x + w, y + h, UITheme.current().panelBg());
            border(graphics, x, y, w, h, UITheme.current().panelBorder());

            // Calculate content height for scroll behavior
            int contentHeight = calculateContentHeight(mgr);

            // Setup scroll behavior
            int innerPad = 4;
            // Bounds sit one pixel inside the border, with a smaller 4-pixel inner padding than
            // the body panel.
            scroll.setBounds(x + 1, y + 1, w - 2, h - 2);
            scroll.setContentHeight(contentHeight);
            scroll.update(delta);
            scroll.enableScissor(graphics);

            int cx = x + innerPad;
            int cw = w - innerPad * 2;
            // All rows follow from cy, so subtracting the offset once scrolls the whole column.
            int cy = y + innerPad - scroll.getScrollOffset();

            // MACRONUTRIENTS section
            cy = renderNutrientSection(graphics, font, comp, mgr, "MACROS",
                    NutrientType.Category.MACRO, cx, cy, cw, mouseX, mouseY);

            // The gap between sections is SECTION_GAP, the same value counted per category in
            // calculateContentHeight.
            cy += SECTION_GAP;

            // VITAMINS section
            cy = renderNutrientSection(graphics, font, comp, mgr, "VITAMINS",
                    NutrientType.Category.VITAMIN, cx, cy, cw, mouseX, mouseY);

            cy += SECTION_GAP;

            // MINERALS section
            cy = renderNutrientSection(graphics, font, comp, mgr, "MINERALS",
                    NutrientType.Category.MINERAL, cx, cy, cw, mouseX, mouseY);

            cy += SECTION_GAP;

            // ACTIVE EFFECTS summary
            cy = sectionLabel(graphics, font, "ACTIVE EFFECTS", cx, cy, cw);
            // One line per active effect, or a single placeholder line when the list is empty.
            List<NutrientEffectManager.ActiveEffect> effects = mgr.getActiveEffects();
            if (effects.isEmpty()) {
                graphics.method_51433(font, "§8No active effects", cx + 2, cy, 0xFF666666, true);
            } else {
                for (NutrientEffectManager.ActiveEffect ae : effects) {
                    // Bad zones get a red cross and red text; every other zone gets a green check.
                    String icon = ae.zone().isBad() ? "§c✖ " : "§a✔ ";
                    int color = ae.zone().isBad() ? 0xFFFF4444 : 0xFF44DD44;
                    String desc = ae.effect().action().describe();
                    String name = formatName(ae.nutrientType());
                    String zoneName = ae.zone().name().toLowerCase();
                    // Severity 0 shows no numeral; a higher severity shows severity + 1, so 1
                    // reads II and 5 prints as 6, because toRoman stops at V.
                    String severityStr = ae.severity() > 0 ? " " + toRoman(ae.severity() + 1) : "";
                    graphics.method_51433(font, icon + desc, cx + 2, cy, color, true);
                    // The gray detail starts right after the measured description so both parts
                    // read as one line; neither part is trimmed to the panel width.
                    int descW = font.method_1727(icon + desc);
                    graphics.method_51433(font, " §8(" + name + " " + zoneName + severityStr + ")", cx + 2 + descW, cy, 0xFF666666, true);
                    cy += ROW_H;
                }
            }

            scroll.disableScissor(graphics);
            scroll.renderScrollbar(graphics, mouseX, mouseY);

            // Render tooltip
            if (tooltipLines != null) {
                graphics.method_64038(font, tooltipLines, Optional.empty(), tooltipX, tooltipY);
            }
        }

        /**
         * Visits every NutrientType in declaration order and keeps those in the given category
         * that have a profile and are not tracked as hydration; this filter has to match
         * calculateContentHeight or the scroll range drifts.
         */
        private int renderNutrientSection(class_332 graphics, class_327 font, PlayerNutritionComponent comp,
                                           NutrientEffectManager mgr, String title, NutrientType.Category category,
                                           int x, int y, int w, int mouseX, int mouseY) {
            y = sectionLabel(graphics, font, title, x, y, w);
            for (NutrientType type : NutrientType.values()) {
                if (type.getCategory() != category) continue;
                NutrientProfile profile = NutrientProfile.get(type);
                if (profile == null || profile.trackedAsHydration()) continue;
                y = nutrientRow(graphics, font, comp, mgr, type, profile, x, y, w, mouseX, mouseY);
            }
            return y;
        }

        private int nutrientRow(class_332 graphics, class_327 font, PlayerNutritionComponent comp,
                                 NutrientEffectManager mgr, NutrientType type, NutrientProfile profile,
                                 int x, int y, int areaW, int mouseX, int mouseY) {
            double level = comp.getNutrientLevel(type);
            double rdi = profile.rdi();
            double upper = profile.upperLimit();
            // The zone comes from the effect manager rather than from this row, so the dot, fill
            // color and tooltip all agree with the active effects.
            NutrientEffectManager.NutrientZone zone = mgr.getZone(type);

            int nameColor = getNutrientColor(type);

            // Truncate name to fit
            String name = formatName(type);
            // Names are cut to a fixed 52-pixel column and end with a single dot when shortened.
            int nameW = 52;
            if (font.method_1727(name) > nameW) {
                while (font.method_1727(name + ".") > nameW && name.length() > 1)
                    name = name.substring(0, name.length() - 1);
                name += ".";
            }

            // Zone indicator dot
            int dotColor = getZoneColor(zone);
            // A 2x4 dot in the zone color at the left edge of the row.
            graphics.method_25294(x + 1, y + 3, x + 3, y + 3 + 6 - 2, dotColor);

            // Name
            graphics.method_51433(font, name, x + 5, y + 1, nameColor, true);

            // Progress bar (percentage over UL)
            int barX = x + nameW + 4;
            // The bar takes what remains after the name column and 60 pixels for the value text,
            // but never less than 20; with areaW 214 it is 102.
            int barW = areaW - nameW - 60;
            if (barW < 20) barW = 20;
            // The fill measures the level against the upper limit, not the RDI, clamped to 0..1; a
            // level of 75 with an upper limit of 100 fills three quarters.
            float fillPct = upper > 0 ? (float) class_3532.method_15350(level / upper, 0, 1) : 0f;
            // The marker sits at rdi/upper along the bar, or at the middle when either value is
            // missing; an RDI of 40 with an upper limit of 100 puts it 40% of the way in.
            float rdiMark = rdi > 0 && upper > 0 ? (float) (rdi / upper) : 0.5f;

            // Bar background
            graphics.method_25294(barX, y + 2, barX + barW, y + 2 + 6, 0xFF1A1A1A);

            // Bar fill
            int fillW = (int) (barW * fillPct);
            if (fillW > 0) {
                // Bad zones fill red, OPTIMAL fills green, HIGH fills yellow, and any other zone
                // fills amber.
                int barColor = zone.isBad() ? 0xFFCC3333
                        : zone == NutrientEffectManager.NutrientZone.OPTIMAL ? 0xFF44AA44
                        : zone == NutrientEffectManager.NutrientZone.HIGH ? 0xFFAAAA33
                        : 0xFFAA7733;
                graphics.method_25294(barX, y + 2, barX + fillW, y + 2 + 6, barColor);
            }

            // RDI marker line
            int rdiX = barX + (int) (barW * class_3532.method_15363(rdiMark, 0, 1));
            graphics.method_25294(rdiX, y + 1, rdiX + 1, y + 3 + 6, 0xAAFFFFFF);

            // Bar border
            graphics.method_25294(barX, y + 2, barX + barW, y + 3, 0xFF333333);
            graphics.method_25294(barX, y + 1 + 6, barX + barW, y + 2 + 6, 0xFF333333);

            // Percentage over RDI
            String unit = getNutrientUnit(type);
            // The text is a percentage of the RDI, unlike the bar: a level of 60 with an RDI of 40
            // prints 150% and is not capped.
            double pct = rdi > 0 ? (level / rdi) * 100.0 : 0;
            String valStr = String.format("%.0f%% %s", pct, unit);
            int valW = font.method_1727(valStr);
            // The text is right-aligned 8 pixels from the edge and colored like the zone dot.
            graphics.method_51433(font, valStr, x + areaW - valW - 8, y + 1, dotColor, true);

            // Tooltip on hover
            if (mouseX >= x && mouseX < x + areaW && mouseY >= y && mouseY < y + ROW_H) {
                // Building the tooltip only while hovered keeps the string work off rows the mouse
                // is not on.
                buildNutrientTooltip(type, profile, level, zone, mgr);
                this.tooltipX = mouseX;
                this.tooltipY = mouseY;
            }

            return y + ROW_H;
        }

        private void buildNutrientTooltip(NutrientType type, NutrientProfile profile,
                                           double level, NutrientEffectManager.NutrientZone zone,
                                           NutrientEffectManager mgr) {
            List<class_2561> tip = new ArrayList<>();
            String unit = getNutrientUnit(type);
            String name = formatName(type);

            tip.add(class_2561.method_43470("§f" + name + " §7[" + type.getCategory().name() + "]"));
            // The level shows one decimal and the RDI none; a zero RDI shows 0% instead of
            // dividing by zero.
            tip.add(class_2561.method_43470(String.format("§7Level: §f%.1f§7/§f%.0f %s §8(%.0f%% RDI)",
                    level, profile.rdi(), unit, profile.rdi() > 0 ? (level / profile.rdi()) * 100.0 : 0)));
            tip.add(class_2561.method_43470(String.format("§7Upper Limit: §f%.0f %s", profile.upperLimit(), unit)));

            // The ranges in brackets are fixed text; the zone itself comes from the effect
            // manager, and the switch lists every zone without a default.
            String zoneStr = switch (zone) {
                case DEFICIENT -> "§c✖ DEFICIENT §8(< 20% RDI)";
                case LOW -> "§6▼ LOW §8(20-50% RDI)";
                case OPTIMAL -> "§a◆ OPTIMAL §8(50-100% RDI)";
                case HIGH -> "§e▲ HIGH §8(100% RDI - Upper)";
                case EXCESS -> "§c✖ EXCESS §8(> Upper Limit)";
            };
            tip.add(class_2561.method_43470("§7Status: " + zoneStr));

            // Show which effects are set for this nutrient
            boolean isPlaceholder = profile.deficiencyEffects().isEmpty()
                    && profile.optimalEffects().isEmpty()
                    && profile.excessEffects().isEmpty();

            // A profile with empty deficiency, optimal and excess lists is labelled display-only.
            if (isPlaceholder) {
                tip.add(class_2561.method_43470("§8Display-only stat (no gameplay effects)"));
            } else {
                // A blank line separates the stats from the effect summary.
                tip.add(class_2561.method_43470(""));
                if (!profile.deficiencyEffects().isEmpty()) {
                    // Only the first effect in each list is described, even when a list holds
                    // several.
                    tip.add(class_2561.method_43470("§c[Deficient] §7" + profile.deficiencyEffects().getFirst().action().describe()));
                }
                if (!profile.optimalEffects().isEmpty()) {
                    tip.add(class_2561.method_43470("§a[Optimal] §7" + profile.optimalEffects().getFirst().action().describe()));
                }
                if (!profile.excessEffects().isEmpty()) {
                    tip.add(class_2561.method_43470("§c[Excess] §7" + profile.excessEffects().getFirst().action().describe()));
                }
            }

            this.tooltipLines = tip;
        }

        /**
         * Returns ROW_H + 2, which is 16 pixels, the same label height that calculateContentHeight
         * adds.
         */
        private int sectionLabel(class_332 graphics, class_327 font, String title, int x, int y, int w) {
            graphics.method_25294(x, y + font.field_2040 / 2, x + w, y + font.field_2040 / 2 + 1, 0xFF333333);
            int tw = font.method_1727(title);
            graphics.method_25294(x, y, x + tw + 4, y + font.field_2040 + 2, UITheme.current().panelBg());
            graphics.method_51433(font, title, x + 2, y, UITheme.current().textSecondary(), true);
            return y + ROW_H + 2;
        }

        /**
         * Mirrors the render layout: 4 pixels of top padding, then per category a 16-pixel label,
         * 14 per shown nutrient and the 8-pixel gap, then the effects label, effect rows and 10
         * pixels of bottom padding. With 5, 13 and 10 nutrients shown and 2 effects: 4 + 3*24 +
         * 28*14 + 16 + 28 + 10 = 522.
         */
        private int calculateContentHeight(NutrientEffectManager mgr) {
            int h = 4; // top padding
            // Macros + Vitamins + Minerals: each nutrient row
            for (NutrientType.Category cat : new NutrientType.Category[]{
                    NutrientType.Category.MACRO, NutrientType.Category.VITAMIN, NutrientType.Category.MINERAL}) {
                h += ROW_H + 2; // section label
                for (NutrientType type : NutrientType.values()) {
                    if (type.getCategory() != cat) continue;
                    NutrientProfile profile = NutrientProfile.get(type);
                    if (profile == null || profile.trackedAsHydration()) continue;
                    h += ROW_H;
                }
                h += SECTION_GAP;
            }
            h += ROW_H + 2; // effects label
            // An empty effect list still reserves one row for the placeholder line.
            h += ROW_H * Math.max(1, mgr.getActiveEffects().size());
            h += 10; // bottom padding
            return h;
        }

        private void border(class_332 graphics, int x, int y, int w, int h, int c) {
            graphics.method_25294(x, y, x + w, y + 1, c);
            graphics.method_25294(x, y + h - 1, x + w, y + h, c);
            graphics.method_25294(x, y, x + 1, y + h, c);
            graphics.method_25294(x + w - 1, y, x + w, y + h, c);
        }

        // ── Color helpers ──

        private int getZoneColor(NutrientEffectManager.NutrientZone zone) {
            // Deficient and excess share the same red; both the dot and the value text use this
            // color.
            return switch (zone) {
                case DEFICIENT -> 0xFFFF4444;
                case LOW -> 0xFFFFAA33;
                case OPTIMAL -> 0xFF44DD44;
                case HIGH -> 0xFFDDDD44;
                case EXCESS -> 0xFFFF4444;
            };
        }

        private int getNutrientColor(NutrientType type) {
            // The switch names every NutrientType constant and has no default, so a new constant
            // without a color here fails to compile.
            return switch (type) {
                case PROTEIN -> 0xFFFF6666;
                case FAT -> 0xFFCC8844;
                case SUGAR -> 0xFFFFAA33;
                case STARCH -> 0xFFDDBB66;
                case FIBER -> 0xFF88BB44;
                case SATURATED_FAT -> 0xFFAA6633;
                case ALCOHOL -> 0xFFCC44CC;
                case WATER -> 0xFF4488FF;
                case VITAMIN_A -> 0xFFFF8800;
                case VITAMIN_B1 -> 0xFFDDCC44;
                case VITAMIN_B2 -> 0xFFCCBB33;
                case VITAMIN_B3 -> 0xFFBBAA22;
                case VITAMIN_B5 -> 0xFFCCCC33;
                case VITAMIN_B6 -> 0xFFDDBB44;
                case VITAMIN_B9 -> 0xFFBBCC44;
                case VITAMIN_B12 -> 0xFFDD9988;
                case VITAMIN_B4 -> 0xFFAA9944;
                case VITAMIN_C -> 0xFFFFDD00;
                case VITAMIN_D -> 0xFFFFEE88;
                case VITAMIN_E -> 0xFF88DD44;
                case VITAMIN_K -> 0xFF66BB66;
                case CALCIUM -> 0xFFDDDDDD;
                case IRON -> 0xFFBB6644;
                case SODIUM -> 0xFF99AACC;
                case ZINC -> 0xFF99AABB;
                case PHOSPHORUS -> 0xFFBBBB99;
                case POTASSIUM -> 0xFF9988CC;
                case MAGNESIUM -> 0xFF88AAAA;
                case COPPER -> 0xFFCC8866;
                case MANGANESE -> 0xFFAA8877;
                case SELENIUM -> 0xFFAABB88;
            };
        }

        // ── Scroll behavior ──

        @Override public boolean method_25401(double mx, double my, double h, double v) { return method_25405(mx, my) && scroll.mouseScrolled(mx, my, v); }
        @Override public boolean method_25402(class_11909 event, boolean d) { return scroll.mouseClicked(event, false); }
        @Override public boolean method_25403(class_11909 event, double a, double b) { return scroll.mouseDragged(event); }
        @Override public boolean method_25406(class_11909 event) { return scroll.mouseReleased(event); }
        @Override protected void method_47399(class_6382 out) {}
    }

    //endregion

    private static String toRoman(int num) {
        // Numerals exist only for 1 through 5; any other value, including 0 and negatives, prints
        // as digits.
        return switch (num) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III";
            case 4 -> "IV"; case 5 -> "V"; default -> String.valueOf(num);
        };
    }

    private static String getNutrientUnit(NutrientType type) {
        // The unit follows the category alone; this switch is also exhaustive, so a new category
        // must be added here.
        return switch (type.getCategory()) {
            case MACRO -> "g";
            case LIQUID -> "ml";
            case VITAMIN, MINERAL -> "mg";
        };
    }

    private static String formatName(NutrientType type) {
        // Resolves a translation key built from the enum's serialized name, so every nutrient
        // needs a matching language entry to show a readable name.
        return class_2561.method_43471("tooltip.leklai.nutrition." + type.method_15434()).getString();
    }
}
