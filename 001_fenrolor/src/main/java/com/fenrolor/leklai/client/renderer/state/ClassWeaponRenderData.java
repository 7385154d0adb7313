/*
 * Carries a weapon's item render state, its presentation profile, an airborne flag and vertical
 * motion on an avatar render state under a single Fabric data key, so a later render step can read
 * back what set stored, or null when nothing is stored.
 */
package com.fenrolor.leklai.client.renderer.state;

import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.jspecify.annotations.Nullable;

public record ClassWeaponRenderData(ItemStackRenderState itemState, ClassWeaponPresentationProfile profile, boolean airborne, float verticalMotion) {
    private static final RenderStateDataKey<ClassWeaponRenderData> KEY = RenderStateDataKey.create(() -> "leklai:class_weapon");

    public static void set(AvatarRenderState state, ClassWeaponRenderData data) {
        state.setData(KEY, data);
    }

    public static void clear(AvatarRenderState state) {
        // Storing null under the key means get returns null afterwards, the same result as for a
        // state that was never given weapon data.
        state.setData(KEY, null);
    }

    public static @Nullable ClassWeaponRenderData get(AvatarRenderState state) {
        return state.getData(KEY);
    }
}
