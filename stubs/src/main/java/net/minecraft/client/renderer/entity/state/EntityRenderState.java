// Stand-in for Minecraft's EntityRenderState (net.minecraft.client.renderer.entity.state.EntityRenderState): an entity's values extracted for one frame, plus Fabric's per-state data.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState implements FabricRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int outlineColor;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }
}
