/*
 * Gives a damage multiplier for an attacking element hitting a defending element at a given
 * element level. A static map, filled once when the class loads, holds one four-entry row for each
 * directed pair. getMultiplier builds the same packed long key that add stored under, clamps the
 * level to 1–4 and indexes the row. Pairs with no row fall back to 1.0, so only pairs that change
 * damage are listed.
 */
package com.fenrolor.leklai.feature.damage;

import java.util.HashMap;
import java.util.Map;

/**
 * Elemental damage multiplier table.
 * Keyed by defender element and attacker element, with one multiplier per element level (1–4).
 */
public final class ElementalAffinityTable {

    /**
     * Maps the packed (defender, attacker) key to a row whose indices 0..3 hold levels 1..4. Only
     * add writes to it, during init, and after that it is only read.
     */
    private static final Map<Long, float[]> TABLE = new HashMap<>();

    static {
        // Runs once at class initialization, so the table is complete before any getMultiplier
        // call can read it.
        init();
    }

    private ElementalAffinityTable() {
    }

    /**
     * Returns the affinity multiplier for the given defender/attacker element pair.
     * @param defender the defender's element family
     * @param attacker  the attacker's element family
     * @param elementLevel element level 1–4; clamped automatically
     * @return multiplier — 1.0 if no entry, 0.0 if immune
     */
    public static float getMultiplier(ElementType defender, ElementType attacker, int elementLevel) {
        // The pair is directed: WATER defending against FIRE gives .90 at level 1, while FIRE
        // defending against WATER gives 1.50.
        var levels = TABLE.get(key(defender, attacker));
        // Absent pairs, such as NEUTRAL defending against FIRE, leave damage unchanged.
        if (levels == null) return 1.F;
        // Out-of-range levels are pulled to the nearest bound instead of throwing: 0 or a negative
        // level reads the level 1 entry, and 7 reads level 4.
        int level = Math.clamp(elementLevel, 1, 4);
        // Levels 1..4 map to indices 0..3; for example WATER defending against ELECTRIC at level 3
        // reads index 2, giving 2.25.
        return levels[level - 1];
    }

    private static void add(ElementType def, ElementType atk, float l1, float l2, float l3, float l4) {
        // Each call allocates a new row, and a second add for the same pair would replace the
        // earlier row because HashMap.put overwrites.
        TABLE.put(key(def, atk), new float[]{l1, l2, l3, l4});
    }

    private static long key(ElementType def, ElementType atk) {
        // Shifts the defender ordinal left by 8 bits and ORs in the attacker ordinal, so keys stay
        // distinct while attacker ordinals are below 256; ordinals 2 and 3 give 2 * 256 + 3 = 515.
        return (long) def.ordinal() << 8 | (long) atk.ordinal();
    }

    /**
     * Each row lists multipliers for levels 1 to 4: values below 1.0 reduce damage, values above
     * 1.0 raise it, and 0 blocks it.
     */
    private static void init() {
        // Neutral defending
        add(ElementType.NEUTRAL, ElementType.GHOST,   .90F, .70F, .50F, .00F);
        // Some rows rise with level, as this one does from 1.15 to 1.50, while others fall, like
        // the GHOST row above, which reaches 0 at level 4.
        add(ElementType.NEUTRAL, ElementType.ELECTRIC, 1.15F, 1.25F, 1.40F, 1.50F);

        // Water defending
        add(ElementType.WATER,   ElementType.WATER,   .25F, .00F, .00F, .00F);
        // A same-element row such as WATER against WATER keeps .25 at level 1 and is 0 from level
        // 2 on.
        add(ElementType.WATER,   ElementType.FIRE,    .90F, .80F, .70F, .60F);
        add(ElementType.WATER,   ElementType.WIND,   1.50F, 1.75F, 2.00F, 2.00F);
        add(ElementType.WATER,   ElementType.POISON, 1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.WATER,   ElementType.COLD,   1.40F, 1.60F, 1.75F, 2.00F);
        add(ElementType.WATER,   ElementType.ELECTRIC, 1.75F, 2.00F, 2.25F, 2.50F);

        // Earth defending
        add(ElementType.EARTH,   ElementType.EARTH,   .25F, .00F, .00F, .00F);
        add(ElementType.EARTH,   ElementType.FIRE,   1.50F, 1.75F, 2.00F, 2.00F);
        add(ElementType.EARTH,   ElementType.WIND,    .90F, .80F, .70F, .60F);
        add(ElementType.EARTH,   ElementType.POISON, 1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.EARTH,   ElementType.COLD,   1.15F, 1.25F, 1.40F, 1.50F);
        add(ElementType.EARTH,   ElementType.ELECTRIC,  .50F, .25F, .00F, .00F);

        // Fire defending
        add(ElementType.FIRE,    ElementType.WATER,   1.50F, 1.75F, 2.00F, 2.00F);
        add(ElementType.FIRE,    ElementType.EARTH,   .90F, .80F, .70F, .60F);
        add(ElementType.FIRE,    ElementType.FIRE,     .25F, .00F, .00F, .00F);
        add(ElementType.FIRE,    ElementType.POISON, 1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.FIRE,    ElementType.UNDEAD,  .90F, .80F, .70F, .60F);
        add(ElementType.FIRE,    ElementType.COLD,     .50F, .25F, .00F, .00F);
        add(ElementType.FIRE,    ElementType.ELECTRIC,  .90F, .80F, .70F, .60F);

        // Wind defending
        add(ElementType.WIND,    ElementType.WATER,    .90F, .80F, .70F, .60F);
        add(ElementType.WIND,    ElementType.EARTH,   1.50F, 1.75F, 2.00F, 2.00F);
        add(ElementType.WIND,    ElementType.WIND,     .25F, .00F, .00F, .00F);
        add(ElementType.WIND,    ElementType.POISON, 1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.WIND,    ElementType.ELECTRIC,  .75F, .50F, .25F, .00F);

        // Poison defending
        add(ElementType.POISON,  ElementType.WATER,  1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.POISON,  ElementType.EARTH,  1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.POISON,  ElementType.FIRE,   1.50F, 1.50F, 1.25F, 1.25F);
        add(ElementType.POISON,  ElementType.WIND,   1.50F, 1.50F, 1.25F, 1.25F);
        // An all-zero row like this one gives immunity at every level, because clamping always
        // lands on a 0 entry.
        add(ElementType.POISON,  ElementType.POISON, .00F, .00F, .00F, .00F);
        add(ElementType.POISON,  ElementType.HOLY,   .75F, .75F, .50F, .50F);
        add(ElementType.POISON,  ElementType.SHADOW, .75F, .75F, .50F, .50F);
        add(ElementType.POISON,  ElementType.GHOST,  .75F, .75F, .50F, .50F);
        add(ElementType.POISON,  ElementType.UNDEAD,  .75F, .50F, .25F, .00F);
        add(ElementType.POISON,  ElementType.COLD,   1.15F, 1.25F, 1.40F, 1.50F);

        // Holy defending
        add(ElementType.HOLY,    ElementType.POISON,  .75F, .75F, .50F, .50F);
        add(ElementType.HOLY,    ElementType.HOLY,    .00F, .00F, .00F, .00F);
        add(ElementType.HOLY,    ElementType.SHADOW, 1.25F, 1.50F, 1.75F, 2.00F);
        add(ElementType.HOLY,    ElementType.GHOST,  .90F, .80F, .70F, .60F);
        add(ElementType.HOLY,    ElementType.UNDEAD, 1.25F, 1.50F, 1.75F, 2.00F);

        // Shadow defending
        add(ElementType.SHADOW,  ElementType.POISON,  .75F, .75F, .50F, .50F);
        add(ElementType.SHADOW,  ElementType.HOLY,   1.25F, 1.50F, 1.75F, 2.00F);
        add(ElementType.SHADOW,  ElementType.SHADOW,   .00F, .00F, .00F, .00F);
        add(ElementType.SHADOW,  ElementType.GHOST,   .90F, .80F, .70F, .60F);
        add(ElementType.SHADOW,  ElementType.UNDEAD,   .00F, .00F, .00F, .00F);

        // Ghost defending
        add(ElementType.GHOST,   ElementType.NEUTRAL,  .90F, .70F, .50F, .00F);
        add(ElementType.GHOST,   ElementType.POISON, .75F, .75F, .50F, .50F);
        add(ElementType.GHOST,   ElementType.GHOST,  1.25F, 1.50F, 1.75F, 2.00F);
        // A 1.00 entry leaves level 1 unchanged, but the row still matters because higher levels
        // raise damage up to 1.75 at level 4.
        add(ElementType.GHOST,   ElementType.UNDEAD,  1.00F, 1.25F, 1.50F, 1.75F);

        // Undead defending
        add(ElementType.UNDEAD,  ElementType.FIRE,   1.25F, 1.50F, 1.75F, 2.00F);
        add(ElementType.UNDEAD,  ElementType.POISON, .75F, .50F, .25F, .00F);
        add(ElementType.UNDEAD,  ElementType.HOLY,   1.25F, 1.50F, 1.75F, 2.00F);
        add(ElementType.UNDEAD,  ElementType.SHADOW,   .00F, .00F, .00F, .00F);
        add(ElementType.UNDEAD,  ElementType.GHOST,   1.00F, 1.25F, 1.50F, 1.75F);
        add(ElementType.UNDEAD,  ElementType.UNDEAD,   .00F, .00F, .00F, .00F);
        add(ElementType.UNDEAD,  ElementType.COLD,   1.15F, 1.25F, 1.40F, 1.50F);
        add(ElementType.UNDEAD,  ElementType.ELECTRIC, 1.40F, 1.60F, 1.75F, 2.00F);

        // Cold defending
        add(ElementType.COLD,    ElementType.WATER,    .75F, .50F, .25F, .00F);
        add(ElementType.COLD,    ElementType.FIRE,   1.75F, 2.00F, 2.25F, 2.50F);
        add(ElementType.COLD,    ElementType.WIND,   1.15F, 1.25F, 1.40F, 1.50F);
        add(ElementType.COLD,    ElementType.COLD,    .00F, .00F, .00F, .00F);

        // Electric defending
        add(ElementType.ELECTRIC, ElementType.EARTH, .75F, .50F, .25F, .00F);
        add(ElementType.ELECTRIC, ElementType.WIND,   1.25F, 1.50F, 1.75F, 2.00F);
        add(ElementType.ELECTRIC, ElementType.ELECTRIC, .00F, .00F, .00F, .00F);
    }
}
