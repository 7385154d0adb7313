package com.fenrolor.leklai.feature.skill.type;

import com.fenrolor.leklai.common.network.client.SendToggleStatePayloadS2C;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.runtime.ToggleSkillStateStore;

import net.minecraft.server.level.ServerPlayer;

/**
 * Toggle branch of {@link InstantSkill}. A press flips the on/off state, which is tracked on
 * the server in {@link ToggleSkillStateStore}, runs the matching hook and sends the new state
 * to the client.
 *
 * @see ToggleSkillStateStore
 */
public abstract class ToggleSkill extends InstantSkill {
    protected ToggleSkill(SkillBuilder.SkillProperties props) {
        super(props);
    }

    /** Flips the toggle state; returns {@code false} when there is no caster. */
    @Override
    public final boolean execute(SkillCastContext ctx) {
        ServerPlayer player = ctx.caster();
        // This returns before the store is touched, so the toggle state never flips without a
        // player.
        if (player == null) return false;
        // The state is keyed by player UUID and skill id. The returned value is the state after
        // the flip, which picks the hook below.
        boolean nowActive = ToggleSkillStateStore.toggle(player.getUUID(), id);
        if (nowActive) {
            onToggleOn(player, ctx.skillLevel());
        } else {
            onToggleOff(player, ctx.skillLevel());
        }
        // This is sent after the hook, so the hook's work is done before the client sees the new
        // state.
        SendToggleStatePayloadS2C.send(player, id, nowActive);
        // Both directions count as a successful cast, including switching off.
        return true;
    }

    /** Per-impl ON work, run before the new state is sent to the client. */
    public abstract void onToggleOn(ServerPlayer player, int skillLevel);

    /** Per-impl OFF work, run before the new state is sent to the client. */
    public abstract void onToggleOff(ServerPlayer player, int skillLevel);

    /** Per-tick work for an active toggle — default none. */
    public void onToggleTick(ServerPlayer player, int skillLevel) {
    }
}
