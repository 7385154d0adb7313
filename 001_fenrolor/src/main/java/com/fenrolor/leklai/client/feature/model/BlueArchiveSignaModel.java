package com.fenrolor.leklai.client.feature.model;

import com.fenrolor.leklai.Leklai;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * A Blue Archive style halo ("signa") floating above and behind the head. The halo plane is the
 * {@code signa_r1} part, which {@link HeadCosmeticModel} uses as the part that sways with the head motion.
 * The same shape serves every halo texture ("signa", "hanega").
 */
public class BlueArchiveSignaModel extends HeadCosmeticModel {
    public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(Leklai.id("signa"), "main");

    public BlueArchiveSignaModel(EntityRendererProvider.Context ctx) {
        super(ctx, MODEL_LAYER);
    }

    /** The head pivot with a 12x12 halo plane 10.5 pixels above it, tilted back 15 degrees; 64x32 texture. */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        // The head part has no cubes of its own; it is only the pivot the halo plane hangs from.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        // Model Y points down, so -10.5 puts the plane above the pivot, and 1.5 moves it behind;
        // -0.2618 rad is the 15 degree tilt about X.
        head.addOrReplaceChild("signa_r1", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 0.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, -10.5F, 1.5F, -0.2618F, 0.0F, 0.0F));
        // The 12x0x12 box unwraps to 48x12 texels from (0,0), which fits this 64x32 sheet; the
        // texture must use the same size.
        return LayerDefinition.create(meshDefinition, 64, 32);
    }
}
