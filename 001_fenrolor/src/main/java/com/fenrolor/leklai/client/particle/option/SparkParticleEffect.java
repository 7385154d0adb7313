/*
 * Carries the particle options for the spark particle, holding one world-space destination point.
 * The same record is read and written through two codecs: a map codec for serialized data and a
 * stream codec for network packets. Both encode only the destination vector.
 */
package com.fenrolor.leklai.client.particle.option;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.LekLaiParticle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public record SparkParticleEffect(Vec3 destination) implements ParticleOptions {

	/**
	 * Decodes from and encodes to a map with a single "destination" field holding a Vec3.
	 */
	public static final MapCodec<SparkParticleEffect> CODEC = RecordCodecBuilder.mapCodec((instance) -> {
		return instance.group(Vec3.CODEC.fieldOf("destination").forGetter(SparkParticleEffect::destination))
				.apply(instance, SparkParticleEffect::new);
	});
	/**
	 * Network form writes just the destination vector and rebuilds the record from it.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SparkParticleEffect> PACKET_CODEC = StreamCodec.composite(
			Vec3.STREAM_CODEC, SparkParticleEffect::destination,
			SparkParticleEffect::new);

	@Override
	public ParticleType<?> getType() {
		// Ties these options to the SPARK particle type, so the engine routes them to that type's
		// provider.
		return LekLaiParticle.SPARK;
	}
}
