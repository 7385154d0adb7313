/*
 * Registers the mod's two particle types, cube_spark and spark, and on the client binds each one
 * to its particle factory. init() must run first so that the static fields hold the registered
 * types; Client.init() reads those fields and would pass null if it were called earlier.
 */
package com.fenrolor.leklai.common.init;

import com.mojang.serialization.MapCodec;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.particle.CubeSparkEffect;
import com.fenrolor.leklai.client.particle.CubeSparkParticle;
import com.fenrolor.leklai.client.particle.ThunderSparkParticle;
import com.fenrolor.leklai.client.particle.option.SparkParticleEffect;

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class LekLaiParticle {
    public static class Client {
        @SuppressWarnings("deprecation")
        public static void init() {
            var registry = ParticleFactoryRegistry.getInstance();
            registry.register(SPARK, ThunderSparkParticle.Factory::new);
            registry.register(CUBE_SPARK, CubeSparkParticle.Factory::new);
        }
    }
    public static class_2396<CubeSparkEffect> CUBE_SPARK;
    public static class_2396<SparkParticleEffect> SPARK;
    public static void init(){
        CUBE_SPARK = register("cube_spark", CubeSparkEffect.CODEC, CubeSparkEffect.PACKET_CODEC);
        SPARK = register("spark", SparkParticleEffect.CODEC, SparkParticleEffect.PACKET_CODEC);
    }
    /**
     * Builds a complex particle type from the given map codec and packet codec through
     * FabricParticleTypes, registers it in class_7923.field_41180 under Leklai.id(name), and
     * returns the registered value so the caller can store it in its field.
     */
    @SuppressWarnings("deprecation")
    private static <GenericComplex extends class_2394> class_2396<GenericComplex> register(
            String name,
            MapCodec<GenericComplex> codec,
            class_9139<? super class_9129, GenericComplex> packetCodec
    ) {
        return class_2378.method_10230(
                class_7923.field_41180,
                Leklai.id(name),
                FabricParticleTypes.complex(codec, packetCodec)
        );
    }
}
