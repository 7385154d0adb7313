/*
 * Lets the player assign learned skills to nine numbered slots shown in a row above a scrollable
 * grid of learned skills. Clicking a bindable grid cell selects it, and clicking a slot with
 * button 0 then binds it; button 1 on a bound slot unbinds it. Each change updates the local
 * boundSkills array and sends a SkillBindPayloadC2S message. The learned list and bindings are
 * loaded once when the widget is built. Layout fields from rebuildLayout are shared by drawing and
 * click hit tests. The render methods record the hovered slot or cell, and renderTooltips reads
 * those indices later in the same frame.
 */
package com.fenrolor.leklai.client.screen.tab;

import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.screen.component.behavior.ScrollBehavior;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.client.util.InputKeyAtlas;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillRegistry;
import com.fenrolor.plateau.client.impl.ui.core.RenderHelper;
import com.fenrolor.plateau.client.impl.ui.core.UIComponent;
import com.fenrolor.plateau.client.impl.ui.screen.Tab;
import com.fenrolor.plateau.client.impl.ui.screen.TabContext;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_5250;

public class SkillBindingTab extends Tab {

    public SkillBindingTab() {
        super("skill_binding", class_2561.method_43470("Bindings"));
    }

    @Override
    protected void buildWidgets(TabContext ctx) {
        // No widget is added without a player; loadSkillData repeats the same guard.
        if (minecraft.field_1724 == null) return;

        // The widget covers the full width from the content start to the bottom of the screen.
        addWidget(new SkillBindingWidget(0, ctx.contentStartY(),
                ctx.screenWidth(), ctx.screenHeight() - ctx.contentStartY()));
    }

    private static class SkillBindingWidget extends UIComponent {
        private static final int SLOT_SIZE = 32;
        /**
         * 34 = a 32px icon plus one pixel on each side; icons are drawn at +1 so they fill the
         * inside of the border.
         */
        private static final int SLOT_BORDER = SLOT_SIZE + 2;
        private static final int SLOT_GAP = 6;
        private static final int SKILL_ICON_SIZE = 32;
        /**
         * 40px cells hold a 34px square with (40 - 34) / 2 = 3px on each side.
         */
        private static final int GRID_CELL = SKILL_ICON_SIZE + 8;

        private static final int SLOT_EMPTY_BG = 0xFF16213E;
        private static final int SLOT_HOVER = 0xFF0F3460;
        private static final int SLOT_BOUND = 0xFF1B4332;
        private static final int SKILL_BG = 0xFF1A1A2E;
        private static final int SKILL_SELECTED = 0xFF4CAF50;
        private static final int SKILL_BOUND = 0xFF7B2D8E;
        private static final int SKILL_HOVER = 0xFF2A3A5E;
        private static final int ACCENT_GOLD = 0xFFE3B341;

        /**
         * The order of this list defines the grid cell index that hoveredSkill and clicks refer
         * to.
         */
        private List<class_2960> learnedSkills = new ArrayList<>();
        /**
         * Indexed by slot number; loadSkillData replaces this array with the one from
         * getAllBoundSkills.
         */
        private class_2960[] boundSkills = new class_2960[9];
        /**
         * Null means nothing is selected; cleared after a bind or by clicking the selected cell
         * again.
         */
        private class_2960 selectedSkill = null;
        /**
         * -1 means nothing hovered; both indices are reset at the start of each row or grid
         * render.
         */
        private int hoveredSlot = -1;
        private int hoveredSkill = -1;

        private int slotsRowX, slotsRowY;
        private int gridX, gridY, gridW, gridH;
        private int gridCols;
        private final ScrollBehavior gridScroll;

        SkillBindingWidget(int x, int y, int width, int height) {
            super(x, y, width, height);

            // Skill data is loaded before rebuildLayout because the grid's content height depends
            // on learnedSkills.size().
            loadSkillData();

            gridScroll = new ScrollBehavior()
                    .setScrollbarWidth(6)
                    .setScrollbarPadding(2)
                    .setMinHandleSize(20);

            rebuildLayout();
        }

        private void loadSkillData() {
            if (minecraft.field_1724 == null) return;
            PlayerClassComponent cc = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724);
            // A copy of the learned skills, taken once; later changes show only when the widget is
            // rebuilt.
            learnedSkills = new ArrayList<>(cc.getLearnedSkills(false));
            boundSkills = cc.getClassManager().getAllBoundSkills();
        }

        private void rebuildLayout() {
            // 9 * 34 + 8 * 6 = 354; with width 500 the row is centred at x + 73.
            int totalSlotsW = 9 * SLOT_BORDER + 8 * SLOT_GAP;
            slotsRowX = x + (width - totalSlotsW) / 2;
            slotsRowY = y + 30;

            int padding = 20;
            // 78 below the row top: the slot, the key labels, the hint line and the grid title all
            // sit in this band.
            int gridTop = slotsRowY + SLOT_BORDER + 14 + 30;
            gridX = x + padding;
            gridY = gridTop;
            gridW = width - padding * 2;
            // At least one cell tall even when the screen leaves less room.
            gridH = Math.max(GRID_CELL, (y + height) - gridTop - 24);
            // At least one column so the i / gridCols divisions cannot divide by zero; gridW 460
            // gives 11 columns.
            gridCols = Math.max(1, gridW / GRID_CELL);

            gridScroll.setBounds(gridX, gridY, gridW, gridH);
            // Ceiling division: 23 skills in 11 columns gives 3 rows and content height 3 * 40 + 8
            // = 128; no skills gives 8.
            int rows = (learnedSkills.size() + gridCols - 1) / gridCols;
            gridScroll.setContentHeight(rows * GRID_CELL + 8);
        }

        @Override
        protected void renderComponent(class_332 ctx, int mouseX, int mouseY, float delta) {
            UITheme theme = UITheme.current();

            ctx.method_27534(font,
                    class_2561.method_43470("Skill Bindings").method_27692(class_124.field_1067),
                    x + width / 2, y + 10, theme.textAccent());
            GuiUtils.renderHorizontalLineWithCenterGradient(ctx, x + width / 4, y + 22, width / 2, 1, ACCENT_GOLD, 0x00);

            // The slot row and the grid run before renderTooltips because they set the hover
            // indices it reads.
            renderSlotsRow(ctx, mouseX, mouseY);

            // 54 below the row top, which lies between the key labels and the grid title at gridY
            // - 14.
            int sepY = slotsRowY + SLOT_BORDER + 20;
            class_2561 label;
            if (selectedSkill != null) {
                label = class_2561.method_43470("Select a slot to bind ")
                        .method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(getSkillDisplayName(selectedSkill))
                                .method_27692(class_124.field_1068));
            } else {
                label = class_2561.method_43470("Select a skill below, then click a slot above")
                        .method_27692(class_124.field_1080);
            }
            ctx.method_27534(font, label, x + width / 2, sepY, 0xFFAAAAAA);

            renderLearnedGrid(ctx, mouseX, mouseY, delta);
            renderInstructions(ctx);
            // Tooltips are drawn after everything else in the widget.
            renderTooltips(ctx, mouseX, mouseY);
        }

        private void renderSlotsRow(class_332 ctx, int mouseX, int mouseY) {
            hoveredSlot = -1;
            int barPad = 6;
            int totalSlotsW = 9 * SLOT_BORDER + 8 * SLOT_GAP;
            // 48 high plus padding covers the 34px slots and the key labels drawn 3px below them.
            RenderHelper.drawPanelWithHover(ctx,
                    slotsRowX - barPad, slotsRowY - barPad,
                    totalSlotsW + barPad * 2, 48 + barPad * 2,
                    0f, true);

            for (int i = 0; i < 9; i++) {
                // Slot i starts at i * 40: slot 2 is at slotsRowX + 80.
                int sx = slotsRowX + i * (SLOT_BORDER + SLOT_GAP);
                int sy = slotsRowY;

                boolean hovered = mouseX >= sx && mouseX < sx + SLOT_BORDER &&
                        mouseY >= sy && mouseY < sy + SLOT_BORDER;

                if (hovered) hoveredSlot = i;

                drawSlot(ctx, sx, sy, i, hovered);

                String key = LeklaiKeyBindings.getKeybindDisplayName(i);
                int keyW = font.method_1727(key);
                // The key label is bright only when its slot holds a skill.
                int keyColor = boundSkills[i] != null ? 0xFFFFFFFF : 0xFF666666;
                ctx.method_51439(font, class_2561.method_43470(key),
                        sx + (SLOT_BORDER - keyW) / 2, sy + SLOT_BORDER + 3, keyColor, false);
            }
        }

        private void drawSlot(class_332 ctx, int sx, int sy, int slot, boolean hovered) {
            class_2960 bound = boundSkills[slot];
            // The preview appears only on an empty slot; a click with a selection still replaces a
            // bound slot's skill.
            boolean canBind = selectedSkill != null && bound == null;

            // Hover colour wins over the bound colour.
            int bg = hovered ? SLOT_HOVER : (bound != null ? SLOT_BOUND : SLOT_EMPTY_BG);
            ctx.method_25294(sx, sy, sx + SLOT_BORDER, sy + SLOT_BORDER, bg);

            int borderColor = hovered ? 0xFF5A6A8A : 0xFF30363D;
            RenderHelper.drawBorder(ctx, sx, sy, SLOT_BORDER, SLOT_BORDER, borderColor);

            if (bound != null) {
                drawSkillIcon(ctx, sx + 1, sy + 1, bound);

                if (minecraft.field_1724 != null) {
                    int lvl = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724).getSkillLevel(bound);
                    // The level badge is shown only for levels above 0, 2px in from the
                    // bottom-right corner.
                    if (lvl > 0) {
                        String lvlStr = String.valueOf(lvl);
                        int lx = sx + SLOT_BORDER - font.method_1727(lvlStr) - 2;
                        int ly = sy + SLOT_BORDER - font.field_2000;
                        ctx.method_25294(lx - 1, ly - 1, lx + font.method_1727(lvlStr) + 1, ly + font.field_2000, 0xAA000000);
                        ctx.method_51439(font, class_2561.method_43470(lvlStr), lx, ly, 0xFFFFFF00, true);
                    }
                }
            } else if (canBind && hovered) {
                drawSkillIcon(ctx, sx + 1, sy + 1, selectedSkill);
                ctx.method_25294(sx + 1, sy + 1, sx + SLOT_BORDER - 1, sy + SLOT_BORDER - 1, 0x4400FF00);
            }
        }

        private void renderLearnedGrid(class_332 ctx, int mouseX, int mouseY, float delta) {
            hoveredSkill = -1;

            RenderHelper.drawPanelWithHover(ctx,
                    gridX - 4, gridY - 4,
                    gridW + 8, gridH + 8,
                    0f, true);

            int count = learnedSkills.size();
            class_2561 title = class_2561.method_43470("Learned Skills ")
                    .method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470("(" + count + ")")
                            .method_27692(class_124.field_1080));
            ctx.method_51439(font, title, gridX + 4, gridY - 14, UITheme.current().textPrimary(), false);

            // gridScroll.update runs before the scroll amount is read, so the offset used below is
            // this frame's.
            gridScroll.update(ctx, mouseX, mouseY, delta);
            ctx.method_44379(gridX, gridY, gridX + gridW, gridY + gridH);
            int scrollOff = (int) gridScroll.getScrollAmount();

            for (int i = 0; i < learnedSkills.size(); i++) {
                int col = i % gridCols;
                int row = i / gridCols;
                // Cells are centred in their 40px column: column 2 starts at gridX + 83.
                int cellX = gridX + col * GRID_CELL + (GRID_CELL - SLOT_BORDER) / 2;
                // Row 1 with scroll 10 sits at gridY + 40 + 4 - 10 = gridY + 34.
                int cellY = gridY + row * GRID_CELL + 4 - scrollOff;

                // Cells entirely above or below the grid area are skipped; partly visible ones are
                // still drawn.
                if (cellY + SLOT_BORDER < gridY || cellY > gridY + gridH) continue;

                // Hover also needs the mouse inside the grid area, so the hidden part of a partly
                // visible cell never counts.
                boolean hovered = mouseX >= cellX && mouseX < cellX + SLOT_BORDER &&
                        mouseY >= cellY && mouseY < cellY + SLOT_BORDER && mouseY >= gridY && mouseY < gridY + gridH;

                if (hovered) hoveredSkill = i;

                drawLearnedSkill(ctx, cellX, cellY, learnedSkills.get(i), hovered);
            }
            ctx.method_44380();
        }

        private void drawLearnedSkill(class_332 ctx, int cx, int cy,
                                      class_2960 skillId, boolean hovered) {
            boolean selected = skillId.equals(selectedSkill);
            // Marked bound when the skill sits in any slot.
            boolean bound = Arrays.asList(boundSkills).contains(skillId);

            Skill skill = SkillRegistry.getSkill(skillId);
            // Non-castable skills, including an id with no registered skill, count as bindable;
            // castable ones only when allowQuickSlot is true.
            boolean canBind = !(skill instanceof CastableSkill c) || c.allowQuickSlot();

            int bg;
            // Priority: not bindable, then selected, then bound, then hovered, then default.
            if (!canBind) bg = 0xFF1A1A2E;
            else if (selected) bg = SKILL_SELECTED;
            else if (bound) bg = SKILL_BOUND;
            else if (hovered) bg = SKILL_HOVER;
            else bg = SKILL_BG;
            ctx.method_25294(cx, cy, cx + SLOT_BORDER, cy + SLOT_BORDER, bg);

            int border;
            if (!canBind) border = 0xFF30363D;
            else if (selected) border = SKILL_SELECTED;
            else if (hovered) border = 0xFF5A6A8A;
            else border = 0xFF30363D;

            RenderHelper.drawBorder(ctx, cx, cy, SLOT_BORDER, SLOT_BORDER, border);
            drawSkillIcon(ctx, cx + 1, cy + 1, skillId);

            // A dark cover over the icon for skills that cannot be bound.
            if (!canBind) {
                ctx.method_25294(cx + 1, cy + 1, cx + SLOT_BORDER - 1, cy + SLOT_BORDER - 1, 0xAA000000);
            }

            if (minecraft.field_1724 != null) {
                int lvl = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724).getSkillLevel(skillId);
                if (lvl > 0) {
                    String lvlStr = String.valueOf(lvl);
                    int lx = cx + SLOT_BORDER - font.method_1727(lvlStr) - 2;
                    // In the grid the level badge sits at the top right, while in the slot row it
                    // sits at the bottom right.
                    ctx.method_25294(lx - 1, cy + 1, lx + font.method_1727(lvlStr) + 1, cy + font.field_2000 + 2, 0xAA000000);
                    ctx.method_51439(font, class_2561.method_43470(lvlStr), lx, cy + 2, 0xFFFFFF00, true);
                }
            }

            // The check mark appears only on bindable skills that are in a slot.
            if (canBind && bound) {
                ctx.method_51439(font, class_2561.method_43470("\u2714"), cx + 2, cy + SLOT_BORDER - font.field_2000, 0xFF00FF00, false);
            }
        }

        private void drawSkillIcon(class_332 ctx, int ix, int iy, class_2960 skillId) {
            // A null id or an unregistered skill draws no icon, leaving just the background.
            if (skillId == null) return;
            Skill skill = SkillRegistry.getSkill(skillId);
            if (skill == null) return;

            if (skill.getIcon() != null) {
                ctx.method_52706(class_10799.field_56883, skill.getIcon(), ix, iy, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
            } else {
                // No icon: show the first two letters of the skill name
                String name = skill.getName().getString();
                // The first two characters, upper-cased: "Fireball" becomes "FI"; shorter names
                // are upper-cased whole.
                String abbr = name.length() >= 2 ? name.substring(0, 2).toUpperCase() : name.toUpperCase();
                int tw = font.method_1727(abbr);
                // Centred inside the 32px icon area.
                int tx = ix + (SKILL_ICON_SIZE - tw) / 2;
                int ty = iy + (SKILL_ICON_SIZE - font.field_2000) / 2;

                ctx.method_25294(tx - 1, ty - 1, tx + tw + 1, ty + font.field_2000 + 1, 0x88000000);
                ctx.method_51439(font, class_2561.method_43470(abbr), tx, ty, 0xFFFFFFFF, false);
            }
        }

        private void renderInstructions(class_332 ctx) {
            int iy = y + height - 14;
            class_5250 inst = class_2561.method_43473()
                    .method_10852(InputKeyAtlas.createKeyIcon("\t"))
                    .method_10852(class_2561.method_43470(" Select/Bind  ").method_27692(class_124.field_1063))
                    .method_10852(InputKeyAtlas.createKeyIcon("\n"))
                    .method_10852(class_2561.method_43470(" Unbind").method_27692(class_124.field_1063));

            ctx.method_27534(font, inst, x + width / 2, iy, 0xFF888888);
        }

        private void renderTooltips(class_332 ctx, int mouseX, int mouseY) {
            // Only one tooltip shows, and a hovered slot takes precedence over a grid cell.
            if (hoveredSlot >= 0 && hoveredSlot < 9) {
                List<class_2561> tip = new ArrayList<>();
                String keyName = LeklaiKeyBindings.getKeybindDisplayName(hoveredSlot);
                // Slot numbers are shown 1-based: index 0 reads "Slot 1".
                tip.add(class_2561.method_43470("Slot " + (hoveredSlot + 1) + " [" + keyName + "]").method_27692(class_124.field_1054));

                class_2960 bound = boundSkills[hoveredSlot];
                if (bound == null) {
                    tip.add(class_2561.method_43470("Empty").method_27692(class_124.field_1080));
                    if (selectedSkill != null) {
                        tip.add(class_2561.method_43470("Click to bind " + getSkillDisplayName(selectedSkill)).method_27692(class_124.field_1060));
                    }
                } else {
                    Skill skill = SkillRegistry.getSkill(bound);
                    if (skill != null && minecraft.field_1724 != null) {
                        int lvl = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724).getSkillLevel(bound);
                        // The slot tooltip uses the BINDING_SLOT context, while the grid uses
                        // BINDING_SCREEN.
                        List<class_2561> st = skill.generateTooltip(minecraft.field_1724, lvl, true, Skill.TooltipContext.BINDING_SLOT);
                        // Skip the first line, the slot header replaces it
                        for (int i = 1; i < st.size(); i++) tip.add(st.get(i));
                    }
                }
                ctx.method_64038(font, tip, Optional.empty(), mouseX, mouseY);

            } else if (hoveredSkill >= 0 && hoveredSkill < learnedSkills.size()) {
                class_2960 sid = learnedSkills.get(hoveredSkill);
                Skill skill = SkillRegistry.getSkill(sid);
                if (skill != null && minecraft.field_1724 != null) {
                    int lvl = LeklaiEntityComponents.PLAYER_CLASS.get(minecraft.field_1724).getSkillLevel(sid);
                    // The grid tooltip keeps every line, including the first.
                    List<class_2561> tip = skill.generateTooltip(minecraft.field_1724, lvl, true, Skill.TooltipContext.BINDING_SCREEN);
                    ctx.method_64038(font, tip, Optional.empty(), mouseX, mouseY);
                }
            }
        }

        @Override
        public boolean method_25402(class_11909 event, boolean consumed) {
            // A click already consumed elsewhere is ignored.
            if (consumed) return false;

            // gridScroll gets the click first; if it returns true, no hit testing is done.
            if (gridScroll.mouseClicked(event, false)) return true;

            double mx = event.comp_4798(), my = event.comp_4799();
            int btn = event.method_74245();

            for (int i = 0; i < 9; i++) {
                int sx = slotsRowX + i * (SLOT_BORDER + SLOT_GAP);
                int sy = slotsRowY;

                // Any click inside a slot is consumed, even when it changes nothing.
                if (mx >= sx && mx < sx + SLOT_BORDER && my >= sy && my < sy + SLOT_BORDER) {
                    // Button 1 unbinds only a bound slot; button 0 binds only while a skill is
                    // selected.
                    if (btn == 1 && boundSkills[i] != null) {
                        unbindSkill(i);
                        playClick();
                        return true;
                    }
                    if (btn == 0 && selectedSkill != null) {
                        bindSkill(i, selectedSkill);
                        playClick();
                        return true;
                    }
                    return true;
                }
            }

            // Grid cells react only when the click is inside the visible grid area.
            if (mx >= gridX && mx < gridX + gridW && my >= gridY && my < gridY + gridH) {
                int scrollOff = (int) gridScroll.getScrollAmount();
                // Cell positions repeat renderLearnedGrid's formula, so the two must change
                // together.
                for (int i = 0; i < learnedSkills.size(); i++) {
                    int col = i % gridCols;
                    int row = i / gridCols;
                    int cellX = gridX + col * GRID_CELL + (GRID_CELL - SLOT_BORDER) / 2;
                    int cellY = gridY + row * GRID_CELL + 4 - scrollOff;

                    if (cellY + SLOT_BORDER < gridY || cellY > gridY + gridH) continue;

                    if (mx >= cellX && mx < cellX + SLOT_BORDER && my >= cellY && my < cellY + SLOT_BORDER) {
                        class_2960 sid = learnedSkills.get(i);
                        Skill skill = SkillRegistry.getSkill(sid);
                        // Clicks on skills that cannot be bound are consumed without changing the
                        // selection.
                        if (!(skill instanceof CastableSkill c) || c.allowQuickSlot()) {
                            // Clicking the selected skill again clears the selection; any other
                            // bindable skill replaces it.
                            selectedSkill = sid.equals(selectedSkill) ? null : sid;
                        }
                        return true;
                    }
                }
            }

            // Clicks outside the slots and the grid are left for other handlers.
            return false;
        }

        @Override
        public boolean method_25403(class_11909 e, double dx, double dy) {
            return gridScroll.mouseDragged(e);
        }

        @Override
        public boolean method_25406(class_11909 e) {
            return gridScroll.mouseReleased(e);
        }

        /**
         * Only the vertical amount v is passed on; h is ignored.
         */
        public boolean method_25401(double mx, double my, double h, double v) {
            return gridScroll.mouseScrolled(mx, my, v);
        }

        private void bindSkill(int slot, class_2960 skillId) {
            if (skillId == null) return;

            // A skill can only sit in one slot, so clear its previous slot first
            for (int i = 0; i < boundSkills.length; i++) {
                if (i != slot && skillId.equals(boundSkills[i])) {
                    boundSkills[i] = null;
                    SkillBindPayloadC2S.unbind(i);
                    // Stops at the first match, since each skill is kept in at most one slot.
                    break;
                }
            }
            // A skill already in the target slot is overwritten; only the send message goes out
            // for this slot.
            boundSkills[slot] = skillId;
            SkillBindPayloadC2S.send(slot, skillId);
            // The selection is cleared so that further slot clicks do nothing until a new skill is
            // picked.
            selectedSkill = null;
        }

        private void unbindSkill(int slot) {
            // An empty slot sends no message.
            if (boundSkills[slot] != null) {
                boundSkills[slot] = null;
                SkillBindPayloadC2S.unbind(slot);
            }
        }

        private void playClick() {
            minecraft.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
        }

        private String getSkillDisplayName(class_2960 skillId) {
            // Null gives "?"; an unregistered skill falls back to the id's method_12832 value.
            if (skillId == null) return "?";
            Skill skill = SkillRegistry.getSkill(skillId);
            return skill != null ? skill.getName().getString() : skillId.method_12832();
        }
    }
}
