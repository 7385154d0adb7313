/*
 * Generates damage type tag files. The code touches six vanilla tags and fourteen of the mod's
 * LeklaiTags.DamageTags, filling some with vanilla damage types or references to vanilla tags and
 * leaving the rest with no entries. Every tag listed here still gets a file, even when that file
 * holds nothing.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

import org.jspecify.annotations.NonNull;

public class ModDamageTypeTagProvider extends FabricTagsProvider<DamageType> {
    public ModDamageTypeTagProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(output, Registries.DAMAGE_TYPE, registriesFuture);
    }

    @Override
    protected void addTags(HolderLookup.@NonNull Provider wrapperLookup) {
        // Calling builder without any add creates the tag with an empty value list. A generated
        // tag does not replace by default, so these vanilla tags keep their existing members.
        builder(DamageTypeTags.BYPASSES_ARMOR);
        builder(DamageTypeTags.BYPASSES_SHIELD);
        builder(DamageTypeTags.BYPASSES_ENCHANTMENTS);

        // Vanilla skips the post-hit invulnerability check for damage in this tag. As a result,
        // repeated mob melee, mob projectile and arrow hits all land.
        builder(DamageTypeTags.BYPASSES_COOLDOWN)
                .add(DamageTypes.MOB_ATTACK)
                .add(DamageTypes.MOB_PROJECTILE)
                .add(DamageTypes.MOB_ATTACK_NO_AGGRO)
                .add(DamageTypes.ARROW);

        builder(DamageTypeTags.NO_IMPACT);

        // Arrows and mob projectiles in this tag cause no knockback on hit.
        builder(DamageTypeTags.NO_KNOCKBACK)
                .add(DamageTypes.ARROW)
                .add(DamageTypes.MOB_PROJECTILE);

        // addOptionalTag writes the vanilla fire tag as a non-required reference, so loading does
        // not fail if that tag is absent. Every fire damage type then counts as this mod tag
        // without being listed one by one.
        builder(LeklaiTags.DamageTags.FIRE_DAMAGE)
                .addOptionalTag(DamageTypeTags.IS_FIRE);

        builder(LeklaiTags.DamageTags.ELECTRIC_DAMAGE)
                .addOptionalTag(DamageTypeTags.IS_LIGHTNING);

        builder(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)
                .addOptionalTag(DamageTypeTags.IS_PROJECTILE);

        // Water and wind, like the group below, are created empty, so checks against them match no
        // damage type from this file.
        builder(LeklaiTags.DamageTags.WATER_DAMAGE);
        builder(LeklaiTags.DamageTags.COLD_DAMAGE)
                .addOptionalTag(DamageTypeTags.IS_FREEZING);
        builder(LeklaiTags.DamageTags.WIND_DAMAGE);

        builder(LeklaiTags.DamageTags.MELEE_DAMAGE);
        builder(LeklaiTags.DamageTags.HOLY_DAMAGE);
        builder(LeklaiTags.DamageTags.MAGIC_DAMAGE);
        builder(LeklaiTags.DamageTags.EARTH_DAMAGE);
        builder(LeklaiTags.DamageTags.POISON_DAMAGE);
        builder(LeklaiTags.DamageTags.SHADOW_DAMAGE);
        builder(LeklaiTags.DamageTags.GHOST_DAMAGE);
        builder(LeklaiTags.DamageTags.UNDEAD_DAMAGE);
    }
}
