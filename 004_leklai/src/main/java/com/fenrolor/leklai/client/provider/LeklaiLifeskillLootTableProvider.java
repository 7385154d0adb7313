/*
 * Generates the lumberjack lifeskill's reward tables for levels 2, 10, 20, 30, 50 and 70 through
 * Fabric's simple loot table data generator. The data generator calls method_10399, which builds
 * each table from chained builder calls and hands it to the output consumer. Each table is stored
 * under a key made by key(). The same six paths are named in the BonusDrop entries of
 * LeklaiLifeskillProvider, so a path renamed here must be renamed there too.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.Leklai;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.SimpleFabricLootTableProvider;
import net.minecraft.class_141;
import net.minecraft.class_173;
import net.minecraft.class_1802;
import net.minecraft.class_219;
import net.minecraft.class_3489;
import net.minecraft.class_40;
import net.minecraft.class_44;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_55;
import net.minecraft.class_5662;
import net.minecraft.class_7225;
import net.minecraft.class_77;
import net.minecraft.class_7924;
import net.minecraft.class_91;

public class LeklaiLifeskillLootTableProvider extends SimpleFabricLootTableProvider {
    public LeklaiLifeskillLootTableProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registries) {
        // Every table this provider writes shares the single context type passed as the third
        // argument, so a table meant for another context needs its own provider.
        super(output, registries, class_173.field_16235);
    }

    @Override
    public void method_10399(BiConsumer<class_5321<class_52>, class_52.class_53> output) {
        // The level_2 table has one pool built from the 1 to 1 range and the 0.15 value given to
        // class_219.method_932. Its single class_1802.field_8600 entry gets a 1 to 4 range through
        // class_141.
        output.accept(key("lifeskill/lumberjack/level_2"), class_52.method_324().method_336(
                class_55.method_347().method_352(class_5662.method_32462(1.0F, 1.0F)).method_356(class_219.method_932(0.15F)).method_351(class_77.method_411(
                        class_1802.field_8600).method_438(class_141.method_621(class_5662.method_32462(1.0F, 4.0F)))
                )
        ));

        // This pool has no class_219 call, unlike level_2. It holds two item entries whose
        // class_141 functions take the constant values 3 and 5 rather than ranges.
        output.accept(key("lifeskill/lumberjack/level_10"), class_52.method_324().method_336(class_55.method_347().method_352(
                class_44.method_32448(1.0F))
                .method_351(class_77.method_411(class_1802.field_8279).method_438(class_141.method_621(class_44.method_32448(3.0F))))
                .method_351(class_77.method_411(class_1802.field_8118).method_438(class_141.method_621(class_44.method_32448(5.0F))))
        ));

        // The entry comes from class_91.method_445 on the class_3489.field_15539 tag rather than
        // from a single item, with a 1 to 2 range applied.
        output.accept(key("lifeskill/lumberjack/level_20"), class_52.method_324().method_336(class_55.method_347().method_352(
                class_44.method_32448(1.0F)).method_356(class_219.method_932(0.25F))
                .method_351(class_91.method_445(class_3489.field_15539).method_438(class_141.method_621(class_5662.method_32462(1.0F, 2.0F))))
        ));

        // Two separate method_336 pools each carry their own class_219 value, 0.1 and 0.5, so each
        // pool is configured independently of the other. The first pool's count function uses
        // class_40.method_273 with 5 and 0.3F instead of a range.
        output.accept(key("lifeskill/lumberjack/level_30"), class_52.method_324()
                .method_336(class_55.method_347()
                        .method_352(class_44.method_32448(1.0F))
                        .method_356(class_219.method_932(0.1F))
                        .method_351(class_77.method_411(class_1802.field_8477)
                                .method_438(class_141.method_621(class_40.method_273(5, 0.3F)))))
                .method_336(class_55.method_347()
                        .method_352(class_44.method_32448(1.0F))
                        .method_356(class_219.method_932(0.5F))
                        .method_351(class_77.method_411(class_1802.field_8695).method_438(class_141.method_621(class_5662.method_32462(1.0F, 3.0F))))));

        // This is the only pool here whose first range starts above 1 (2 to 3). It mixes an item
        // entry and a tag entry, and neither has a class_141 function.
        output.accept(key("lifeskill/lumberjack/level_50"), class_52.method_324()
                .method_336(class_55.method_347()
                        .method_352(class_5662.method_32462(2.0F,3.0F))
                        .method_356(class_219.method_932(0.4F))
                        .method_351(class_77.method_411(class_1802.field_8665))
                        .method_351(class_91.method_445(class_3489.field_15537)))
        );

        // This table uses class_91.method_35517 on the tag, where levels 20 and 50 used
        // method_445, and applies the widest range in the file, 3 to 8.
        output.accept(key("lifeskill/lumberjack/level_70"), class_52.method_324()
                .method_336(class_55.method_347()
                        .method_352(class_44.method_32448(1.0F))
                        .method_356(class_219.method_932(0.3F))
                        .method_351(class_91.method_35517(class_3489.field_15528)
                                .method_438(class_141.method_621(class_5662.method_32462(3.0F, 8.0F)))))
        );
    }

    /**
     * The key is built in the class_7924.field_50079 registry with Leklai.id(path), so every path
     * resolves in the mod's own namespace. It is built the same way as the keys in
     * LeklaiLifeskillProvider's BonusDrop list.
     */
    private static class_5321<class_52> key(String path) {
        return class_5321.method_29179(class_7924.field_50079, Leklai.id(path));
    }
}
