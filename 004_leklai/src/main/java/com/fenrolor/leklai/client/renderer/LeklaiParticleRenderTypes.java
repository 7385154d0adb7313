/*
 * Declares four client-side particle render type constants, each built from a namespaced string
 * id. These fields only create the objects; nothing here registers them or draws with them.
 */
package com.fenrolor.leklai.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3999;

@Environment(EnvType.CLIENT)
public final class LeklaiParticleRenderTypes {
    public static final class_3999 TEXT_PARTICLE = new class_3999("leklai:text_particle");
    public static final class_3999 ELEMENTAL_DAMAGE_PARTICLE = new class_3999("leklai:elemental_damage_particle");
    public static final class_3999 SPARK = new class_3999("leklai:spark");
    public static final class_3999 CUBE_SPARK = new class_3999("leklai:cube_spark");
}
