/*
 * Shows one row per stat type in a scrolling list and lets the player spend stat points on any of
 * them. Each frame, every row reads its current values from the shared stat component, animates
 * hover, focus and press state, and draws a label, a value block and a "+" button. A left click on
 * the button, or Enter/Space on a focused row, sends an increase request. Holding left Shift sends
 * the "all" variant instead. The same canIncrease check controls whether the button looks enabled
 * and whether clicks and keys do anything. Rows get mouse Y in content space and subtract the
 * container's scroll offset for viewport hit tests and tooltip placement.
 */
package com.fenrolor.leklai.client.screen.component.widget.playerinfo;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.network.server.IncreaseStatsPayloadC2S;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.plateau.client.v1.ui.core.RenderHelper;
import com.fenrolor.plateau.client.v1.ui.core.UISounds;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.container.ScrollContainer;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.jspecify.annotations.NonNull;
import org.lwjgl.glfw.GLFW;

/**
 * Stat attribute list: one {@link StatRow} per stat type inside a {@link ScrollContainer}.
 */
public final class StatWidget extends ScrollContainer {
    /**
     * Shared by every row and queried again on each frame, click and key press, so the rows keep
     * no copy of any stat value.
     */
    private final LivingStatComponent livingStatComponent;

    public StatWidget(LivingStatComponent livingStatsComponent) {
        super(Sizing.fill(), Sizing.fill());
        this.livingStatComponent = livingStatsComponent;
        padding(Insets.of(4, 3));
        gap(2);
        // Rows follow the enum's declaration order, and each row's ordinal also picks its odd/even
        // background shading.
        for (StatTypes stat : StatTypes.values()) child(new StatRow(stat));
    }

    /**
     * Non-static so each row can reach the outer widget's stat component and its viewport and
     * scroll offset.
     */
    private final class StatRow extends BaseComponent<StatRow> {

        private static final Component PLUS = Component.literal("+");

        /**
         * With a 16 px button, buttonY centres it at (34 - 16) / 2 = 9 px below the row top.
         */
        private static final int ROW_HEIGHT = 34;
        private static final int BTN_SIZE   = 16;
        private static final int LABEL_X_PAD = 9;   // left inset of the label after the accent bar
        private static final int ACCENT_BAR_W = 3;  // hidden at rest, reveals on hover/focus

        // --- Palette ---
        private static final int CLR_LABEL_REST = 0xFFBBAA88;
        private static final int CLR_LABEL_HOT  = 0xFFEEDDAA;
        private static final int CLR_BASE_VAL   = 0xFFD4B97A;
        private static final int CLR_BASE_HOT   = 0xFFFFE27A;
        private static final int CLR_MAX_VAL    = 0xFF8A8070;
        private static final int CLR_CLASS_BONUS= 0xFF7EC87E;
        private static final int CLR_TEMP_POS   = 0xFF7ABFCF;
        private static final int CLR_TEMP_NEG   = 0xFFCF7A7A;
        private static final int CLR_ACCENT_BAR = 0xFFB89A52;
        private static final int CLR_DIVIDER    = 0x33786050;
        private static final int CLR_ROW_FILL_ODD = 0x0AFFFFFF; // subtle alternation rhythm
        private static final int CLR_ROW_FILL_HOV = 0x18FFEECC;

        private final StatTypes statType;

        /**
         * The three progress values run from 0 to 1 and are advanced once per frame in extract.
         */
        private float hoverProgress = 0.0f;
        private float focusProgress = 0.0f;
        private float pressProgress = 0.0f;
        private boolean pressed = false;
        /**
         * Previous-frame hover flags, so the hover sound plays once on entry and not on every
         * frame the pointer stays.
         */
        private boolean wasHovered = false;
        private boolean wasButtonHov = false;

        private StatRow(StatTypes statType) {
            this.statType = statType;
            this.horizontalSizing = Sizing.fill();
            this.verticalSizing = Sizing.fixed(ROW_HEIGHT);
            // Keyboard-reachable: Tab reaches the row, Enter/Space increases the stat.
        }

        @Override protected boolean isFocusable() { return true; }

        @Override
        public void extract(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
            // A row that has not been laid out yet draws nothing.
            if (width <= 0 || height <= 0) return;

            var stat = livingStatComponent.getStat(statType);

            int screenMouseY = screenMouseY(mouseY);
            // Checks against the container in screen space so that rows scrolled out of the
            // visible area do not react, even when the pointer falls on them in content
            // coordinates. All three hover flags below depend on this check.
            boolean viewportHov = StatWidget.this.isMouseOver(mouseX, screenMouseY);

            boolean rowHov    = viewportHov && this.isMouseOver(mouseX, mouseY);
            boolean btnHov    = viewportHov && this.isButtonHovered(mouseX, mouseY);
            boolean valueHov  = viewportHov && this.isValueHovered(mouseX, mouseY);
            boolean canUp     = canIncrease(stat);

            // --- Audio ---
            if (rowHov && !wasHovered) UISounds.playHover();
            wasHovered = rowHov;

            // The button's own hover sound plays only when an increase is possible.
            if (btnHov && !wasButtonHov && canUp) UISounds.playHover();
            wasButtonHov = btnHov;

            hoverProgress = stepAnimation(hoverProgress, rowHov, 0.5f, dt);
            focusProgress = stepAnimation(focusProgress, focused, 0.4f, dt);

            // Snaps to 1 while held over the button, then falls by dt * 8 per frame, so a full
            // press fades out once dt adds up to 0.125.
            if (pressed && btnHov) pressProgress = 1.0f;
            else pressProgress = Math.max(0.0f, pressProgress - dt * 8.0f);

            // Clears the pressed flag whenever GLFW reports the left button is no longer down,
            // whether or not mouseReleased reached this row.
            if (pressed) {
                long window = minecraft.getWindow().handle();
                if (GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) != GLFW.GLFW_PRESS) {
                    pressed = false;
                }
            }

            float hp     = hoverProgress;
            float fp     = focusProgress;
            // Odd ordinals get a faint resting fill and even ones stay transparent, which gives
            // alternating stripes.
            boolean odd  = statType.ordinal() % 2 != 0;

            // --- Row surface: rest (alternation) -> hover ghost ---
            int rowBg = ARGB.srgbLerp(hp, odd ? CLR_ROW_FILL_ODD : 0x00000000, CLR_ROW_FILL_HOV);
            g.fill(x, y, x + width, y + height, rowBg);

            // --- Accent bar + focus ring: hover OR keyboard focus ---
            float accentAlpha = Math.max(hp, fp);
            int accentColor = ARGB.color(accentAlpha, CLR_ACCENT_BAR);
            g.fill(x, y + 1, x + ACCENT_BAR_W, y + height - 1, accentColor);
            if (fp > 0.01f) {
                // When fully focused the ring's alpha tops out at 0xA0 / 255, about 0.63.
                int ringColor = ARGB.color(fp * (0xA0 / 255f), CLR_ACCENT_BAR);
                g.outline(x + 1, y + 1, width - 2, height - 2, ringColor);
            }

            // --- Bottom divider ---
            g.fill(x + ACCENT_BAR_W + 4, y + height - 1, x + width - 4, y + height, CLR_DIVIDER);

            // --- Stat label + dim subtitle peek on hover ---
            int labelColor = ARGB.srgbLerp(hp, CLR_LABEL_REST, CLR_LABEL_HOT);
            String label = statType.getAka().toUpperCase();
            int labelX = x + ACCENT_BAR_W + LABEL_X_PAD;
            g.text(font, Component.literal(label), labelX, y + 6, labelColor, false);

            if (hp > 0.01f) {
                int detailColor = ARGB.color(hp * (0x99 / 255f), UITheme.current().text().secondary());
                String detail = statType.name().toUpperCase() + " · " + stat.getShortDescription();
                g.text(font, Component.literal(detail), labelX, y + 17, detailColor, false);
            }

            // --- Right metric block: base · max cap · class bonus · temporary modifier ---
            // Drawn right-to-left, ending 6px left of the +STATS button column.
            int valRight = buttonX() - 6;
            // Each piece below subtracts its own width from curX and then draws, starting from
            // valRight. Because of that, drawing order is temp, bonus, max, base, and the screen
            // reads left to right as e.g. "12/50 +3 -2".
            int valY = y + 7;

            String baseStr = String.valueOf(stat.getCurrentValue());
            String maxStr = "/" + LeklaiServerConfig.getInstance().maxStatValue;
            int baseColor = valueHov ? CLR_BASE_HOT : CLR_BASE_VAL;
            int maxColor = valueHov ? ARGB.color(0xCC, CLR_MAX_VAL) : ARGB.color(0x99, CLR_MAX_VAL);
            int curX = valRight;

            if (stat.isNotEmptyTemporaryModifier()) {
                int temp = stat.totalTemporaryModifiers();
                // Negative totals already print their own minus sign, so only positive ones get "
                // +". A total of zero shows " 0".
                String tempStr = (temp > 0  ? " +" : " ") + temp;
                int tempColor = ARGB.srgbLerp(hp,
                        temp > 0 ? ARGB.color(0xCC, CLR_TEMP_POS) : ARGB.color(0xCC, CLR_TEMP_NEG),
                        valueHov ? 0xFFFFFFFF : (temp > 0 ? CLR_TEMP_POS : CLR_TEMP_NEG));
                curX -= font.width(tempStr);
                g.text(font, Component.literal(tempStr), curX, valY, tempColor, false);
            }

            if (stat.getClassBonus() > 0) {
                String bonusStr = " +" + stat.getClassBonus();
                int bonusColor = ARGB.srgbLerp(hp, ARGB.color(0xCC, CLR_CLASS_BONUS), CLR_CLASS_BONUS);
                curX -= font.width(bonusStr);
                g.text(font, Component.literal(bonusStr), curX, valY, bonusColor, false);
            }

            // Max cap
            curX -= font.width(maxStr);
            g.text(font, Component.literal(maxStr), curX, valY, maxColor, false);

            // Current value
            curX -= font.width(baseStr);
            g.text(font, Component.literal(baseStr), curX, valY, baseColor, false);

            // +STATS button — press slides it down 1.5px
            drawPlusButton(g, btnHov, canUp);

            // SP spent — shown above the button while shift is held.
            boolean shiftHeld = InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT);
            // The sp text is centred over the button column, at bx + (16 - textWidth) / 2, near
            // the top of the row.
            int bx = buttonX();
            String spText;
            int spColor;
            if (shiftHeld) {
                int used = stat.getTotalPointsUsed();
                // Nothing is drawn when no points have been spent, because the empty string skips
                // the text call below.
                spText = used > 0 ? used + "sp" : "";
                spColor = CLR_BASE_VAL;
            } else {
                spText = "";
                spColor = canUp ? CLR_CLASS_BONUS : ARGB.color(0x66, CLR_LABEL_REST);
            }
            if (!spText.isEmpty()) {
                int tw = font.width(spText);
                g.text(font, Component.literal(spText), bx + (BTN_SIZE - tw) / 2, y + 2, spColor, false);
            }

            // --- Tooltips (positioned in screen coordinates) ---
            if (rowHov && mouseX < labelX + font.width(label) + 8) {
                g.setTooltipForNextFrame(font, statNameTooltip(stat), Optional.empty(), mouseX, screenMouseY);
            } else if (valueHov) {
                g.setTooltipForNextFrame(font, valueTooltip(stat), Optional.empty(), mouseX, screenMouseY);
            }
        }

        /**
         * The translation is pushed and popped around the button, so the press dip of up to 1.5 px
         * does not shift later drawing. Highlight is 1 over the button, up to 0.3 from row hover,
         * and 0 when disabled.
         */
        private void drawPlusButton(GuiGraphicsExtractor g, boolean btnHov, boolean canUp) {
            int bx = buttonX();
            int by = buttonY();
            g.pose().pushMatrix();
            g.pose().translate(0, Mth.lerp(pressProgress, 0f, 1.5f));
            RenderHelper.squareButton(g, font, PLUS, bx, by,
                    BTN_SIZE, BTN_SIZE,
                    canUp,
                    canUp ? (btnHov ? 1.0f : hoverProgress * 0.3f) : 0.0f,
                    pressProgress,
                    /* ghost */ false);
            g.pose().popMatrix();
        }

        // --- Interaction ---

        @Override
        public boolean mouseClicked(@NonNull MouseButtonEvent click, boolean doubled) {
            // Non-left clicks and clicks outside the row return false so other components can
            // handle them. A click inside the row but off the button is consumed with no effect.
            if (click.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
            if (!this.isMouseOver(click.x(), click.y())) return false;
            if (!this.isButtonHovered(click.x(), click.y())) return true;

            var stat = livingStatComponent.getStat(statType);
            if (!canIncrease(stat)) return true;

            pressed = true;
            UISounds.play(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.5f);
            increaseStat();
            return true;
        }

        @Override
        public boolean mouseReleased(@NonNull MouseButtonEvent click) {
            // Always clears the press and returns false, so the release still propagates to other
            // listeners.
            pressed = false;
            return false;
        }

        @Override
        public boolean keyPressed(@NonNull KeyEvent input) {
            // Only the focused row reacts. Enter, keypad Enter and Space are consumed even when no
            // increase is possible. The press animation is forced to 1, and the GLFW poll in
            // extract clears pressed on the next frame if the mouse is not down.
            if (!isFocused()) return false;
            int key = input.key();
            if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER && key != GLFW.GLFW_KEY_SPACE) {
                return false;
            }
            var stat = livingStatComponent.getStat(statType);
            if (canIncrease(stat)) {
                pressed = true;
                pressProgress = 1f;
                increaseStat();
            }
            return true;
        }

        private void increaseStat() {
            // Shift is sampled at the moment of the action and chooses sendAll over send. Nothing
            // local changes here, and the row shows new values only once the stat component
            // reflects them.
            boolean shiftHeld = InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT);
            if (shiftHeld) IncreaseStatsPayloadC2S.sendAll(statType);
            else IncreaseStatsPayloadC2S.send(statType);
        }

        private boolean canIncrease(Stat stat) {
            // Both conditions must hold. For example, 2 points against a cost of 3 fails, and so
            // does a value already equal to the configured maximum.
            return livingStatComponent.getStatPoints() >= stat.costPerPoint()
                    && stat.getCurrentValue() < LeklaiServerConfig.getInstance().maxStatValue;
        }

        private boolean isValueHovered(double mx, double my) {
            if (!this.isMouseOver(mx, my)) return false;
            int valRight = buttonX() - 6;
            // The value area spans from the row's horizontal midpoint to 6 px left of the button.
            int valLeft = x + width / 2;
            return mx >= valLeft && mx < valRight;
        }

        private boolean isButtonHovered(double mx, double my) {
            int bx = buttonX();
            int by = buttonY();
            // Half-open bounds in the same content-space coordinates as the row.
            return mx >= bx && mx < bx + BTN_SIZE && my >= by && my < by + BTN_SIZE;
        }

        private int buttonX() {
            return x + width - BTN_SIZE - 6;
        }

        private int buttonY() {
            return y + (height - BTN_SIZE) / 2;
        }

        /**
         * Converts a content-space mouse Y to screen space by removing the scroll offset.
         */
        private int screenMouseY(int contentMouseY) {
            return contentMouseY - StatWidget.this.getScrollOffset();
        }

        private List<Component> statNameTooltip(Stat stat) {
            List<Component> tooltip = new ArrayList<>();
            // Descriptions are requested with argument 1. A null or empty result leaves the
            // tooltip as just the gold title.
            var descriptions = stat.getEffectDescription(1);
            tooltip.add(Component.literal(statType.name().toUpperCase()).withStyle(ChatFormatting.GOLD));
            if (descriptions != null && !descriptions.isEmpty()) {
                tooltip.addAll(descriptions);
            }
            return tooltip;
        }

        /**
         * Base and Class lines appear only when their values are positive. All temporary modifiers
         * are appended onto a single "Addition: " line.
         */
        private List<Component> valueTooltip(Stat stat) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal(statType.name().toUpperCase()).withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.literal("Effective: " + stat.getEffective()).withStyle(ChatFormatting.WHITE));
            if (stat.getCurrentValue() > 0) {
                tooltip.add(Component.literal("Base: " + stat.getCurrentValue()).withStyle(ChatFormatting.GRAY));
            }
            if (stat.getClassBonus() > 0) {
                tooltip.add(Component.literal("Class: +" + stat.getClassBonus()).withStyle(ChatFormatting.GREEN));
            }
            if (stat.isNotEmptyTemporaryModifier()) {
                MutableComponent result = Component.literal("Addition: ");
                for (Map.Entry<String, Integer> entry : stat.getTemporaryModifiers().entrySet()) {
                    // Only positive entries get a "+ " prefix, because negative values carry their
                    // own minus sign.
                    String sign = (entry.getValue() > 0) ? "+ " : "";
                    result.append(sign + entry.getKey() + " " + entry.getValue())
                            .withStyle(entry.getValue() > 0 ? ChatFormatting.AQUA : ChatFormatting.RED);
                }
                tooltip.add(result);
            }
            return tooltip;
        }
    }
}
