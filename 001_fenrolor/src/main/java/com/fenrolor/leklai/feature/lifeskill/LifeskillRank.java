package com.fenrolor.leklai.feature.lifeskill;

/**
 * Pure-static helper that maps a numeric lifeskill level onto the 12-tier ladder + 1-10 sub-level.
 *
 * <p>All return values are either {@code String} (translation keys + display fragments) or primitives
 * — no Minecraft / Component dependencies, so this class is server-safe.
 */
public final class LifeskillRank {
    private static final Tier[] TIERS = Tier.values();
    private static final int LEVELS_PER_TIER = 10;

    private LifeskillRank() {
    }

    /**
     * Highest tier whose start level is {@code <= level}. Levels below {@code 1} fall back to {@link Tier#DISCIPLE} so callers never have to null-check.
     */
    public static Tier getTier(int level) {
        // Scans from the top tier down, so the enum constants must stay in ascending start-level
        // order, or a lower tier would match first.
        for (int i = TIERS.length - 1; i >= 0; i--) {
            if (level >= TIERS[i].startLevel) return TIERS[i];
        }
        return Tier.DISCIPLE;
    }
    /** 1-10 sub-level inside the current tier. Returns {@code 1} for the first level of every tier. */
    public static int getSubLevel(int level) {
        Tier tier = getTier(level);
        // Clamped to 1..10. For level 95 the tier is HALF_SAINT and 95 - 91 + 1 = 5. Levels at or
        // below 0 give 1, and any level past 120 stays at GOD 10.
        return Math.max(1, Math.min(LEVELS_PER_TIER, level - tier.startLevel + 1));
    }

    /** Full lang key of the tier, e.g. {@code leklai.lifeskill.rank.master}. */
    public static String getTranslationKey(int level) {
        return getTier(level).getTranslationKey();
    }

    /** Plain display name like {@code "Half Saint 5"} — for callers that already have a way to colour text. */
    public static String getDisplayName(int level) {
        Tier tier = getTier(level);
        // The name is built from the enum constant, so HALF_SAINT becomes "Half Saint". Renaming a
        // constant changes the displayed text.
        String[] parts = tier.name().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        return sb + " " + getSubLevel(level);
    }

    /** 0xAARRGGBB color matching the tier. */
    public static int getColor(int level) {
        return getTier(level).getColor();
    }

    /**
     * Tiers in ascending rank order; each covers ten levels starting at its start level.
     */
    public enum Tier {
        /**
         * Each start level is the previous one plus LEVELS_PER_TIER; getSubLevel's clamp assumes
         * that spacing.
         */
        DISCIPLE("disciple", 1, 0xFFAAAAAA),
        PRACTITIONER("practitioner", 11, 0xFF5EC45E),
        MASTER("master", 21, 0xFF2DD4BF),
        GRAND_MASTER("grand_master", 31, 0xFF4D8BFF),
        SPIRIT("spirit", 41, 0xFF4DB8FF),
        KING("king", 51, 0xFFBB6EF5),
        EMPEROR("emperor", 61, 0xFFE06EF5),
        ANCESTOR("ancestor", 71, 0xFFFF9844),
        VENERATE("venerate", 81, 0xFFFF6B4A),
        HALF_SAINT("half_saint", 91, 0xFFFF4466),
        SAINT("saint", 101, 0xFFFFD700),
        GOD("god", 111, 0xFFFFF4CC);

        private final String translationKey;
        private final int startLevel;
        private final int color;

        Tier(String id, int startLevel, int color) {
            this.translationKey = "leklai.lifeskill.rank." + id;
            this.startLevel = startLevel;
            this.color = color;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public int getStartLevel() {
            return startLevel;
        }

        public int getColor() {
            return color;
        }
    }
}
