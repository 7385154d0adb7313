/*
 * Generates entity-type tags at data-generation time. A boss tag lists the warden, the wither and
 * the ender dragon, and a crowd-control immunity tag is built on top of that boss tag.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.init.core.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.NonNull;

public class LeklaiEntityTypeTagProvider extends FabricTagsProvider.EntityTypeTagsProvider {
    public LeklaiEntityTypeTagProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(output, registriesFuture);
    }

    /**
     * The immunity tag holds a reference to the boss tag, not copies of its entries, so any entity
     * added to the boss list here becomes immune as well.
     */
    @Override
    protected void addTags(HolderLookup.@NonNull Provider provider) {
        // Boss — the canonical source for CC immunity
        valueLookupBuilder(LeklaiTags.EntityTypes.BOSSES)
                .add(EntityType.WARDEN)
                .add(EntityType.WITHER)
                .add(EntityType.ENDER_DRAGON);

        // CC immunity includes all bosses
        valueLookupBuilder(LeklaiTags.EntityTypes.CC_IMMUNE)
                .addTag(LeklaiTags.EntityTypes.BOSSES);
    }
}
