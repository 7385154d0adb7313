/*
 * Maps a lifeskill level to a rank tier and derives that tier's sub-level, translation key,
 * display name and color. getTier picks the tier, and every other lookup builds on its result.
 */
package com.fenrolor.leklai.system.lifeskill;

/**
 * Rank titles for lifeskill levels.
 * Every 10 levels = new rank tier, displayed as "RankName SubLevel".
 * Example: Level 25 → "Master 5", Level 100 → "Half Saint 10"
 */
public final class LifeskillRank {

    private LifeskillRank() {
    }

    public enum Tier {
        DISCIPLE("disciple", 1, -5592406),
        PRACTITIONER("practitioner", 11, -10566562),
        MASTER("master", 21, -13773633),
        GRAND_MASTER("grand_master", 31, -11695105),
        SPIRIT("spirit", 41, -11683585),
        KING("king", 51, -4493579),
        EMPEROR("emperor", 61, -2068747),
        ANCESTOR("ancestor", 71, -26556),
        VENERATE("venerate", 81, -38070),
        HALF_SAINT("half_saint", 91, -48026),
        SAINT("saint", 101, -10496),
        GOD("god", 111, -2868);

        private final String translationKey;
        private final int startLevel;
        private final int color;

        Tier(String id, int startLevel, int color) {
            this.translationKey = "leklai.lifeskill.rank." + id;
            this.startLevel = startLevel;
            this.color = color;
        }

        public String getTranslationKey() { return this.translationKey; }
        public int getStartLevel() { return this.startLevel; }
        public int getColor() { return this.color; }
    }

    /**
     * The values() array is cached once; getTier relies on declaration order, so tiers must stay
     * sorted by ascending startLevel.
     */
    private static final Tier[] TIERS = Tier.values();
    private static final int LEVELS_PER_TIER = 10;

    public static Tier getTier(int level) {
        // Scanning from the top returns the highest tier whose start level is at or below the
        // level, e.g. 25 gives MASTER (start 21). Levels below 1 fall through to DISCIPLE.
        for (int i = TIERS.length - 1; i >= 0; i--) {
            if (level >= TIERS[i].startLevel) return TIERS[i];
        }
        return Tier.DISCIPLE;
    }

    /** Sub-level 1-10 within the rank tier */
    public static int getSubLevel(int level) {
        Tier tier = getTier(level);
        // Level 25 gives 25 - 21 + 1 = 5. The clamp caps GOD at 10 (level 130 would give 20) and
        // lifts levels below 1 to 1.
        return Math.max(1, Math.min(LEVELS_PER_TIER, level - tier.startLevel + 1));
    }

    /** Translation key for the rank title (no level number) */
    public static String getTranslationKey(int level) {
        return getTier(level).getTranslationKey();
    }

    /** Full display: "Master 4", "Saint 9", etc. */
    public static String getDisplayName(int level) {
        Tier tier = getTier(level);
        // Builds the name from the enum constant rather than the translation key. GRAND_MASTER
        // splits into "Grand Master", each part's first letter kept and the rest lowercased.
        String[] parts = tier.name().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        return sb + " " + getSubLevel(level);
    }

    public static int getColor(int level) {
        return getTier(level).getColor();
    }
}
