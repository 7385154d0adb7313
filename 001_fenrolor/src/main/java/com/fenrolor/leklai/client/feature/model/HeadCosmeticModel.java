/*
 * Base for head cosmetic models: it bakes the given layer, renders with the cutout-culled entity
 * render type, and exposes the root's "head" child plus a part for physics movement.
 */
package com.fenrolor.leklai.client.feature.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public abstract class HeadCosmeticModel extends Model.Simple {
    public final ModelPart head;
    public final ModelPart physicsPart;

    public HeadCosmeticModel(EntityRendererProvider.Context ctx, ModelLayerLocation layer) {
        super(ctx.bakeLayer(layer), RenderTypes::entityCutoutCull);
        this.head = this.root.getChild("head");
        // When the baked layer has no "signa_r1" child, the head part itself is used, so physics
        // motion then moves the whole head.
        this.physicsPart = this.head.hasChild("signa_r1") ? this.head.getChild("signa_r1") : this.head;
    }
}
