package com.fenrolor.leklai.client.feature.model;

import com.fenrolor.leklai.Leklai;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * The "confused" ring of stars that spins above a stunned entity ({@code StunConfuseRenderLayer}).
 * {@link #head} is the ring's pivot: the layer spins it around Y and sways it around X.
 */
public class ConfuseModel extends Model.Simple {
    public static final ModelLayerLocation MODEL_LAYER = new ModelLayerLocation(Leklai.id("confuse"), "main");

    public final ModelPart head;

    public ConfuseModel(EntityRendererProvider.Context ctx) {
        // No culling, so the zero-thickness ring planes show from above and below.
        super(ctx.bakeLayer(MODEL_LAYER), RenderTypes::armorCutoutNoCull);
        // The name must match the part added in getTexturedModelData; the layer spins and sways
        // this part.
        this.head = this.root.getChild("head");
    }

    /** A flat 12x12 ring plane centred on the pivot, with a smaller tilted inner ring; 64x32 texture. */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 0.0F, 12.0F),
                PartPose.ZERO);
        // 0.7854 rad turns the inner ring 45 degrees about Y; -0.5 lifts it half a pixel above the
        // outer plane (Y points down) so the two planes do not overlap exactly. Its UVs start at
        // row 12, just under the outer ring's 12 rows.
        head.addOrReplaceChild("ring_r1", CubeListBuilder.create()
                        .texOffs(0, 12).addBox(-4.0F, 0.0F, -4.0F, 8.0F, 0.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 0.0F, 0.0F, 0.7854F, 0.0F));
        return LayerDefinition.create(meshDefinition, 64, 32);
    }
}
