/*
 * Holds three player class identifiers in the mod's namespace, each built once through Leklai.id;
 * the private constructor prevents instances.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;

import net.minecraft.class_2960;

/**
 * Holds identifiers for player classes.
 */
public final class LeklaiPlayerClasses {
    public static final class_2960 NOVICE = Leklai.id("novice");
    public static final class_2960 MANA = Leklai.id("mana");
    public static final class_2960 RAGE = Leklai.id("rage");

    private LeklaiPlayerClasses() {}
}
