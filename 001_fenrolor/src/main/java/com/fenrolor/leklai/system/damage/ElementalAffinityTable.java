package com.fenrolor.leklai.system.damage;

/**
 * Pre-computed lookup table for all 12×12×4 elemental damage multipliers.
 *
 * <p>Defending element is Y, attacking element is X:
 * {@code TABLES[level-1][defending][attacking]}
 *
 * <p>Same affinity cycle, different intensity per level.
 * A neutral attacker deals 1.0x against every defender except Ghost.
 */
public final class ElementalAffinityTable {
    /**
     * Fixed size of both inner dimensions of every level table, indexed by element ordinal.
     */
    private static final int ELEMENT_COUNT = 12;

    // TABLES[level-1][defending.ordinal()][attacking.ordinal()]
    private static final float[][][] TABLES = new float[4][ELEMENT_COUNT][ELEMENT_COUNT];

    static {
        // Fills all four level tables once, at class load, before any getMultiplier call can read
        // them.
        initializeTables();
    }

    /**
     * Static lookup only; no instances.
     */
    private ElementalAffinityTable() {
    }

    /**
     * Get the damage multiplier when attacking an element-level defender with the given attacker element.
     *
     * @param defenderElement the element of the entity being attacked
     * @param attackerElement the element of the attack
     * @param level           element level (1–4, clamped to valid range)
     * @return damage multiplier (0.0x = immune, 1.0x = neutral, 2.0x = double damage)
     */
    public static float getMultiplier(ElementType defenderElement, ElementType attackerElement, int level) {
        // Out-of-range levels fold to the nearest valid one, e.g. 0 or -3 reads level 1 and 9
        // reads level 4.
        int clampedLevel = Math.max(1, Math.min(4, level));
        // Indexing relies on ElementType declaration order matching the rows and columns below.
        // Reordering or inserting constants silently shifts which multiplier is read.
        int defending = defenderElement.ordinal();
        int attacking = attackerElement.ordinal();

        // Elements with an ordinal past the twelve tabled ones get a neutral 1.0x instead of an
        // array index failure.
        if (defending >= ELEMENT_COUNT || attacking >= ELEMENT_COUNT) {
            return 1.0f;
        }

        // Example: a Fire defender hit by Water at level 2 reads TABLES[1][3][1] = 1.75. At level
        // 9 it clamps to TABLES[3][3][1] = 2.00.
        return TABLES[clampedLevel - 1][defending][attacking];
    }

    /**
     * Each assignment replaces the zero-filled 12×12 arrays created by the field initializer.
     * Every row must keep exactly twelve entries in ordinal order, or lookups either fail or read
     * the wrong element.
     */
    private static void initializeTables() {
        // Element ordinals: 0=Neutral, 1=Water, 2=Earth, 3=Fire, 4=Wind,
        //                   5=Poison, 6=Holy, 7=Shadow, 8=Ghost, 9=Undead, 10=Tombstone, 11=Endless
        //
        // Affinity cycle: Water→Fire→Earth→Wind→Water
        //   Strong matchup:  1.5x → 1.75x → 2.0x → 2.0x  (level 1→4)
        //   Weak matchup:    0.9x →  0.8x → 0.7x → 0.6x

        // ─────────────────────────────────────────────────────────────────────
        // Level 1
        // Row = defending element, Column = attacking element
        //         None  Water Earth  Fire  Wind Poison  Holy Shadw Ghost Undead Tombst Endless
        // None   [1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 0.90, 1.00, 1.00, 1.15]
        // Water  [1.00, 0.25, 1.00, 0.90, 1.50, 1.50, 1.00, 1.00, 1.00, 1.00, 1.40, 1.75]
        // Earth  [1.00, 1.00, 0.25, 1.50, 0.90, 1.50, 1.00, 1.00, 1.00, 1.00, 1.15, 0.50]
        // Fire   [1.00, 1.50, 0.90, 0.25, 1.00, 1.50, 1.00, 1.00, 1.00, 0.90, 0.50, 0.90]
        // Wind   [1.00, 0.90, 1.50, 1.00, 0.25, 1.50, 1.00, 1.00, 1.00, 1.00, 1.00, 0.75]
        // Poison [1.00, 1.50, 1.50, 1.50, 1.50, 0.00, 0.75, 0.75, 0.75, 0.75, 1.15, 1.00]
        // Holy   [1.00, 1.00, 1.00, 1.00, 1.00, 0.75, 0.00, 1.25, 0.90, 1.25, 1.00, 1.00]
        // Shadow [1.00, 1.00, 1.00, 1.00, 1.00, 0.75, 1.25, 0.00, 0.90, 0.00, 1.00, 1.00]
        // Ghost  [0.90, 1.00, 1.00, 1.00, 1.00, 0.75, 1.00, 1.00, 1.25, 1.00, 1.00, 1.00]
        // Undead [1.00, 1.00, 1.00, 1.25, 1.00, 0.75, 1.25, 0.00, 1.00, 0.00, 1.15, 1.40]
        // Tombst [1.00, 0.75, 1.00, 1.75, 1.15, 1.00, 1.00, 1.00, 1.00, 1.00, 0.00, 1.00]
        // Endles [1.00, 1.00, 0.75, 1.00, 1.25, 1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 0.00]

        TABLES[0] = new float[][]{
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.90f, 1.00f, 1.00f, 1.15f}, // None
                {1.00f, 0.25f, 1.00f, 0.90f, 1.50f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.40f, 1.75f}, // Water
                {1.00f, 1.00f, 0.25f, 1.50f, 0.90f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.15f, 0.50f}, // Earth
                {1.00f, 1.50f, 0.90f, 0.25f, 1.00f, 1.50f, 1.00f, 1.00f, 1.00f, 0.90f, 0.50f, 0.90f}, // Fire
                {1.00f, 0.90f, 1.50f, 1.00f, 0.25f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f}, // Wind
                {1.00f, 1.50f, 1.50f, 1.50f, 1.50f, 0.00f, 0.75f, 0.75f, 0.75f, 0.75f, 1.15f, 1.00f}, // Poison
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f, 0.00f, 1.25f, 0.90f, 1.25f, 1.00f, 1.00f}, // Holy
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f, 1.25f, 0.00f, 0.90f, 0.00f, 1.00f, 1.00f}, // Shadow
                {0.90f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f, 1.00f, 1.00f, 1.25f, 1.00f, 1.00f, 1.00f}, // Ghost
                {1.00f, 1.00f, 1.00f, 1.25f, 1.00f, 0.75f, 1.25f, 0.00f, 1.00f, 0.00f, 1.15f, 1.40f}, // Undead
                {1.00f, 0.75f, 1.00f, 1.75f, 1.15f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f, 1.00f}, // Tombstone
                {1.00f, 1.00f, 0.75f, 1.00f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f}, // Endless
        };

        // ─────────────────────────────────────────────────────────────────────
        // Level 2
        TABLES[1] = new float[][]{
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.70f, 1.00f, 1.00f, 1.25f}, // None
                {1.00f, 0.00f, 1.00f, 0.80f, 1.75f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.60f, 2.00f}, // Water
                {1.00f, 1.00f, 0.00f, 1.75f, 0.80f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.25f, 0.25f}, // Earth
                {1.00f, 1.75f, 0.80f, 0.00f, 1.00f, 1.50f, 1.00f, 1.00f, 1.00f, 0.80f, 0.25f, 0.80f}, // Fire
                {1.00f, 0.80f, 1.75f, 1.00f, 0.00f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f}, // Wind
                {1.00f, 1.50f, 1.50f, 1.50f, 1.50f, 0.00f, 0.75f, 0.75f, 0.75f, 0.50f, 1.25f, 1.00f}, // Poison
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f, 0.00f, 1.50f, 0.80f, 1.50f, 1.00f, 1.00f}, // Holy
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f, 1.50f, 0.00f, 0.80f, 0.00f, 1.00f, 1.00f}, // Shadow
                {0.70f, 1.00f, 1.00f, 1.00f, 1.00f, 0.75f, 1.00f, 1.00f, 1.50f, 1.25f, 1.00f, 1.00f}, // Ghost
                {1.00f, 1.00f, 1.00f, 1.50f, 1.00f, 0.50f, 1.50f, 0.00f, 1.25f, 0.00f, 1.25f, 1.60f}, // Undead
                {1.00f, 0.50f, 1.00f, 2.00f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f, 1.00f}, // Tombstone
                {1.00f, 1.00f, 0.50f, 1.00f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f}, // Endless
        };

        // ─────────────────────────────────────────────────────────────────────
        // Level 3
        TABLES[2] = new float[][]{
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 1.00f, 1.00f, 1.40f}, // None
                {1.00f, 0.00f, 1.00f, 0.70f, 2.00f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.75f, 2.25f}, // Water
                {1.00f, 1.00f, 0.00f, 2.00f, 0.70f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.40f, 0.00f}, // Earth
                {1.00f, 2.00f, 0.70f, 0.00f, 1.00f, 1.25f, 1.00f, 1.00f, 1.00f, 0.70f, 0.00f, 0.70f}, // Fire
                {1.00f, 0.70f, 2.00f, 1.00f, 0.00f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.25f}, // Wind
                {1.00f, 1.25f, 1.25f, 1.25f, 1.25f, 0.00f, 0.50f, 0.50f, 0.50f, 0.25f, 1.40f, 1.00f}, // Poison
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 0.00f, 1.75f, 0.70f, 1.75f, 1.00f, 1.00f}, // Holy
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 1.75f, 0.00f, 0.70f, 0.00f, 1.00f, 1.00f}, // Shadow
                {0.50f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 1.00f, 1.00f, 1.75f, 1.50f, 1.00f, 1.00f}, // Ghost
                {1.00f, 1.00f, 1.00f, 1.75f, 1.00f, 0.25f, 1.75f, 0.00f, 1.50f, 0.00f, 1.40f, 1.75f}, // Undead
                {1.00f, 0.25f, 1.00f, 2.25f, 1.40f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f, 1.00f}, // Tombstone
                {1.00f, 1.00f, 0.25f, 1.00f, 1.75f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f}, // Endless
        };

        // ─────────────────────────────────────────────────────────────────────
        // Level 4
        TABLES[3] = new float[][]{
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f, 1.00f, 1.00f, 1.50f}, // None
                {1.00f, 0.00f, 1.00f, 0.60f, 2.00f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 2.00f, 2.50f}, // Water
                {1.00f, 1.00f, 0.00f, 2.00f, 0.60f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.50f, 0.00f}, // Earth
                {1.00f, 2.00f, 0.60f, 0.00f, 1.00f, 1.25f, 1.00f, 1.00f, 1.00f, 0.60f, 0.00f, 0.60f}, // Fire
                {1.00f, 0.60f, 2.00f, 1.00f, 0.00f, 1.25f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f}, // Wind
                {1.00f, 1.25f, 1.25f, 1.25f, 1.25f, 0.00f, 0.50f, 0.50f, 0.50f, 0.00f, 1.50f, 1.00f}, // Poison
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 0.00f, 2.00f, 0.60f, 2.00f, 1.00f, 1.00f}, // Holy
                {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 2.00f, 0.00f, 0.60f, 0.00f, 1.00f, 1.00f}, // Shadow
                {0.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 1.00f, 1.00f, 2.00f, 1.75f, 1.00f, 1.00f}, // Ghost
                {1.00f, 1.00f, 1.00f, 2.00f, 1.00f, 0.00f, 2.00f, 0.00f, 1.75f, 0.00f, 1.50f, 2.00f}, // Undead
                {1.00f, 0.00f, 1.00f, 2.50f, 1.50f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f, 1.00f}, // Tombstone
                {1.00f, 1.00f, 0.00f, 1.00f, 2.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.00f}, // Endless
        };
    }
}
