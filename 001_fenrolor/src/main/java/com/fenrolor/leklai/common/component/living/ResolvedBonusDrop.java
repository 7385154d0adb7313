/*
 * Pairs a minimum level with a list of item drop entries, each giving an item id, a count range
 * and a chance, and maps both records to and from data through CODEC; min_level and entries are
 * required keys.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record ResolvedBonusDrop(
        int minLevel,
        List<DropEntry> entries
) {
    public static final Codec<ResolvedBonusDrop> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("min_level").forGetter(ResolvedBonusDrop::minLevel),
            DropEntry.CODEC.listOf().fieldOf("entries").forGetter(ResolvedBonusDrop::entries)
    ).apply(i, ResolvedBonusDrop::new));

    /**
     * Only item is required: an entry with just an item decodes to min 1, max 1, chance 1.0. The
     * codec checks no ranges, so values such as a min above max reach callers as written.
     */
    public record DropEntry(Identifier itemId, int minCount, int maxCount, float chance) {
        public static final Codec<DropEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(DropEntry::itemId),
                Codec.INT.optionalFieldOf("min", 1).forGetter(DropEntry::minCount),
                Codec.INT.optionalFieldOf("max", 1).forGetter(DropEntry::maxCount),
                Codec.FLOAT.optionalFieldOf("chance", 1.0f).forGetter(DropEntry::chance)
        ).apply(i, DropEntry::new));
    }
}
