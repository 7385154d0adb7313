/*
 * Lets common code invoke handlers registered elsewhere: each register method stores one handler
 * in a static field, and the matching fire method passes its arguments to it. Firing before any
 * registration does nothing.
 */
package com.fenrolor.leklai.common.component.cca;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Allows the common/cca layer to trigger client-side handlers
 * without importing client classes.
 */
public final class StanceClientCallback {

    private static @Nullable BiConsumer<Player, Boolean> onTransition;
    private static @Nullable Consumer<Player> onWeaponDrawn;

    private StanceClientCallback() {}

    /**
     * Replaces any earlier handler rather than adding another.
     */
    public static void registerTransitionHandler(BiConsumer<Player, Boolean> handler) {
        onTransition = handler;
    }

    public static void registerWeaponDrawnHandler(Consumer<Player> handler) {
        onWeaponDrawn = handler;
    }

    /**
     * isDrawing becomes the handler's second argument unchanged.
     */
    public static void fireTransition(Player player, boolean isDrawing) {
        if (onTransition != null) onTransition.accept(player, isDrawing);
    }

    public static void fireWeaponDrawn(Player player) {
        if (onWeaponDrawn != null) onWeaponDrawn.accept(player);
    }
}
