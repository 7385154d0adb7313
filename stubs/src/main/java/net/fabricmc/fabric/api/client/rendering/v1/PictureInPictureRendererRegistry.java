// Stand-in for Fabric API's PictureInPictureRendererRegistry (net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry):
// keeps the factories of the GUI's picture-in-picture renderers mods add.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

public final class PictureInPictureRendererRegistry {
    /** What a factory gets when the GUI renderer is built. */
    public record Context(MultiBufferSource.BufferSource bufferSource, Minecraft minecraft) {}

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    private static final List<Factory> FACTORIES = new ArrayList<>();

    private PictureInPictureRendererRegistry() {}

    public static synchronized void register(Factory factory) {
        FACTORIES.add(Objects.requireNonNull(factory, "factory"));
    }
}
