package com.fenrolor.leklai.client.animprev;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * One frame of an animation preview scene, drawn into its GUI area by {@link AnimPreviewScenePipRenderer}.
 *
 * @param actor           the previewed player model
 * @param actorPosition   where the actor stands in the scene
 * @param targets         the target dummies
 * @param targetPositions where each target stands (same order as {@code targets})
 * @param translation     camera pan (x, y) of the scene
 * @param rotation        camera orbit of the scene
 * @param x0              left edge of the GUI area
 * @param y0              top edge of the GUI area
 * @param x1              right edge of the GUI area
 * @param y1              bottom edge of the GUI area
 * @param scale           GUI pixels per block
 * @param scissorArea     the scissor in force when the scene was added, or null
 */
@Environment(EnvType.CLIENT)
public record AnimPreviewSceneRenderState(
        EntityRenderState actor,
        Vector3f actorPosition,
        List<EntityRenderState> targets,
        List<Vector3f> targetPositions,
        Vector3f translation,
        Quaternionf rotation,
        int x0,
        int y0,
        int x1,
        int y1,
        float scale,
        @Nullable ScreenRectangle scissorArea
) implements PictureInPictureRenderState {
    /** The part of the GUI area left visible by the scissor, or null when none of it is. */
    @Override
    public @Nullable ScreenRectangle bounds() {
        // x1 and y1 are edges, not sizes, so width and height are the differences. For example, x0
        // = 10 and x1 = 110 give a width of 100.
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        // Clipping to the scissor in force when the scene was added keeps the picture inside the
        // region its parent allowed. A non-overlapping scissor gives null, meaning nothing is
        // visible.
        return scissorArea != null ? area.intersection(scissorArea) : area;
    }
}
