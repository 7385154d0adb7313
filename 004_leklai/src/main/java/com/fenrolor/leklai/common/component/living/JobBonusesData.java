/*
 * Holds six short stat bonuses and converts them to and from data and the network; NONE supplies
 * the all-zero value for callers that need an empty set of bonuses.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2540;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record JobBonusesData(
		short str,
		short agi,
		short vit,
		short iInt,  // named iInt because int is reserved keyword
		short dex,
		short luk
) {
	/**
	 * The iInt component uses the data key int, so files write int while code calls iInt(). Every
	 * key is required, so a file missing one fails to decode rather than defaulting to zero.
	 */
	public static final Codec<JobBonusesData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.SHORT.fieldOf("str").forGetter(JobBonusesData::str),
			Codec.SHORT.fieldOf("agi").forGetter(JobBonusesData::agi),
			Codec.SHORT.fieldOf("vit").forGetter(JobBonusesData::vit),
			Codec.SHORT.fieldOf("int").forGetter(JobBonusesData::iInt),
			Codec.SHORT.fieldOf("dex").forGetter(JobBonusesData::dex),
			Codec.SHORT.fieldOf("luk").forGetter(JobBonusesData::luk)
	).apply(instance, JobBonusesData::new));

	/**
	 * All six values share one element codec and are written in declaration order, str through
	 * luk.
	 */
	public static final class_9139<class_2540, JobBonusesData> STREAM_CODEC = class_9139.method_58025(
			class_9135.field_48549, JobBonusesData::str,
			class_9135.field_48549, JobBonusesData::agi,
			class_9135.field_48549, JobBonusesData::vit,
			class_9135.field_48549, JobBonusesData::iInt,
			class_9135.field_48549, JobBonusesData::dex,
			class_9135.field_48549, JobBonusesData::luk,
			JobBonusesData::new
	);
	
	/** Empty bonuses constant */
	public static final JobBonusesData NONE = new JobBonusesData((short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
}
