/*
 * Data generator that writes mob stat definitions into the data pack under nawalo/mob, encoded
 * with NawaloMobData.CODEC. configure delegates to test, which emits two entries. Their
 * identifiers are the mob names that the test dungeon in NawaloDungeonProvider lists, so renaming
 * one here requires the same change there.
 */
package com.fenrolor.nawalo.provider;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.living.NawaloMobData;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricCodecDataProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

public class NawaloMobProvider extends FabricCodecDataProvider<NawaloMobData> {

    public NawaloMobProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, PackOutput.Target.DATA_PACK, "nawalo/mob", NawaloMobData.CODEC);
    }

    @Override
    protected void configure(@NonNull BiConsumer<Identifier, NawaloMobData> out, HolderLookup.@NonNull Provider registries) {
       test(out);
    }

    private void test(BiConsumer<Identifier, NawaloMobData> out) {
        // Built on the zombie base, level 3. Its stat spread leans on strength 6 and vitality 8,
        // with the other stats at 1 or 2.
        out.accept(Nawalo.id("zombie_warrior"),
                NawaloMobData.of("zombie")
                        .level(3).exp(15, 10)
                        .str(6).agi(2).vit(8).intel(1).dex(2).luk(1)
                        .build());
        // Built on the skeleton base, also level 3. It favours agility 5 and dexterity 6 over
        // strength 2, the reverse of the warrior's spread.
        out.accept(Nawalo.id("skeleton_archer"),
                NawaloMobData.of("skeleton")
                        .level(3).exp(12, 8)
                        .str(2).agi(5).vit(4).intel(1).dex(6).luk(2)
                        .build());
    }

    @Override
    public @NonNull String getName() {
        return "Nawalo Mob Definitions";
    }
}
