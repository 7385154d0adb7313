// Stand-in for Minecraft's EntityRendererProvider (net.minecraft.client.renderer.entity.EntityRendererProvider): makes a renderer from the context (model set, item model resolver, dispatcher, font).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

/**
 * The Context carries only the dispatcher, item model resolver, model set and font, which is fewer
 * services than vanilla's context offers.
 */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity, S extends EntityRenderState> {
    EntityRenderer<T, S> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemModelResolver itemModelResolver;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver, EntityModelSet modelSet, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemModelResolver = itemModelResolver;
            this.modelSet = modelSet;
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

        public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

        public Font getFont() { return font; }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
    }
}
