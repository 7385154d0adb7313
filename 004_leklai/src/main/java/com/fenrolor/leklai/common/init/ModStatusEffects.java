/*
 * Registers the mod's stun effect through class_2378.method_47985 into class_7923.field_41174 and
 * keeps the returned holder in STUN, which stays null until init() has run.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.statuseffect.StunEffect;

import net.minecraft.class_1291;
import net.minecraft.class_2378;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public class ModStatusEffects {
    public static class_6880<class_1291> STUN;

    public static void init() {
        STUN = register("stun", new StunEffect());
    }

    public static class_6880<class_1291> register(String name, class_1291 statusEffect) {
        return class_2378.method_47985(class_7923.field_41174, Leklai.id(name), statusEffect);
    }
}
