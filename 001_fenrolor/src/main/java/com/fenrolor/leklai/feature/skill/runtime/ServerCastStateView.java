/*
 * Answers cast-validation queries for one server player. Casting state and the current skill come
 * from the ActiveCastStore entry captured when the view is built. Recovery-window and cooldown
 * checks go to SkillRuntime and CooldownService on every call. A view built before a cast starts
 * or ends keeps reporting the old casting state.
 */
package com.fenrolor.leklai.feature.skill.runtime;

import com.fenrolor.leklai.feature.skill.cooldown.CooldownService;
import com.fenrolor.leklai.feature.skill.validation.CastStateView;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Server-side {@link CastStateView} adapter backed by {@link ActiveCastStore} and
 * {@link CooldownService}. The active cast is looked up once at construction.
 */
final class ServerCastStateView implements CastStateView {

    private final ServerPlayer player;
    private final @Nullable ActiveCast activeCast;

    ServerCastStateView(ServerPlayer player) {
        this.player = player;
        this.activeCast = ActiveCastStore.get(player.getUUID());
    }

    @Override public boolean isCasting() { return activeCast != null; }

    @Override public @Nullable Identifier currentSkillId() {
        // Null both when no cast was stored and when a cast exists but was not found at
        // construction.
        return activeCast != null ? activeCast.skillId() : null;
    }

    @Override public boolean isInRecoveryWindow() { return SkillRuntime.isInRecoveryWindow(player); }

    @Override public boolean isOnCooldown(Identifier skillId) {
        return CooldownService.isOnCooldown(player, skillId);
    }
}
