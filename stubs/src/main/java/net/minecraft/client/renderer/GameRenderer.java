// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer.GameRenderer): holds the main camera, lighting, feature dispatcher and the frame's render state; renders nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final Lighting lighting = new Lighting();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final GameRenderState gameRenderState = new GameRenderState();

    public Camera getMainCamera() { return mainCamera; }

    public Lighting getLighting() { return lighting; }

    public FeatureRenderDispatcher getFeatureRenderDispatcher() { return featureRenderDispatcher; }

    public GameRenderState getGameRenderState() { return gameRenderState; }
}
