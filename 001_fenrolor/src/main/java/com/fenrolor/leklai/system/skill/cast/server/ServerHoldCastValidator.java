package com.fenrolor.leklai.system.skill.cast.server;

import com.fenrolor.leklai.system.skill.HoldCastResult;
import com.fenrolor.leklai.system.skill.HoldableSkill;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * Validates a held-cast release on the server side by deriving the charge
 * percent from the authoritative server tick clock rather than trusting the
 * client-reported value alone.
 * <p>
 * If the client claims more than {@link #CLIENT_CHARGE_TOLERANCE} above the
 * server-derived charge, the charge is clamped, but we never fire *more* than
 * the client claims.
 */
public final class ServerHoldCastValidator {

    /**
     * Allowed slack between server-derived charge and client-claimed charge.
     */
    private static final float CLIENT_CHARGE_TOLERANCE = 0.10f;

    private ServerHoldCastValidator() {
    }

    public static ServerHoldReleaseResult validate(ServerPlayer player, HoldableSkill holdable, SkillManager.ActiveCast activeCast, float clientChargePercent) {
        long currentTick = player.level().getServer().getTickCount();
        long elapsed = currentTick - activeCast.startTick();
        // Charge time is in seconds; at 20 ticks per second, 1.5 s rounds to 30 ticks.
        int chargeTicks = Math.round(holdable.getChargeTimeSecs(activeCast.skillLevel()) * 20.0f);
        // Charge comes from the server clock, e.g. 15 of 30 ticks elapsed gives 0.5, capped at
        // 1.0.
        float serverChargePercent = chargeTicks > 0
                ? Math.min(1.0f, (float) elapsed / (float) chargeTicks)
                : 1.0f; // no charge time -> full charge immediately
        // The client may claim up to 0.10 more than the server measured, e.g. server 0.5 allows
        // 0.6, never more than 1.0.
        float validatedCharge = Math.min(serverChargePercent + CLIENT_CHARGE_TOLERANCE, 1.0f);
        // Below that ceiling the client's lower claim is used as-is; negative claims are floored
        // at 0.
        float finalCharge = Math.max(0.0f, Math.min(clientChargePercent, validatedCharge));

        HoldCastResult castResult = holdable.getHoldCastResult(player, activeCast.skillLevel(), finalCharge);
        if (!castResult.hasEffect()) {
            // With no effect, the skill's own charge is reported back unchanged.
            return new ServerHoldReleaseResult(castResult.chargePercent(), false);
        }

        // The skill's result can lower the charge but never raise it above what was validated.
        float releaseCharge = Math.min(castResult.chargePercent(), finalCharge);
        return new ServerHoldReleaseResult(releaseCharge, true);
    }

    public record ServerHoldReleaseResult(float chargePercent, boolean hasEffect) {
    }
}
