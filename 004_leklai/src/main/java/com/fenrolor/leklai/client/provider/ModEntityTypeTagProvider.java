/*
 * Declares entity-type tag contents for data generation: three entity types go into the BOSSES
 * tag, and CC_IMMUNE is defined by referencing BOSSES rather than listing them again.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiTags;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagProvider;
import net.minecraft.class_1299;
import net.minecraft.class_7225;

public class ModEntityTypeTagProvider extends FabricTagProvider.EntityTypeTagProvider {
    public ModEntityTypeTagProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(output, registriesFuture);
    }

    @Override
    protected void method_10514(class_7225.class_7874 provider) {
        // Each chained method_71554 call adds one class_1299 entity type constant to the BOSSES
        // builder.
        valueLookupBuilder(LeklaiTags.EntityTypes.BOSSES)
                .method_71554(class_1299.field_38095)
                .method_71554(class_1299.field_6119)
                .method_71554(class_1299.field_6116);

        // Because the BOSSES tag key is passed here, an entity added to BOSSES above needs no
        // separate line for CC_IMMUNE.
        valueLookupBuilder(LeklaiTags.EntityTypes.CC_IMMUNE)
                .method_71553(LeklaiTags.EntityTypes.BOSSES);
    }

}
