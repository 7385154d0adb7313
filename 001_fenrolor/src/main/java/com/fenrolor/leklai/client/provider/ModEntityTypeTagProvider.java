/*
 * Generates two entity type tags: a boss tag that lists the warden, the wither and the ender
 * dragon, and a crowd-control immunity tag that includes the boss tag by reference.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.EntityType;

public class ModEntityTypeTagProvider extends FabricTagsProvider.EntityTypeTagsProvider {
    public ModEntityTypeTagProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(output, registriesFuture);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        this.valueLookupBuilder(LeklaiTags.EntityTypes.BOSSES)
                .add(EntityType.WARDEN)
                .add(EntityType.WITHER)
                .add(EntityType.ENDER_DRAGON);
        // Because this references BOSSES instead of copying its members, any entity added to
        // BOSSES is covered here too without a second edit.
        this.valueLookupBuilder(LeklaiTags.EntityTypes.CC_IMMUNE)
                .addTag(LeklaiTags.EntityTypes.BOSSES);
    }
}
