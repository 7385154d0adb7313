/*
 * Declares the named particle render types for the client's custom particles. They are plain keys
 * used to group particles of the same kind.
 */
package com.fenrolor.leklai.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.particle.ParticleRenderType;

@Environment(EnvType.CLIENT)
public final class LeklaiParticleRenderTypes {
    /**
     * Each is built from a string name in the leklai namespace.
     */
    public static final ParticleRenderType ELEMENTAL_DAMAGE_PARTICLE = new ParticleRenderType("leklai:elemental_damage_particle");
    public static final ParticleRenderType SPARK = new ParticleRenderType("leklai:spark");
    public static final ParticleRenderType CUBE_SPARK = new ParticleRenderType("leklai:cube_spark");
    public static final ParticleRenderType TEXT_PARTICLE = new ParticleRenderType("leklai:text_particle");
}
