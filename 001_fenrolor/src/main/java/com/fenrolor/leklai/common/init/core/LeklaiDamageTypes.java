/*
 * Holds a registry key for a damage type; the key only names the entry and does not create it.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.Leklai;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage type keys of the mod.
 */
public final class LeklaiDamageTypes {
    public static final ResourceKey<DamageType> SKILL_ATTACK =
            ResourceKey.create(Registries.DAMAGE_TYPE, Leklai.id("skill_attack"));

    /**
     * Blocks instances, since the class holds only constants.
     */
    private LeklaiDamageTypes() {}
}
