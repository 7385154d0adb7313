/*
 * Registers the stun status effect in the built-in effect registry and keeps its holder in STUN.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.statuseffect.StunEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

public final class ModStatusEffects {
    private ModStatusEffects() {}

    /**
     * Stays null until init runs, so code that reads it earlier gets null instead of a holder.
     */
    public static Holder<MobEffect> STUN;

    public static void init() {
        STUN = register("stun", new StunEffect());
    }

    /**
     * Must run before built-in registries freeze. Registering a name that is already taken is
     * rejected.
     */
    public static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Leklai.id(name), effect);
    }
}
