// Stand-in for Fabric API's VanillaHudElements (net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements): ids of the game's own HUD layers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    private VanillaHudElements() {}

    /**
     * Fabric API defines an id for each of the game's HUD layers, but this stub defines only the
     * boss bar.
     */
    public static final Identifier BOSS_BAR = Identifier.withDefaultNamespace("boss_bar");
}
