// Stand-in for Plateau's PlateauDamageTypes (com.fenrolor.plateau.common.api.PlateauDamageTypes): damage type keys and dealing damage.
package com.fenrolor.plateau.common.api;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class PlateauDamageTypes {
    private PlateauDamageTypes() {
    }

    /** The key of the damage type {@code id} in the damage type registry. */
    public static ResourceKey<DamageType> createKey(Identifier id) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }

    /** Deals {@code amount} of {@code source} damage to {@code entity} (server side only); true if it was hurt. */
    public static boolean hurt(LivingEntity entity, DamageSource source, float amount) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            return entity.hurtServer(serverLevel, source, amount);
        }
        return false;
    }
}
