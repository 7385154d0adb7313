/*
 * Renders a player summary panel: the available stat points, a divider, the class name with its
 * level, and a six-axis spider graph of effective stat values. determineVerticalContentSize adds
 * up the same vertical steps that extract walks through. Both get the graph radius from
 * graphRadiusForWidth, so the measured height and the drawn layout stay consistent. The graph
 * polygon is queued as a SpiderGraphRenderState carrying a copy of the current pose and scissor,
 * while its axis labels and values are drawn directly as text.
 */
package com.fenrolor.leklai.client.screen.component.widget.playerinfo;

import com.fenrolor.leklai.client.renderer.state.gui.SpiderGraphRenderState;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;

public final class PlayerInfo extends BaseComponent<PlayerInfo> {
    private static final int CONTENT_PADDING = 12;
    private static final int LABEL_MARGIN = 14;

    /// Label colors (ARGB), one per stat in STAT_ORDER.
    private static final int[] STAT_COLORS = {
            0xFFCF7A7A,
            0xFFD4B97A,
            0xFF7EC87E,
            0xFF7ABFCF,
            0xFFBBAA88,
            0xFFD4956A
    };

    private static final int CLR_LABEL_REST = 0xFFBBAA88;
    private static final int CLR_LABEL_HOT = 0xFFEEDDAA;
    private static final int CLR_ACCENT = 0xFFB89A52;
    private static final int CLR_DIVIDER = 0x33786050;
    private static final int CLR_LABEL_BG = 0xCC1A1410;

    /**
     * Float alphas for ARGB.color: 0.53333336 equals 136/255 and 0.6666667 equals 170/255.
     */
    private static final float MUTED_TEXT_ALPHA = 0.53333336F;
    private static final float CLASS_LEVEL_ALPHA = 0.6666667F;
    private static final int GRAPH_FILL_ALPHA = 0x3C;
    private static final int GRAPH_LINE_ALPHA = 0xDC;
    private static final int GRAPH_GRID_ALPHA = 0x3C;

    /**
     * Declaration order of the enum sets axis order. renderSpiderGraph reads indices 0 through 5,
     * so the enum must declare at least six constants, and only the first six are shown.
     */
    private static final StatTypes[] STAT_ORDER = StatTypes.values();

    private final LivingStatComponent livingstatsComponent;
    private final PlayerClassComponent playerClassComponent;

    public PlayerInfo(LivingStatComponent livingstatsComponent, PlayerClassComponent classComponent) {
        this.livingstatsComponent = livingstatsComponent;
        this.playerClassComponent = classComponent;
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        // Padding, the points row plus 7, the 1 px divider plus 8, the class row plus 8, the graph
        // section (diameter plus 28), and 16 px of slack.
        int graphRadius = graphRadiusForWidth(availableWidth);
        return CONTENT_PADDING * 2
                + this.font.lineHeight
                + 7
                + 1
                + 8
                + this.font.lineHeight
                + 8
                + graphRadius * 2
                + 28
                + 16;
    }

    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (this.width <= 0 || this.height <= 0 || minecraft.player == null) {
            return;
        }

        UITheme theme = UITheme.current();
        int classColor = resolveClassColor(theme);
        int drawY = this.y + CONTENT_PADDING;
        int centerX = this.x + this.width / 2;
        int graphRadius = graphRadiusForWidth(this.width);
        int graphSection = graphRadius * 2 + 28;

        int points = livingstatsComponent.getStatPoints();
        // Uses the singular form only when the count is exactly one.
        String pointValue = points + (points == 1 ? " Stat Point" : " Stat Points");
        graphics.text(this.font, Component.literal("Available"), this.x + CONTENT_PADDING, drawY, CLR_LABEL_REST, false);
        graphics.text(this.font, Component.literal(pointValue),
                this.x + this.width - CONTENT_PADDING - this.font.width(pointValue),
                drawY, points > 0 ? CLR_ACCENT : ARGB.color(MUTED_TEXT_ALPHA, CLR_LABEL_REST), false);
        drawY += this.font.lineHeight + 7;
        graphics.fill(this.x + CONTENT_PADDING, drawY, this.x + this.width - CONTENT_PADDING, drawY + 1, CLR_DIVIDER);

        drawY += 8;
        PlayerClass cls = playerClassComponent.getCurrentClass();
        int lvl = playerClassComponent.getClassLevel();
        Component classText = cls != null ? cls.getDisplayName().copy() : Component.literal("No Class");
        // The appended level text keeps its own dimmer color; the class name takes classColor from
        // the text call.
        Component classLine = classText.copy().append(Component.literal("  Lv." + lvl)
                .withColor(ARGB.color(CLASS_LEVEL_ALPHA, CLR_LABEL_REST)));
        graphics.text(this.font, classLine, centerX - this.font.width(classLine) / 2, drawY, classColor, false);

        drawY += this.font.lineHeight + 8;
        // The graph is drawn only when its section overlaps the component's vertical span.
        if (drawY + graphSection >= this.y && drawY < this.y + this.height) {
            // The center sits 14 px below the section top plus one radius, leaving room for the
            // top label at radius + 8.
            renderSpiderGraph(graphics, centerX, drawY + 14 + graphRadius, graphRadius, classColor);
        }
    }

    private int graphRadiusForWidth(int availableWidth) {
        // Width 200 gives inner 176 and radius 58; width 60 gives 12, clamped up to 24; any inner
        // width of 288 or more gives 96.
        int innerWidth = Math.max(1, availableWidth - CONTENT_PADDING * 2);
        return Mth.clamp(innerWidth / 3, 24, 96);
    }

    private void renderSpiderGraph(GuiGraphicsExtractor graphics, float centerX, float centerY, float radius,
                                   int classColor) {
        // maxValue starts at 1, so all-zero stats avoid division by zero and collapse to the
        // center. The largest stat reaches the rim, so raw 5 and 10 become 0.5 and 1.
        int maxValue = 1;
        int[] raw = new int[6];
        for (int i = 0; i < 6; i++) {
            raw[i] = livingstatsComponent.getStat(STAT_ORDER[i]).getEffective();
            if (raw[i] > maxValue) {
                maxValue = raw[i];
            }
        }

        float[] normalized = new float[6];
        for (int i = 0; i < 6; i++) {
            normalized[i] = (float) raw[i] / maxValue;
        }

        // Copies the current pose, because the element is rendered later, after the live pose may
        // have changed.
        var matrix4f = new Matrix3x2f(graphics.pose());
        var element = new SpiderGraphRenderState(matrix4f, centerX, centerY, radius,
                normalized, ARGB.color(GRAPH_FILL_ALPHA, classColor),
                ARGB.color(GRAPH_LINE_ALPHA, classColor),
                ARGB.color(GRAPH_GRID_ALPHA, 0xFFFFFF),
                graphics.scissorStack.peek());
        graphics.guiRenderState.addGuiElement(element);

        // The first axis points straight up (screen y grows downward), and each later axis turns
        // 60 degrees clockwise.
        double startAngle = -Math.PI / 2;
        float labelRadius = radius + 8;
        for (int i = 0; i < 6; i++) {
            double angle = startAngle + (Math.PI * 2 * i / 6);
            String label = STAT_ORDER[i].getAka().toUpperCase();
            String value = String.valueOf(raw[i]);

            // Each label is centered on the point radius + 8 from the center along its axis.
            int labelX = (int) (centerX + Math.cos(angle) * labelRadius) - font.width(label) / 2;
            int labelY = (int) (centerY + Math.sin(angle) * labelRadius) - this.font.lineHeight / 2;
            /// Dark plate behind each label so it reads against the star shape.
            graphics.fill(labelX - 2, labelY - 1,
                    labelX + font.width(label) + 2, labelY + this.font.lineHeight, CLR_LABEL_BG);
            graphics.text(this.font, Component.literal(label), labelX, labelY, STAT_COLORS[i], false);

            // Values sit 12 px nearer the center than their labels and usually below them. Axes
            // pointing clearly downward (sin above 0.5) put the value above the label instead,
            // keeping it inside the star.
            int valueX = (int) (centerX + Math.cos(angle) * (labelRadius - 12)) - font.width(value) / 2;
            int valueY = labelY + this.font.lineHeight + 1;
            if (Math.sin(angle) > 0.5) {
                valueY = labelY - this.font.lineHeight - 1;
            }
            graphics.text(this.font, Component.literal(value), valueX, valueY, CLR_LABEL_HOT, false);
        }
    }

    /**
     * Full alpha is added only when the class color's alpha byte is zero, so a partial alpha is
     * kept. With no class, the theme accent is used.
     */
    private int resolveClassColor(UITheme theme) {
        PlayerClass cls = playerClassComponent.getCurrentClass();
        if (cls != null) {
            int classColor = cls.getColor();
            if ((classColor & 0xFF000000) == 0) {
                classColor |= 0xFF000000;
            }
            return classColor;
        }
        return theme.text().accent();
    }
}
