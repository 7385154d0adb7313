/*
 * Draws a strip with two experience bars side by side. The left bar shows level progress from the
 * living-level component. The right bar shows class level progress in the class's color and is
 * mirrored, so both bars grow from their outer labels toward the center. The constructor fixes the
 * height to compact or expanded. In expanded mode, extract also draws a header of total bonus
 * percentages above the bars and a formula line below them, both rebuilt every frame from player
 * attributes, server config and the world clock. The time field drives the fluid animation that
 * both bars share.
 */
package com.fenrolor.leklai.client.screen.component.widget.playerinfo;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.client.util.GuiUtils;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public final class PlayerExpStrip extends BaseComponent<PlayerExpStrip> {
    /**
     * Night window within a 24000-tick day: from 13000 inclusive to 23000 exclusive, read only by
     * isNightActive.
     */
    private static final long NIGHT_START = 13000L;
    private static final long NIGHT_END = 23000L;
    private static final long DAY_LENGTH = 24000L;
    private static final Identifier BAR_TEXTURE = Leklai.id("textures/vfx/water_caustic.png");

    private static final int COMPACT_HEIGHT = 28;
    private static final int EXPANDED_HEIGHT = 60;
    private static final int PAD_X = 12;
    private static final int BAR_HEIGHT = 7;

    private static final int BG_TOP = 0xE014151B;
    private static final int BG_BOTTOM = 0xF0181A22;
    private static final int BORDER = 0xFF3B3A36;
    private static final int DIVIDER = 0x33786050;
    private static final int LABEL = 0xFFBBAA88;
    private static final int ACCENT = 0xFFB89A52;
    private static final int BASE_FILL = 0xFF00E676;

    private final LivingLevelComponent playerStats;
    private final PlayerClassComponent playerClassComponent;
    private final boolean expanded;
    /**
     * Animation clock that gains delta times 0.01 on each extract call and is passed to the fluid
     * bar; nothing here resets it.
     */
    private float time;

    public PlayerExpStrip(LivingLevelComponent playerStats, PlayerClassComponent playerClassComponent) {
        this(playerStats, playerClassComponent, false);
    }

    public PlayerExpStrip(LivingLevelComponent playerStats, PlayerClassComponent playerClassComponent, boolean expanded) {
        this.playerStats = playerStats;
        this.playerClassComponent = playerClassComponent;
        this.expanded = expanded;
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fixed(expanded ? EXPANDED_HEIGHT : COMPACT_HEIGHT);
    }

    /**
     * Negative attribute or config bonuses are floored at zero, so they cannot lower the displayed
     * totals.
     */
    private static float positive(float value) {
        return Math.max(0.0F, value);
    }

    /**
     * Rounds to a whole percent, so 1.5 gives "150%" and 0.25 gives "25%".
     */
    private static String formatPercent(float value) {
        return String.format("%.0f%%", value * 100.0F);
    }

    /**
     * Greedy conversion that consumes the largest value first; subtractive pairs are in the table,
     * so 14 becomes "X" then "IV", giving "XIV". Zero and negative levels return "0".
     */
    private static String roman(int value) {
        if (value <= 0) {
            return "0";
        }
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder result = new StringBuilder();
        int remaining = value;
        for (int index = 0; index < values.length; index++) {
            while (remaining >= values[index]) {
                result.append(numerals[index]);
                remaining -= values[index];
            }
        }
        return result.toString();
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        // Matches the fixed vertical sizing set in the constructor, so layout and measurement
        // agree.
        return expanded ? EXPANDED_HEIGHT : COMPACT_HEIGHT;
    }

    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The gain info and the night check read minecraft.player, so nothing is drawn without a
        // player.
        if (this.width <= 0 || this.height <= 0 || minecraft.player == null) {
            return;
        }

        time += delta * 0.01F;
        GuiUtils.renderVerticalGradient(graphics, this.x, this.y, this.width, this.height, BG_TOP, BG_BOTTOM);
        graphics.outline(this.x, this.y, this.width, this.height, BORDER);

        int mid = this.x + this.width / 2;
        // Expanded mode puts the bar row at y+24, between the dividers at y+16 and y+38. Compact
        // mode centers it, so (28 - 7) / 2 = 10 pixels from the top.
        int barY = expanded ? this.y + 24 : this.y + (this.height - BAR_HEIGHT) / 2;
        int halfGap = 10;

        if (expanded) {
            renderExpandedHeader(graphics, mid);
        }

        int baseLevelX = this.x + PAD_X;
        String baseLevel = "Lv. " + roman(playerStats.getLevel());
        graphics.text(this.font, baseLevel, baseLevelX, barY - 1, ACCENT, false);
        int baseBarX = baseLevelX + this.font.width(baseLevel) + 8;
        // The left bar runs from 8 px after its label to 10 px left of center. The 40 px minimum
        // can push it past the center on narrow strips.
        int baseBarW = Math.max(40, mid - halfGap - baseBarX);
        // The component reports experience as 0 to 100, so it is divided into a fraction. Max
        // level forces a full bar.
        float baseProgress = playerStats.getLevelSystem().isMaxLevel()
                ? 1.0F
                : playerStats.getExperiencePercentage() / 100.0F;
        renderContinuousBar(graphics, baseBarX, barY, baseBarW, BAR_HEIGHT, baseProgress, BASE_FILL, false);

        PlayerClass currentClass = playerClassComponent.getCurrentClass();
        // Forces full alpha on the class color. With no class, the accent color is used for both
        // the label and the fill.
        int classColor = currentClass != null ? currentClass.getColor() | 0xFF000000 : ACCENT;
        String jobLevel = "Lv. " + roman(playerClassComponent.getClassLevel());
        // The label is right-aligned PAD_X from the right edge. The bar sits between the center
        // gap and 8 px before this label.
        int jobLevelX = this.x + this.width - PAD_X - this.font.width(jobLevel);
        graphics.text(this.font, jobLevel, jobLevelX, barY - 1, classColor, false);
        int jobBarX = mid + halfGap;
        int jobBarW = Math.max(40, jobLevelX - 8 - jobBarX);
        long jobExp = playerClassComponent.getClassExperience();
        long jobNext = playerClassComponent.getClassExperienceToNext();
        // Max level shows a full bar. A non-positive requirement shows an empty bar instead of
        // dividing by zero. Otherwise 250 of 1000 gives 0.25, clamped to 0..1.
        float jobProgress = playerClassComponent.getClassLevelSystem().isMaxLevel()
                ? 1.0F
                : jobNext <= 0L ? 0.0F : Mth.clamp((float) jobExp / jobNext, 0.0F, 1.0F);
        renderContinuousBar(graphics, jobBarX, barY, jobBarW, BAR_HEIGHT, jobProgress, classColor, true);

        if (expanded) {
            renderExpandedFormula(graphics);
        }
    }

    /**
     * Titles are drawn at y+7 and use the accent color only when their bonus is above zero.
     */
    private void renderExpandedHeader(GuiGraphicsExtractor graphics, int mid) {
        ExpGainInfo baseGain = baseGainInfo();
        ExpGainInfo jobGain = jobGainInfo();
        String baseTitle = "Main " + formatPercent(baseGain.totalBonus());
        graphics.text(this.font, baseTitle, this.x + PAD_X, this.y + 7, baseGain.totalBonus() > 0.0F ? ACCENT : LABEL, false);
        String jobTitle = "Job " + formatPercent(jobGain.totalBonus());
        graphics.text(this.font, jobTitle, this.x + this.width - PAD_X - this.font.width(jobTitle), this.y + 7,
                jobGain.totalBonus() > 0.0F ? ACCENT : LABEL, false);
        GuiUtils.renderHorizontalLineWithCenterGradient(graphics, this.x + PAD_X, this.y + 16, this.width - PAD_X * 2, 1, ACCENT, 0);
        GuiUtils.renderHorizontalLineWithCenterGradient(graphics, this.x + PAD_X, this.y + 38, this.width - PAD_X * 2, 1, ACCENT, 0);
    }

    private void renderExpandedFormula(GuiGraphicsExtractor graphics) {
        ExpGainInfo baseGain = baseGainInfo();
        ExpGainInfo jobGain = jobGainInfo();
        // The formula row sits below the lower divider, with alpha 170 on the label color.
        int formulaY = this.y + 42;
        graphics.text(this.font, baseGain.formula(), this.x + PAD_X, formulaY, ARGB.color(170, LABEL), false);
        graphics.text(this.font, jobGain.formula(), this.x + this.width - PAD_X - this.font.width(jobGain.formula()), formulaY,
                ARGB.color(170, LABEL), false);
    }

    private void renderContinuousBar(GuiGraphicsExtractor graphics, int barX, int barY, int barW, int barH,
                                     float progress, int fillColor, boolean mirrored) {
        // Progress is clamped before scaling: an 80 px bar at 0.333 fills round(26.64) = 27 px.
        int filledWidth = Math.round(barW * Mth.clamp(progress, 0.0F, 1.0F));
        graphics.fill(barX, barY, barX + barW, barY + barH, 0x6621201E);
        if (filledWidth > 0) {
            // The mirrored bar anchors its fill at its right end, so the fill grows leftward
            // toward the center.
            int fillX = mirrored ? barX + barW - filledWidth : barX;
            GuiUtils.renderVerticalGradient(graphics, fillX, barY, filledWidth, barH, fillColor,
                    ARGB.scaleRGB(fillColor, 0.72F));
            GuiUtils.renderAnimatedFluidBar(graphics, fillX, barY, filledWidth, barH, BAR_TEXTURE, time, 0.22F);
            // A faint 1 px highlight along the top edge of the filled part.
            graphics.fill(fillX, barY, fillX + filledWidth, barY + 1, ARGB.color(50, 0xFFEECC));
        }
        // The outline is drawn last so it stays visible over the fill.
        graphics.outline(barX, barY, barW, barH, DIVIDER);
    }

    /**
     * Base bonuses add up. A stat of 0.1, event 0.2 and night 0.05 give 0.35, shown as "Main 35%".
     * The night bonus counts only while isNightActive is true.
     */
    private ExpGainInfo baseGainInfo() {
        float attribute = positive((float) minecraft.player.getAttributeValue(LeklaiEntityAttributes.BASE_EXPERIENCE_GAIN));
        float event = positive(LeklaiServerConfig.getInstance().eventBaseExperienceBonus);
        boolean nightActive = isNightActive();
        float night = nightActive ? positive(LeklaiServerConfig.getInstance().nightBaseExperienceBonus) : 0.0F;
        float total = attribute + event + night;
        String formula = "1 + Stat " + formatPercent(attribute) + " + Event " + formatPercent(event)
                + " + Night " + formatPercent(night);
        return new ExpGainInfo(total, formula);
    }

    /**
     * Job bonuses multiply. Event 0.2 and stat 0.1 give 1.2 x 1.1 = 1.32, and subtracting 1 shows
     * "Job 32%".
     */
    private ExpGainInfo jobGainInfo() {
        float attribute = positive((float) minecraft.player.getAttributeValue(LeklaiEntityAttributes.JOB_EXPERIENCE_GAIN));
        float event = positive(LeklaiServerConfig.getInstance().eventJobExperienceBonus);
        float multiplier = (1.0F + event) * (1.0F + attribute);
        String formula = "(1 + Event " + formatPercent(event) + ") x (1 + Stat " + formatPercent(attribute) + ")";
        return new ExpGainInfo(multiplier - 1.0F, formula);
    }

    private boolean isNightActive() {
        // floorMod keeps the result in 0..23999 even for negative or multi-day clock values; 37000
        // maps to 13000, which counts as night.
        long timeOfDay = Math.floorMod(minecraft.player.level().getDefaultClockTime(), DAY_LENGTH);
        return timeOfDay >= NIGHT_START && timeOfDay < NIGHT_END;
    }

    /**
     * totalBonus is the fraction above a 1x multiplier; formula is the text breakdown shown in
     * expanded mode.
     */
    private record ExpGainInfo(float totalBonus, String formula) {}
}
