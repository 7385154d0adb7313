package com.fenrolor.leklai.feature.playerclass.stat;

import com.fenrolor.leklai.feature.playerclass.stat.element.DexterityStat;
import com.fenrolor.leklai.feature.playerclass.stat.element.IntelligenceStat;
import com.fenrolor.leklai.feature.playerclass.stat.element.StrengthStat;
import com.fenrolor.leklai.feature.playerclass.stat.element.VitalityStat;

/**
 * The six base stats, in display order. {@link #getId()} is the save/command name,
 * {@link #getAka()} the short name (as in a class's job bonuses: str, agi, vit, int, dex, luk).
 */
public enum StatTypes {
    /**
     * The aka values must match the short keys used in a class's job bonuses. Reordering the
     * constants changes the display order.
     */
    STRENGTH("strength", "str"),
    AGILITY("agility", "agi"),
    VITALITY("vitality", "vit"),
    INTELLIGENCE("intelligence", "int"),
    DEXTERITY("dexterity", "dex"),
    LUCK("luck", "luk");

    private final String id;
    private final String aka;

    StatTypes(String id, String aka) {
        this.id = id;
        this.aka = aka;
    }

    public String getId() {
        return id;
    }

    public String getAka() {
        return aka;
    }

    /**
     * Creates the stat object of each type, starting at 0 points.
     */
    public static final class Factory {
        /**
         * This is a holder of static methods only.
         */
        private Factory() {}

        /**
         * The switch has no default, so adding a constant won't compile until it gets a case. Each
         * call returns a new object at 0 points.
         */
        public static Stat create(StatTypes type) {
            return switch (type) {
                case STRENGTH -> new StrengthStat(0);
                case VITALITY -> new VitalityStat(0);
                case INTELLIGENCE -> new IntelligenceStat(0);
                case DEXTERITY -> new DexterityStat(0);
                // Agility (bow draw speed) and luck have no attribute effect of their own
                case AGILITY, LUCK -> new Stat(0);
            };
        }
    }
}
