// Stand-in for Minecraft's RenderTypes (net.minecraft.client.renderer.rendertype.RenderTypes): the vanilla render types the project asks for, one per texture, built on the RenderPipelines stand-in.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LIGHTNING = RenderType.create("lightning",
            RenderSetup.builder(RenderPipelines.LIGHTNING).createRenderSetup());
    private static final RenderType LINES_TRANSLUCENT = RenderType.create("lines_translucent",
            RenderSetup.builder(RenderPipelines.LINES_TRANSLUCENT).createRenderSetup());
    private static final Function<Identifier, RenderType> ARMOR_CUTOUT_NO_CULL = memoize("armor_cutout_no_cull", RenderPipelines.ARMOR_CUTOUT_NO_CULL);
    private static final Function<Identifier, RenderType> ENTITY_CUTOUT_CULL = memoize("entity_cutout_cull", RenderPipelines.ENTITY_CUTOUT_CULL);
    private static final Function<Identifier, RenderType> ENTITY_TRANSLUCENT = memoize("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT);

    private RenderTypes() {
    }

    private static Function<Identifier, RenderType> memoize(String name, com.mojang.blaze3d.pipeline.RenderPipeline pipeline) {
        Map<Identifier, RenderType> cache = new HashMap<>();
        return texture -> cache.computeIfAbsent(texture, t -> RenderType.create(name,
                RenderSetup.builder(pipeline).withTexture("Sampler0", t).useLightmap().useOverlay().createRenderSetup()));
    }

    public static RenderType lightning() { return LIGHTNING; }

    public static RenderType linesTranslucent() { return LINES_TRANSLUCENT; }

    public static RenderType armorCutoutNoCull(Identifier texture) { return ARMOR_CUTOUT_NO_CULL.apply(texture); }

    public static RenderType entityCutoutCull(Identifier texture) { return ENTITY_CUTOUT_CULL.apply(texture); }

    public static RenderType entityTranslucent(Identifier texture) { return ENTITY_TRANSLUCENT.apply(texture); }
}
