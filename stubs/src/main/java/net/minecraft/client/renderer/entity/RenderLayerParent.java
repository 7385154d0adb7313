// Stand-in for Minecraft's RenderLayerParent (net.minecraft.client.renderer.entity.RenderLayerParent): gives render layers their parent's model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public interface RenderLayerParent<S extends EntityRenderState, M extends EntityModel<? super S>> {
    M getModel();
}
