package com.fenrolor.leklai.feature.skill.validation;

import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.ModStatusEffects;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.context.WeaponStyle;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientCastStateView;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;
import com.fenrolor.leklai.feature.skill.type.PassiveSkill;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Whether a player may use a skill now: the skill exists and is learned, fits the player's class, the
 * player is not sitting, the skill allows it, and the player has the resource for it.
 * <p>
 * The client check ({@link #checkClientUsability}) also applies the cast-state rules of
 * {@link SkillEligibility} (cooldown, casting, recovery window). On the server the skill runtime checks
 * cooldown and recovery recasts itself ({@code SkillRuntime.resolveRecastRequest}).
 */
public final class SkillUseValidator {
    /**
     * Static checks only; not instantiable.
     */
    private SkillUseValidator() {
    }

    /** Fallback length of a CC that has no animation timing data. */
    private static final int DEFAULT_CC_BLOCK_TICKS = 20;

    /**
     * A null message key means showFailMessage shows nothing for that result.
     */
    public enum SkillUseResult {
        USABLE(null),
        /** Usable as a recovery-window chain or a recast. */
        IN_RECOVERY(null),
        /** Another skill is being performed (outside its recovery window). */
        PERFORMING_SKILL(null),
        ON_COOLDOWN("leklai.skill.fail.cooldown"),
        NOT_ENOUGH_RESOURCE("leklai.skill.fail.resource"),
        NOT_LEARNED("leklai.skill.fail.not_learned"),
        WRONG_CLASS("leklai.skill.fail.wrong_class"),
        UNKNOWN_SKILL("leklai.skill.fail.unknown"),
        CONDITION_NOT_MET("leklai.skill.fail.condition"),
        SITTING("leklai.skill.fail.sitting");

        private final @Nullable String messageKey;

        SkillUseResult(@Nullable String messageKey) {
            this.messageKey = messageKey;
        }

        public boolean isUsable() {
            // IN_RECOVERY counts as usable; callers tell the two apart with
            // isRecoveryWindowActivation.
            return this == USABLE || this == IN_RECOVERY;
        }
    }

    /** The outcome of a check. */
    public static final class SkillUseCheck {
        public final SkillUseResult result;
        private final boolean recoveryWindowActivation;

        private SkillUseCheck(SkillUseResult result, boolean recoveryWindowActivation) {
            this.result = result;
            this.recoveryWindowActivation = recoveryWindowActivation;
        }

        private static SkillUseCheck of(SkillUseResult result) {
            return new SkillUseCheck(result, false);
        }

        public boolean isUsable() {
            return result.isUsable();
        }

        /** Usable only as a chain out of the current cast's recovery window, or as a recast. */
        public boolean isRecoveryWindowActivation() {
            return recoveryWindowActivation;
        }

        /** Shows why the skill can't be used above the player's hotbar (nothing for usable or busy results). */
        public void showFailMessage(Player player) {
            // Usable and busy results have no key, so they never print a message.
            if (result.messageKey == null || player == null) return;
            player.displayClientMessage(Component.translatable(result.messageKey), true);
        }
    }

    /**
     * Client-side check before sending a cast: the common rules, then cooldown and cast state through
     * {@link SkillEligibility} on the local {@link ClientSkillRuntime}.
     */
    public static SkillUseCheck checkClientUsability(Player player, Identifier skillId, int skillLevel) {
        Skill skill = SkillRegistry.getSkill(skillId);
        SkillUseResult common = checkCommon(player, skill, skillLevel);
        // Common failures return before the cast state is read, so an unknown skill never reaches
        // SkillEligibility.
        if (common != SkillUseResult.USABLE) return SkillUseCheck.of(common);

        SkillEligibility.Result eligibility = SkillEligibility.resolve(
                new ClientCastStateView(ClientSkillRuntime.getInstance()), player.getUUID(),
                WeaponStyle.resolve(player.getMainHandItem()), skillId, skillLevel);
        if (!eligibility.usable()) return SkillUseCheck.of(eligibility.reason());

        // Resource is checked last, scaled by the eligibility multiplier: cost 20 with multiplier
        // 0.5 needs 10.
        if (!hasResourceFor(player, skill, skillLevel, eligibility.resourceCostMultiplier())) {
            return SkillUseCheck.of(SkillUseResult.NOT_ENOUGH_RESOURCE);
        }
        // The recovery flag is set only when eligibility reported IN_RECOVERY.
        boolean recovery = eligibility.reason() == SkillUseResult.IN_RECOVERY;
        return new SkillUseCheck(recovery ? SkillUseResult.IN_RECOVERY : SkillUseResult.USABLE, recovery);
    }

    /**
     * Server-side check of an activation: the common rules and the resource cost scaled by
     * {@code resourceCostMultiplier}.
     */
    public static SkillUseCheck checkServerUsability(ServerPlayer player, Identifier skillId, int skillLevel,
                                                     float resourceCostMultiplier) {
        Skill skill = SkillRegistry.getSkill(skillId);
        SkillUseResult common = checkCommon(player, skill, skillLevel);
        // No cooldown or cast-state check here; the caller passes a multiplier it has already
        // resolved.
        if (common != SkillUseResult.USABLE) return SkillUseCheck.of(common);
        if (!hasResourceFor(player, skill, skillLevel, resourceCostMultiplier)) {
            return SkillUseCheck.of(SkillUseResult.NOT_ENOUGH_RESOURCE);
        }
        return SkillUseCheck.of(SkillUseResult.USABLE);
    }

    /** Creative players cast for free. */
    public static boolean ignoresResourceCost(ServerPlayer player) {
        return ignoresCost(player);
    }

    /**
     * No skill may start or continue: the player is dead or spectating, stunned, or still in a crowd
     * control (its CC animation, {@link AnimTimingData}, has not finished).
     */
    public static boolean isCastingBlocked(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return true;
        // The effect reference is checked for null before use.
        if (ModStatusEffects.STUN != null && player.hasEffect(ModStatusEffects.STUN)) return true;

        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        // No CC component or no active CC means nothing blocks the cast.
        if (cc == null || cc.getActiveCCType() == null) return false;
        int elapsed = cc.getElapsedCCTick();
        // A negative elapsed tick means no running CC animation, so nothing is blocked.
        if (elapsed < 0) return false;
        AnimTimingData.Entry timing = AnimTimingData.get(cc.getActiveCCType().id);
        // Missing timing or a non-positive end falls back to 20 ticks: elapsed 15 blocks, elapsed
        // 20 does not.
        int length = timing != null && timing.totalEnd() > 0 ? timing.totalEnd() : DEFAULT_CC_BLOCK_TICKS;
        return elapsed < length;
    }

    private static SkillUseResult checkCommon(Player player, @Nullable Skill skill, int skillLevel) {
        if (skill == null) return SkillUseResult.UNKNOWN_SKILL;
        // Passive skills are rejected before the level check, so they report CONDITION_NOT_MET,
        // not NOT_LEARNED.
        if (skill instanceof PassiveSkill) return SkillUseResult.CONDITION_NOT_MET;
        // Level zero or below means the skill is not learned.
        if (skillLevel <= 0) return SkillUseResult.NOT_LEARNED;

        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        PlayerClass cls = classComponent != null ? classComponent.getCurrentClass() : null;
        // A player with no class component or no current class is not class-restricted.
        if (cls != null && !skill.isAvailableForClass(cls)) return SkillUseResult.WRONG_CLASS;

        if (LivingEntityUtil.isPlayerSitting(player)) return SkillUseResult.SITTING;
        if (skill.isActivationBlocked(player, skillLevel)) return SkillUseResult.CONDITION_NOT_MET;
        return SkillUseResult.USABLE;
    }

    private static boolean hasResourceFor(Player player, Skill skill, int skillLevel, float costMultiplier) {
        // Creative mode skips the cost before any component lookup.
        if (ignoresCost(player)) return true;
        float cost = skill.getResourceCost(skillLevel) * costMultiplier;
        // A zero or negative cost is always affordable, even for a player without a class
        // component.
        if (cost <= 0f) return true;
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
        // Without a class component, any positive cost fails.
        return classComponent != null && classComponent.getCurrentResource() >= cost;
    }

    private static boolean ignoresCost(Player player) {
        return player.isCreative();
    }
}
