/*
 * Generates damage type tags for vanilla and mod tags. Bypasses-cooldown gets the vanilla mob
 * melee and projectile types, arrows and the mod's skill attack. No-knockback gets arrows and mob
 * projectiles. Some elemental tags pull in the matching vanilla tag, while the others, like
 * several vanilla tags here, are only declared and receive no entries from this provider.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.init.core.LeklaiDamageTypes;
import com.fenrolor.leklai.common.init.core.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

import org.jspecify.annotations.NonNull;

public class LeklaiDamageTypeTagProvider extends FabricTagsProvider<DamageType> {
    public LeklaiDamageTypeTagProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(output, Registries.DAMAGE_TYPE, registriesFuture);
    }

    @Override
    protected void addTags(HolderLookup.@NonNull Provider wrapperLookup) {

        // A bare builder call declares the tag without adding anything, so the output for it holds
        // no entries from here.
        builder(DamageTypeTags.BYPASSES_ARMOR);
        builder(DamageTypeTags.BYPASSES_SHIELD);
        builder(DamageTypeTags.BYPASSES_ENCHANTMENTS);

        // SKILL_ATTACK is referenced by key, so it relies on the damage type generated by
        // LeklaiDamageTypeProvider existing at load time.
        builder(DamageTypeTags.BYPASSES_COOLDOWN)
                .add(DamageTypes.MOB_ATTACK)
                .add(DamageTypes.MOB_PROJECTILE)
                .add(DamageTypes.MOB_ATTACK_NO_AGGRO)
                .add(DamageTypes.ARROW)
                .add(LeklaiDamageTypes.SKILL_ATTACK);
        builder(DamageTypeTags.NO_IMPACT);
        builder(DamageTypeTags.NO_KNOCKBACK)
                .add(DamageTypes.ARROW)
                .add(DamageTypes.MOB_PROJECTILE);
        // addOptionalTag includes the vanilla fire tag as optional, so a missing referenced tag
        // does not make loading this tag fail.
        builder(LeklaiTags.DamageTags.FIRE_DAMAGE).addOptionalTag(DamageTypeTags.IS_FIRE);//FIRE
        builder(LeklaiTags.DamageTags.ELECTRIC_DAMAGE).addOptionalTag(DamageTypeTags.IS_LIGHTNING);//ELECTRIC
        builder(LeklaiTags.DamageTags.PROJECTILE_DAMAGE).addOptionalTag(DamageTypeTags.IS_PROJECTILE);//PROJECTILE
        // Water, wind, melee, holy, magic, earth, poison, shadow, ghost and undead are declared
        // empty here.
        builder(LeklaiTags.DamageTags.WATER_DAMAGE);//WATER DAMAGE
        builder(LeklaiTags.DamageTags.COLD_DAMAGE).addOptionalTag(DamageTypeTags.IS_FREEZING);//COLD DAMAGE
        builder(LeklaiTags.DamageTags.WIND_DAMAGE);//WIND DAMAGE
        builder(LeklaiTags.DamageTags.MELEE_DAMAGE);// MELEE
        builder(LeklaiTags.DamageTags.HOLY_DAMAGE);//HOLY DAMAGE
        builder(LeklaiTags.DamageTags.MAGIC_DAMAGE);//MAGIC DMG
        builder(LeklaiTags.DamageTags.EARTH_DAMAGE);//EARTH
        builder(LeklaiTags.DamageTags.POISON_DAMAGE);//POISON
        builder(LeklaiTags.DamageTags.SHADOW_DAMAGE);//SHADOW
        builder(LeklaiTags.DamageTags.GHOST_DAMAGE);//GHOST
        builder(LeklaiTags.DamageTags.UNDEAD_DAMAGE);//UNDEAD
    }
}
