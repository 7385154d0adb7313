/*
 * Generates item tags that sort weapons into hand categories and weapon styles. Sword and axe
 * entries point at whole vanilla tags. The spear style lists vanilla spears and the trident one by
 * one, the mace style holds only the mace, and four styles get no members.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.init.core.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.NonNull;

/**
 * Data generator for leklai-specific item tags.
 */
public class LeklaiItemTagProvider extends FabricTagsProvider.ItemTagsProvider {

    public LeklaiItemTagProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(output, registriesFuture);
    }

    /** Resolves a vanilla item to a {@code ResourceKey<Item>} for use in FabricTagBuilder.add(). */
    private static ResourceKey<Item> itemKey(Item item) {
        // orElseThrow stops data generation with a NoSuchElementException if the item has no key
        // in the item registry.
        return BuiltInRegistries.ITEM.getResourceKey(item).orElseThrow();
    }

    @Override
    protected void addTags(HolderLookup.@NonNull Provider wrapperLookup) {
        // — Weapon category tags —
        builder(LeklaiTags.Items.ONE_HAND_WEAPONS).forceAddTag(ItemTags.SWORDS);
        // These entries reference whole vanilla tags. So items that join the swords or axes tag,
        // from any data pack, also land in the matching category and style tags when tags load.
        builder(LeklaiTags.Items.TWO_HAND_WEAPONS).forceAddTag(ItemTags.AXES);

        // — Weapon style tags —
        // Sword: one-hand blades
        builder(LeklaiTags.Items.WEAPON_STYLE_SWORD).forceAddTag(ItemTags.SWORDS);
        // Axe: two-hand weapons
        builder(LeklaiTags.Items.WEAPON_STYLE_AXE).forceAddTag(ItemTags.AXES);
        // Spear/Trident: vanilla spears + trident
        builder(LeklaiTags.Items.WEAPON_STYLE_SPEAR)
                .add(itemKey(Items.WOODEN_SPEAR)).add(itemKey(Items.STONE_SPEAR))
                .add(itemKey(Items.COPPER_SPEAR)).add(itemKey(Items.IRON_SPEAR))
                .add(itemKey(Items.GOLDEN_SPEAR)).add(itemKey(Items.DIAMOND_SPEAR))
                .add(itemKey(Items.NETHERITE_SPEAR)).add(itemKey(Items.TRIDENT));
        // Mace: vanilla mace
        builder(LeklaiTags.Items.WEAPON_STYLE_MACE).add(itemKey(Items.MACE));
        // Remaining weapon styles are generated empty
        builder(LeklaiTags.Items.WEAPON_STYLE_KATANA);
        // Calling builder with no adds is what puts each of these tags into the output as an empty
        // tag; removing a line removes that tag's file.
        builder(LeklaiTags.Items.WEAPON_STYLE_GREATSWORD);
        builder(LeklaiTags.Items.WEAPON_STYLE_DAGGER);
        builder(LeklaiTags.Items.WEAPON_STYLE_STAFF);
    }
}
