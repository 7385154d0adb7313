// Stand-in for Minecraft's LayerDefinitions (net.minecraft.client.model.geom.LayerDefinitions): the layer definitions by location: the vanilla player layers and those mods registered with Fabric's ModelLayerRegistry.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;

public final class LayerDefinitions {
    private LayerDefinitions() {
    }

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        ModelLayerRegistry.getAll().forEach((location, provider) -> roots.put(location, provider.createLayerDefinition()));
        return roots;
    }
}
