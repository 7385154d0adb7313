/*
 * Routes each skill command from a server player into the skill runtime and holds no state of its
 * own. A cast request flagged as a recovery recast first asks the runtime to resolve it. The
 * result can waive the cooldown and change the damage and cost multipliers before activation. A
 * release forwards its charge percent unchanged. An interrupt cancels the current cast and plays
 * the skill's interrupt sound when the skill supplies sounds.
 */
package com.fenrolor.leklai.feature.skill.command;

import com.fenrolor.leklai.common.component.cca.PlayerSkillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.api.SkillSounds;
import com.fenrolor.leklai.feature.skill.cooldown.CooldownService;
import com.fenrolor.leklai.feature.skill.runtime.ActiveCast;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side routing for skill actions: translates each
 * {@link SkillCommand} into {@link SkillRuntime} invocations.
 */
public final class SkillCommandDispatcher {

    private SkillCommandDispatcher() {
    }

    public static void dispatch(ServerPlayer player, SkillCommand command) {
        // The switch is over a sealed interface with no default case, so adding a new permitted
        // command type will not compile until a case is added here.
        switch (command) {
            case SkillCommand.Cast cast -> handleCast(player, cast);
            case SkillCommand.Release release -> handleRelease(player, release);
            case SkillCommand.Interrupt ignored -> handleInterrupt(player);
        }
    }

    private static void handleCast(ServerPlayer player, SkillCommand.Cast cast) {
        // These defaults describe an ordinary cast: the cooldown applies and both multipliers stay
        // at 1.
        boolean skipCooldown = false;
        float damageMult = 1.0f;
        float costMult = 1.0f;

        if (cast.recoveryCast()) {
            PlayerSkillComponent skillComponent = LeklaiEntityComponents.PLAYER_SKILL.get(player);
            // The level is read before activation and passed to the recast resolution as the
            // pre-cast level.
            int preCastLevel = skillComponent.getSkillLevel(cast.skillId());
            SkillRuntime.RecoveryCastResult result = SkillRuntime.resolveRecastRequest(player, cast.skillId(), preCastLevel);
            if (result.accepted()) {
                skipCooldown = result.bypassCooldown();
                damageMult = result.damageMultiplier();
                costMult = result.resourceCostMultiplier();
            } else if (CooldownService.isOnCooldown(player, cast.skillId())) {
                return;
            }
        }

        SkillRuntime.activate(player, cast.skillId(), cast.skipWindupTicks(), skipCooldown, damageMult, costMult, cast.castInput());
    }

    private static void handleRelease(ServerPlayer player, SkillCommand.Release release) {
        SkillRuntime.releaseHoldCast(player, release.skillId(), release.chargePercent());
    }

    private static void handleInterrupt(ServerPlayer player) {
        ActiveCast cast = SkillRuntime.interruptCasting(player);
        // A null result means nothing was being cast, so no sound plays.
        if (cast != null) {
            Skill skill = SkillRegistry.getSkill(cast.skillId());
            if (skill instanceof SkillSounds sounds) {
                sounds.playSound(player, sounds.getSkillInterruptSound());
            }
        }
    }
}
