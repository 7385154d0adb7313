/*
 * Generates dynamic-registry entries of MobElementData for a fixed list of vanilla entity types,
 * pairing each mob with an element name and a level. During data generation Fabric calls
 * configure, which passes the Entries sink to generateMobElementData. That method makes one
 * createMobElement call per mob, and createMobElement builds the record and adds it under a key
 * derived from the entity type's registry id. getName supplies the label the generator reports for
 * this provider.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.component.item.MobElementData;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiMobElementProvider extends FabricDynamicRegistryProvider  {
    public LeklaiMobElementProvider(FabricPackOutput dataOutput, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    /**
     * The registries lookup is not read here, because every entry is built from constants and the
     * built-in entity type registry.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        generateMobElementData(entries);
    }

    /**
     * Calls are grouped by element string, and the level ranks mobs within an element. In this
     * table levels run from 1 to 4, and 4 is given only to the Wither, the Ender Dragon and the
     * Warden. The element is a free string literal rather than a checked constant, so its spelling
     * must match whatever reads these entries.
     */
    private void generateMobElementData(Entries entries) {
        createMobElement(entries, EntityType.ZOMBIE, "undead", 1);
        createMobElement(entries, EntityType.ZOMBIE_VILLAGER, "undead", 1);
        createMobElement(entries, EntityType.HUSK, "undead", 2);
        createMobElement(entries, EntityType.SKELETON, "undead", 1);
        createMobElement(entries, EntityType.STRAY, "undead", 2);
        createMobElement(entries, EntityType.WITHER_SKELETON, "undead", 3);
        createMobElement(entries, EntityType.SKELETON_HORSE, "undead", 2);
        createMobElement(entries, EntityType.ZOMBIE_HORSE, "undead", 2);
        createMobElement(entries, EntityType.PHANTOM, "undead", 2);
        createMobElement(entries, EntityType.WITHER, "undead", 4);
        createMobElement(entries, EntityType.ZOGLIN, "undead", 2);
        createMobElement(entries, EntityType.BOGGED, "undead", 2);

        createMobElement(entries, EntityType.BLAZE, "fire", 3);
        createMobElement(entries, EntityType.MAGMA_CUBE, "fire", 2);
        createMobElement(entries, EntityType.STRIDER, "fire", 1);

        createMobElement(entries, EntityType.GUARDIAN, "water", 2);
        createMobElement(entries, EntityType.ELDER_GUARDIAN, "water", 3);
        createMobElement(entries, EntityType.DROWNED, "water", 1);
        createMobElement(entries, EntityType.DOLPHIN, "water", 1);
        createMobElement(entries, EntityType.SQUID, "water", 1);
        createMobElement(entries, EntityType.GLOW_SQUID, "water", 1);
        createMobElement(entries, EntityType.COD, "water", 1);
        createMobElement(entries, EntityType.SALMON, "water", 1);
        createMobElement(entries, EntityType.TROPICAL_FISH, "water", 1);
        createMobElement(entries, EntityType.AXOLOTL, "water", 1);
        createMobElement(entries, EntityType.TURTLE, "water", 1);

        createMobElement(entries, EntityType.IRON_GOLEM, "earth", 3);
        createMobElement(entries, EntityType.RAVAGER, "earth", 3);
        createMobElement(entries, EntityType.SILVERFISH, "earth", 1);
        createMobElement(entries, EntityType.ENDERMITE, "earth", 2);
        createMobElement(entries, EntityType.ARMADILLO, "earth", 1);

        createMobElement(entries, EntityType.BREEZE, "wind", 3);
        createMobElement(entries, EntityType.PARROT, "wind", 1);
        createMobElement(entries, EntityType.BAT, "wind", 1);

        createMobElement(entries, EntityType.SPIDER, "poison", 1);
        createMobElement(entries, EntityType.CAVE_SPIDER, "poison", 2);
        createMobElement(entries, EntityType.WITCH, "poison", 2);
        createMobElement(entries, EntityType.PUFFERFISH, "poison", 2);
        createMobElement(entries, EntityType.BEE, "poison", 1);

        createMobElement(entries, EntityType.ALLAY, "holy", 1);
        createMobElement(entries, EntityType.SNOW_GOLEM, "holy", 1);

        createMobElement(entries, EntityType.ENDERMAN, "shadow", 3);
        createMobElement(entries, EntityType.SHULKER, "shadow", 2);
        createMobElement(entries, EntityType.ENDER_DRAGON, "shadow", 4);
        createMobElement(entries, EntityType.WARDEN, "shadow", 4);
        createMobElement(entries, EntityType.EVOKER, "shadow", 2);
        createMobElement(entries, EntityType.ILLUSIONER, "shadow", 2);

        createMobElement(entries, EntityType.GHAST, "ghost", 3);
        createMobElement(entries, EntityType.VEX, "ghost", 2);

        createMobElement(entries, EntityType.CREEPER, "neutral", 1);
        createMobElement(entries, EntityType.SLIME, "neutral", 1);
        createMobElement(entries, EntityType.PILLAGER, "neutral", 1);
        createMobElement(entries, EntityType.VINDICATOR, "neutral", 2);
        createMobElement(entries, EntityType.PIGLIN, "neutral", 1);
        createMobElement(entries, EntityType.PIGLIN_BRUTE, "neutral", 2);
        createMobElement(entries, EntityType.HOGLIN, "neutral", 2);
        createMobElement(entries, EntityType.ZOMBIFIED_PIGLIN, "undead", 1);
    }

    private void createMobElement(Entries entries, EntityType<?> entityType, String element, int level) {
        // Element and level are stored unchanged in the record that becomes the generated entry's
        // content.
        MobElementData component = new MobElementData(element, level);

        // Looks up the entity type's id in BuiltInRegistries.ENTITY_TYPE, which for
        // EntityType.ZOMBIE is minecraft:zombie, and passes it to MobElementData.key. Each entry
        // is therefore addressed by the mob's own id, so its level and element can be found from
        // the entity type.
        entries.add(MobElementData.key(BuiltInRegistries.ENTITY_TYPE.getKey(entityType)), component);
    }

    /**
     * Label the data generator uses to identify this provider among the others, for example in its
     * output log.
     */
    @NotNull
    @Override
    public String getName() {
        return "leklai Mob Element Data";
    }
}
