// Stand-in for Minecraft's StructureTemplatePool (net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool): weighted template ids to pick pieces from (read from its JSON).
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.optionalFieldOf("fallback", Identifier.withDefaultNamespace("empty")).forGetter(StructureTemplatePool::fallback),
            Entry.CODEC.listOf().fieldOf("elements").forGetter(StructureTemplatePool::entries)
    ).apply(instance, StructureTemplatePool::new));

    private final Identifier fallback;
    private final List<Entry> entries;

    public StructureTemplatePool(Identifier fallback, List<Entry> entries) {
        this.fallback = fallback;
        this.entries = List.copyOf(entries);
    }

    public Identifier fallback() { return fallback; }
    public List<Entry> entries() { return entries; }
    public int size() { return entries.size(); }

    /** A template id picked by weight; null when the pool is empty. */
    public Identifier getRandomTemplate(RandomSource random) {
        int total = entries.stream().mapToInt(Entry::weight).sum();
        // An empty pool or one whose weights sum to zero gives null here, while Minecraft's pool
        // returns an empty pool element instead of null.
        if (total <= 0) return null;
        int r = random.nextInt(total);
        for (Entry e : entries) {
            r -= e.weight();
            if (r < 0) return e.location();
        }
        return entries.get(entries.size() - 1).location();
    }

    /** One weighted element: {"weight": n, "element": {"location": "ns:path", ...}}. */
    public record Entry(int weight, Identifier location) {
        /**
         * Weight defaults to 1 and is not range-checked in this stub, whereas Minecraft requires a
         * weight from 1 to 150.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
                Identifier.CODEC.fieldOf("location").codec().fieldOf("element").forGetter(Entry::location)
        ).apply(instance, Entry::new));
    }
}
