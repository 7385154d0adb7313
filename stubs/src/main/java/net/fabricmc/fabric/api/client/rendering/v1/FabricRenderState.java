// Stand-in for Fabric API's FabricRenderState (net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState): the data methods
// Fabric adds to render states (EntityRenderState implements it); values are kept per state by their RenderStateDataKey.
package net.fabricmc.fabric.api.client.rendering.v1;

import org.jspecify.annotations.Nullable;

public interface FabricRenderState {
    default <T> @Nullable T getData(RenderStateDataKey<T> key) {
        return key.get(this);
    }

    default <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        T value = key.get(this);
        return value != null ? value : defaultValue;
    }

    default <T> void setData(RenderStateDataKey<T> key, @Nullable T value) {
        key.set(this, value);
    }
}
