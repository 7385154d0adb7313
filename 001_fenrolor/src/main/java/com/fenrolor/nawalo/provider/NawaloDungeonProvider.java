/*
 * Data generator that writes dungeon definitions as JSON into the data pack under nawalo/dungeon,
 * encoding each one with DungeonData.CODEC. configure is handed a sink keyed by identifier and
 * fills it through test, which emits a single sample dungeon.
 */
package com.fenrolor.nawalo.provider;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.living.DungeonData;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricCodecDataProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

public class NawaloDungeonProvider extends FabricCodecDataProvider<DungeonData> {
    public NawaloDungeonProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, PackOutput.Target.DATA_PACK, "nawalo/dungeon", DungeonData.CODEC);
    }

    @Override
    protected void configure(@NonNull BiConsumer<Identifier, DungeonData> out, HolderLookup.@NonNull Provider registries) {
        test(out);
    }

    /**
     * The mob names given to mobs must match identifiers produced by NawaloMobProvider, which
     * emits zombie_warrior and skeleton_archer. The dungeon sets a group size of 1 to 4, a
     * cooldown of 100 and level 1. Its objectives are a kill quota of 5 and destroying 1 spawner,
     * each with a display label.
     */
    private void test(BiConsumer<Identifier, DungeonData> out) {
        // Each accept call becomes one generated file named by the identifier.
        out.accept(
                Nawalo.id("test"),
                DungeonData.builder("test_spawn")
                        .groupSize(1, 4)
                        .cooldown(100)
                        .level(1)
                        .mobs("zombie_warrior", "skeleton_archer")
                        .loot("dungeon/cursed_crypt")
                        .killQuota(5, "Slay the Horde")
                        .destroySpawners(1, "Destroy the Spawner")
                        .duration(20 * 60 * 5) // 5 minutes
                        .build()
        );
    }

    @Override
    public String getName() {
        return "Nawalo Dungeons";
    }
}
