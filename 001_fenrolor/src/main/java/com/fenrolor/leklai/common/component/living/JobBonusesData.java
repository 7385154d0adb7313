package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Represents a job's stat bonuses as applied to a player.
 * Uses JSON-compatible field names (e.g. "int" instead of "iInt").
 */
public record JobBonusesData(
        short str,
        short agi,
        short vit,
        short iInt,
        short dex,
        short luk
) {
    /**
     * All six fields are required, so a missing one fails decoding. The JSON key "int" fills iInt,
     * because int is a Java keyword and cannot be a component name.
     */
    public static final Codec<JobBonusesData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.SHORT.fieldOf("str").forGetter(JobBonusesData::str),
                    Codec.SHORT.fieldOf("agi").forGetter(JobBonusesData::agi),
                    Codec.SHORT.fieldOf("vit").forGetter(JobBonusesData::vit),
                    Codec.SHORT.fieldOf("int").forGetter(JobBonusesData::iInt),
                    Codec.SHORT.fieldOf("dex").forGetter(JobBonusesData::dex),
                    Codec.SHORT.fieldOf("luk").forGetter(JobBonusesData::luk)
            ).apply(instance, JobBonusesData::new)
    );

    /**
     * Empty bonuses (0 for all stats).
     */
    public static final JobBonusesData NONE = new JobBonusesData((short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
}
