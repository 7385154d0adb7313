/*
 * Generates three EXP tables into a dynamic registry at data-generation time: a base level curve,
 * a novice job curve and a first class job curve. configure wraps each long list in an
 * ExpTableData. It files each one under the key that ExpTableData.key builds from an id in
 * LeklaiIds.ExpTables.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.component.living.ExpTableData;
import com.fenrolor.leklai.common.init.impl.LeklaiIds;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiExpTableProvider extends FabricDynamicRegistryProvider {
    public LeklaiExpTableProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Each list has one value fewer than the levels its comment names: 98 values for base levels 1
     * to 99, 9 for novice 1 to 10, and 49 for first class 1 to 50. That fits one value per step
     * between neighbouring levels, e.g. 548 for base level 1 to 2. Every list rises from first to
     * last, and List.of makes each list immutable.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // Base (non-job) level EXP: levels 1 → 99
        entries.add(ExpTableData.key(LeklaiIds.ExpTables.BASE), new ExpTableData(List.of(
                548L, 894L, 1486L, 2173L, 3152L,
                3732L, 4112L, 4441L, 4866L, 5337L,
                5804L, 5883L, 6106L, 6424L, 7026L,
                7624L, 7981L, 8336L, 8689L, 9134L,
                9670L, 10296L, 11012L, 12095L, 12986L,
                13872L, 14753L, 15628L, 16498L, 17362L,
                18221L, 19074L, 19923L, 20947L, 21604L,
                23334L, 24606L, 25871L, 26682L, 27932L,
                29175L, 29969L, 31636L, 32856L, 33194L,
                34836L, 36468L, 38523L, 40565L, 42165L,
                43754L, 45334L, 46903L, 48463L, 50013L,
                51976L, 53084L, 54605L, 56116L, 57618L,
                58277L, 60593L, 63721L, 66005L, 69097L,
                72171L, 74407L, 77445L, 89404L, 103722L,
                113105L, 124848L, 130898L, 136110L, 143684L,
                149620L, 154725L, 158216L, 175461L, 194586L,
                215795L, 239316L, 265401L, 294329L, 326410L,
                361988L, 401444L, 445201L, 493727L, 547543L,
                607225L, 673412L, 746813L, 828215L, 918490L,
                1018605L, 1129632L, 1252761L))
        );

        // Novice job levels 1 → 10
        entries.add(ExpTableData.key(LeklaiIds.ExpTables.NOVICE_JOB), new ExpTableData(List.of(
                10L, 18L, 28L, 40L, 91L, 151L, 205L, 268L, 340L))
        );

        // First class job levels 1 → 50
        entries.add(ExpTableData.key(LeklaiIds.ExpTables.FIRST_CLASS_JOB), new ExpTableData(List.of(
                60L, 130L, 260L, 460L, 780L,
                1060L, 1300L, 1560L, 1910L, 2290L,
                2680L, 2990L, 3340L, 3740L, 4360L,
                4970L, 5330L, 6120L, 6700L, 8090L,
                8920L, 9970L, 11080L, 12690L, 14440L,
                15850L, 17400L, 19220L, 21060L, 22870L,
                24910L, 26840L, 29080L, 31320L, 33300L,
                37110L, 40500L, 43570L, 46180L, 53510L,
                57200L, 60310L, 65690L, 70090L, 72130L,
                77540L, 83320L, 90120L, 97180L))
        );
    }

    @NotNull
    @Override
    public String getName() {
        // The data generator identifies and logs the provider by this name, so it has to differ
        // from the names of the other providers it runs.
        return "leklai Exp Tables";
    }
}
