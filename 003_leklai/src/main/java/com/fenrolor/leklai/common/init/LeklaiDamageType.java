/*
 * Holds damage type registry keys for thirst, heart attack and stomach rupture, each built from a
 * mod id through the shared damage type helper.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.plateau.common.api.PlateauDamageTypes;

import net.minecraft.class_5321;
import net.minecraft.class_8110;

public class LeklaiDamageType {
    public static final class_5321<class_8110> THIRST = PlateauDamageTypes.createKey(Leklai.id("thirst"));

    public static final class_5321<class_8110> HEART_ATTACK = PlateauDamageTypes.createKey(Leklai.id("heart_attack"));
    public static final class_5321<class_8110> STOMACH_RUPTURE = PlateauDamageTypes.createKey(Leklai.id("stomach_rupture"));
}
