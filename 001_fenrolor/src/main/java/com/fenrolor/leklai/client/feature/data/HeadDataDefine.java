/*
 * Holds one head cosmetic's definition: a factory that builds its model from a renderer context, a
 * texture resolved once from a short name, and the motion tuning used to animate it. Every field
 * is final and set in the constructor.
 */
package com.fenrolor.leklai.client.feature.data;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.feature.model.HeadCosmeticModel;

import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class HeadDataDefine {
    private final Function<EntityRendererProvider.Context, HeadCosmeticModel> model;
    private final Identifier texture;
    private final HeadFeatureMotion motion;

    /**
     * Uses HeadFeatureMotion.NONE, the only motion whose enabled() returns false.
     */
    public HeadDataDefine(Function<EntityRendererProvider.Context, HeadCosmeticModel> model, String textureName) {
        this(model, textureName, HeadFeatureMotion.NONE);
    }

    public HeadDataDefine(
            Function<EntityRendererProvider.Context, HeadCosmeticModel> model,
            String textureName,
            HeadFeatureMotion motion
    ) {
        this.model = model;
        // A textureName of "halo" becomes the path textures/feature/halo.png in the identifier
        // built by Leklai.id.
        this.texture = Leklai.id("textures/feature/" + textureName + ".png");
        this.motion = motion;
    }

    /**
     * Calls the factory on each call, so each caller gets whatever new model the factory returns.
     */
    public HeadCosmeticModel createModel(EntityRendererProvider.Context ctx) {
        return this.model.apply(ctx);
    }

    public Identifier getTexture() {
        return this.texture;
    }

    public HeadFeatureMotion getMotion() {
        return this.motion;
    }
}
