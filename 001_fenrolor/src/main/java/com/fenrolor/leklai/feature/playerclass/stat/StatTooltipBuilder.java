package com.fenrolor.leklai.feature.playerclass.stat;

import com.fenrolor.plateau.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Shared fluent builder for stat tooltip content panels.
 * <p>
 * Every stat (Strength, Agility, Vitality, …) renders a header section and an effects section in the same style. Callers pass raw numeric data and
 * declare derived effects — the builder handles layout, color coding, and formatting.
 */
public final class StatTooltipBuilder {

    // -------------------------------------------------------------------------
    // Public enum — self-describing delta format
    // -------------------------------------------------------------------------

    public enum Format {
        PERCENT,     // "+3.0% (10.0% → 13.0%)"
        PERCENT_2DP, // "+0.75% (12.50% → 13.25%)"
        INT,         // "+2 (14 → 16)"
        FLOAT,       // "+1.5 (28.0 → 29.5)"
        HP           // "+5.0 HP (80.0 → 85.0 HP)"
    }

    // -------------------------------------------------------------------------
    // Private sealed entry type — allows an exhaustive switch
    // -------------------------------------------------------------------------

    private sealed interface Entry permits SectionEntry, EffectEntry, GapEntry, NoteEntry {}

    /**
     * Content entries are stored as data and only turned into components in build.
     */
    private record SectionEntry(String title) implements Entry {}

    private record EffectEntry(String label, Format format, double current, double future, ChatFormatting color) implements Entry {}

    private record GapEntry() implements Entry {}

    private record NoteEntry(String text) implements Entry {}

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private final List<Entry> entries = new ArrayList<>();
    private final String statName;
    private final int playerStat;
    private final int classBonus;
    private final int effective;
    private final int futureStat;  // playerStat + additionalPoints
    private final int futureTotal; // futureStat + classBonus

    /**
     * Use of() to create instances.
     */
    private StatTooltipBuilder(String statName, int playerStat, int classBonus, int effective, int additionalPoints) {
        this.statName = statName;
        this.playerStat = playerStat;
        this.classBonus = classBonus;
        this.effective = effective;
        // Both future values are fixed here, so the header is computed from the constructor
        // arguments alone.
        this.futureStat = playerStat + additionalPoints;
        this.futureTotal = futureStat + classBonus;
    }

    /**
     * Creates a builder with the header values filled in.
     *
     * @param statName         translated stat name, e.g. "STRENGTH"
     * @param playerStat       base stat value before class bonus
     * @param classBonus       class bonus for this stat
     * @param effective        current effective stat value shown in the header
     * @param additionalPoints the points being previewed (future-state delta)
     */
    public static StatTooltipBuilder of(String statName, int playerStat, int classBonus, int effective, int additionalPoints) {
        return new StatTooltipBuilder(statName, playerStat, classBonus, effective, additionalPoints);
    }

    // -------------------------------------------------------------------------
    // Chain methods — each mutates this and returns this
    // -------------------------------------------------------------------------

    /** Appends a gold section header, e.g. "Offense Bonuses" or "Defense Bonuses". */
    public StatTooltipBuilder section(String title) {
        this.entries.add(new SectionEntry(title));
        return this;
    }

    /**
     * Appends an effect line using GREEN color.
     *
     * @param label   translated label
     * @param format  how to format the delta (prefix + decimals + suffix)
     * @param current current absolute value
     * @param future  future absolute value
     */
    public StatTooltipBuilder effect(String label, Format format, double current, double future) {
        // Delta text is green unless the overload with a color is used.
        return effect(label, format, current, future, ChatFormatting.GREEN);
    }

    /**
     * Appends an effect line with a custom color for the delta text.
     *
     * @param label   translated label
     * @param format  how to format the delta
     * @param current current absolute value
     * @param future  future absolute value
     * @param color   color for the "+delta" text
     */
    public StatTooltipBuilder effect(String label, Format format, double current, double future, ChatFormatting color) {
        this.entries.add(new EffectEntry(label, format, current, future, color));
        return this;
    }

    /** Appends a blank line. */
    public StatTooltipBuilder gap() {
        this.entries.add(new GapEntry());
        return this;
    }

    /** Appends an indented dark gray note line. */
    public StatTooltipBuilder note(String text) {
        this.entries.add(new NoteEntry(text));
        return this;
    }

    // -------------------------------------------------------------------------
    // Build
    // -------------------------------------------------------------------------

    /**
     * Assembles the auto-filled header + all appended content entries.
     * <p>
     * AUTO-FILLED header (written by builder) when there is a class bonus:
     * <ul>
     *   <li>Line 1: "STRENGTH 50 + 5 = 55 → 54 + 5 = 59"</li>
     *   <li>Line 2: "  Player: 50 | Class Bonus: 5"</li>
     * </ul>
     * Content entries appended via .section(), .effect(), .gap(), .note() follow.
     */
    public List<Component> build() {
        // Each call returns a new list and leaves the entries in place, so build can run more than
        // once with the same result.
        var lines = new ArrayList<Component>();

        buildHeader(lines);

        // Entries render in the order the chain methods were called.
        for (var entry : entries) {
            // The switch has no default, so adding an Entry type to the permits list stops this
            // from compiling until a case is added here.
            switch (entry) {
                case GapEntry ignored -> lines.add(Component.empty());
                case SectionEntry section -> lines.add(
                        Component.literal(section.title()).withStyle(ChatFormatting.GOLD));
                case EffectEntry effect -> lines.add(renderEffect(effect));
                case NoteEntry note -> lines.add(
                        Component.literal("    " + note.text()).withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        return lines;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    /** Writes the standard header lines into {@code lines}. */
    private void buildHeader(List<Component> lines) {
        // A class bonus of zero or below takes the single-line branch, but futureTotal still
        // includes that bonus.
        if (classBonus > 0) {
            // Line 1: "STRENGTH 50 + 5 = 55 → 54 + 5 = 59"
            lines.add(
                    Component.literal(statName).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                            .append(Component.literal(" " + playerStat).withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" + ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(classBonus)).withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal(" = ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(effective)).withStyle(ChatFormatting.GREEN))
                            .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                            .append(Component.literal(String.valueOf(futureStat)).withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" + ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(classBonus)).withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal(" = ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(futureTotal)).withStyle(ChatFormatting.GREEN))
            );

            // Line 2: "  Player: 50 | Class Bonus: 5"
            lines.add(
                    Component.literal("  Player: ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(String.valueOf(playerStat)).withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" | Class Bonus: ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(classBonus)).withStyle(ChatFormatting.YELLOW))
            );
        } else {
            // No class bonus — single header line only
            // Line 1: "STRENGTH 55 → 59"
            lines.add(
                    Component.literal(statName).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                            .append(Component.literal(" " + effective).withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                            .append(Component.literal(String.valueOf(futureTotal)).withStyle(ChatFormatting.GREEN))
            );
        }
    }

    /** Renders a single EffectEntry to a Component. */
    private static Component renderEffect(EffectEntry effect) {
        // The delta always comes from future minus current, whatever the format.
        double delta = effect.future() - effect.current();

        // Format the "+delta" string based on the Format enum
        String deltaStr = switch (effect.format()) {
            // The "+" is written whatever the sign of the delta.
            case PERCENT -> "+" + NumberUtil.formatDouble(delta, 1) + "%";
            case PERCENT_2DP -> "+" + NumberUtil.formatDouble(delta, 2) + "%";
            // The delta is rounded on its own, not taken from the rounded ends: current 14.4 and
            // future 15.6 give "+1 (14 → 16)".
            case INT -> "+" + (int) Math.round(delta);
            case FLOAT -> "+" + NumberUtil.formatDouble(delta, 1);
            case HP -> "+" + NumberUtil.formatDouble(delta, 1) + " HP";
        };

        // Format the "(current → future)" range string
        String rangeStr = switch (effect.format()) {
            case PERCENT -> NumberUtil.formatDouble(effect.current(), 1) + "% → " + NumberUtil.formatDouble(effect.future(), 1) + "%";
            case PERCENT_2DP -> NumberUtil.formatDouble(effect.current(), 2) + "% → " + NumberUtil.formatDouble(effect.future(), 2) + "%";
            case INT -> (int) Math.round(effect.current()) + " → " + (int) Math.round(effect.future());
            case FLOAT -> NumberUtil.formatDouble(effect.current(), 1) + " → " + NumberUtil.formatDouble(effect.future(), 1);
            case HP -> NumberUtil.formatDouble(effect.current(), 1) + " → " + NumberUtil.formatDouble(effect.future(), 1) + " HP";
        };

        // Compose the full line:
        // "  [label]: [+delta in color] ([current → future] in DARK_GRAY)"
        return Component.literal("  " + effect.label() + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(deltaStr).withStyle(effect.color()))
                .append(Component.literal(" (" + rangeStr + ")").withStyle(ChatFormatting.DARK_GRAY));
    }
}
