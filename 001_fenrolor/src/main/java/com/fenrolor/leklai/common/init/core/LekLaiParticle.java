/*
 * Creates two particle types whose options carry data, each built from a map codec for data reads
 * and a stream codec for network packets, and stores them in static fields. On the client,
 * Client.register links each type to the factory that spawns its visible particle. init must run
 * before Client.register, because the provider registry reads the static fields and would
 * otherwise get null.
 */
package com.fenrolor.leklai.common.init.core;

import com.mojang.serialization.MapCodec;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.particle.CubeSparkEffect;
import com.fenrolor.leklai.client.particle.CubeSparkParticle;
import com.fenrolor.leklai.client.particle.ThunderSparkParticle;
import com.fenrolor.leklai.client.particle.option.SparkParticleEffect;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class LekLaiParticle {

    /**
     * Null until init assigns it.
     */
    public static ParticleType<CubeSparkEffect> CUBE_SPARK;
    public static ParticleType<SparkParticleEffect> SPARK;

    public static void init() {
        CUBE_SPARK = register("cube_spark", CubeSparkEffect.CODEC, CubeSparkEffect.PACKET_CODEC);
        SPARK = register("spark", SparkParticleEffect.CODEC, SparkParticleEffect.PACKET_CODEC);
    }

    /**
     * Registers the type under the mod's namespaced id and returns the registered instance so init
     * can store it.
     */
    private static <T extends ParticleOptions> ParticleType<T> register(String name, MapCodec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> packetCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Leklai.id(name), FabricParticleTypes.complex(codec, packetCodec));
    }

    public static class Client {
        public static void register() {
            ParticleProviderRegistry registry = ParticleProviderRegistry.getInstance();
            // Links by type object, not by name, so the SPARK type is drawn by the thunder spark
            // factory.
            registry.register(LekLaiParticle.SPARK, ThunderSparkParticle.Factory::new);
            registry.register(LekLaiParticle.CUBE_SPARK, CubeSparkParticle.Factory::new);

        }
    }

}
