// Stand-in for Fabric API's ModelLayerRegistry (net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry): keeps the model layer definitions mods add.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

import org.jspecify.annotations.Nullable;

public final class ModelLayerRegistry {
    /** Builds the layer definition (the model's parts and texture size). */
    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createLayerDefinition();
    }

    private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> LAYERS = new LinkedHashMap<>();

    private ModelLayerRegistry() {}

    public static synchronized void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        if (LAYERS.containsKey(location)) throw new IllegalArgumentException("Model layer " + location + " is already registered");
        LAYERS.put(location, provider);
    }

    /**
     * This lookup and getAll exist only in this stub; Fabric API's registry offers registration
     * alone.
     */
    public static synchronized @Nullable TexturedLayerDefinitionProvider get(ModelLayerLocation location) {
        return LAYERS.get(location);
    }

    public static synchronized Map<ModelLayerLocation, TexturedLayerDefinitionProvider> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(LAYERS));
    }
}
