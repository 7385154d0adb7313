/*
 * Describes one skill cast as immutable data: its phase timeline, hook lists for start, scheduled
 * ticks and cleanup, instruction-triggered actions, animation, protection windows, and recast and
 * chain policies. Plans are assembled through two builders that share BaseBuilder. animationDriven
 * reads the timeline and skip ticks from AnimTimingData for an animation id, while manual and
 * instant take a timeline given in code. build() freezes the collected instructions into an
 * AnimationInstructionSpec. The record constructor then copies the lists and replaces null parts
 * with their defaults.
 */
package com.fenrolor.leklai.feature.skill.plan;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.feature.skill.HitColor;
import com.fenrolor.leklai.feature.skill.context.CastActionContext;
import com.fenrolor.leklai.feature.skill.hitbox.HitboxShape;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public record CastPlan(
        CastTimeline timeline,
        int chainSkip,
        List<BiConsumer<LivingEntity, Integer>> startActions,
        List<ScheduledSkillAction> actions,
        List<BiConsumer<LivingEntity, Integer>> cleanupActions,
        AnimationInstructionSpec instructions,
        AnimationSpec animation,
        ProtectionWindows protection,
        @Nullable RecastPolicy recastPolicy,
        ChainPolicy chainPolicy
) {
    /**
     * The lists become immutable copies, so later builder calls cannot reach a built plan;
     * List.copyOf throws on a null list or a null element. A null instructions, animation,
     * protection or chainPolicy falls back to its none or default value. recastPolicy alone may
     * stay null. A negative chainSkip is clamped to 0, and a null timeline throws.
     */
    public CastPlan {
        Objects.requireNonNull(timeline, "timeline");
        startActions = List.copyOf(startActions);
        actions = List.copyOf(actions);
        cleanupActions = List.copyOf(cleanupActions);
        instructions = instructions == null ? AnimationInstructionSpec.none() : instructions;
        animation = animation == null ? AnimationSpec.none() : animation;
        protection = protection == null ? ProtectionWindows.NONE : protection;
        chainPolicy = chainPolicy == null ? ChainPolicy.DEFAULT : chainPolicy;
        chainSkip = Math.max(0, chainSkip);
    }

    public static AnimationDriven animationDriven(Identifier animId) {
        return new AnimationDriven(resolveAnimation(animId));
    }

    public static Manual manual(CastTimeline timeline) {
        return new Manual(timeline);
    }

    /**
     * All four boundaries are 0, so the cast has no windup, active or recovery ticks.
     */
    public static Manual instant() {
        return new Manual(CastTimeline.instant(0));
    }

    /**
     * When no timing entry exists for the id, this logs a warning and keeps the animation, but
     * with a zero-length instant timeline and a chain skip of 0.
     */
    private static AnimationInit resolveAnimation(Identifier animId) {
        AnimTimingData.Entry data = AnimTimingData.get(animId);
        if (data == null) {
            Leklai.LOGGER.warn("Missing cast phase timing for animation-driven skill '{}'. "
                    + "Expected a skill_animation_timing_sets entry. Falling back to instant cast timeline.", animId);
            return new AnimationInit(CastTimeline.instant(0), 0, AnimationSpec.of(animId));
        }

        // A negative activeEnd selects an instant timeline of totalEnd ticks: activeEnd -1 with
        // totalEnd 20 gives (0,20,20,20). Otherwise windupEnd is clamped to at least 0 and
        // recovery starts where active ends, so 5, 12, 30 gives (5,12,12,30).
        CastTimeline timeline = data.activeEnd() < 0
                ? CastTimeline.instant(data.totalEnd())
                : CastTimeline.fromEndTicks(Math.max(0, data.windupEnd()), data.activeEnd(), data.totalEnd());

        return new AnimationInit(timeline, data.skipWindupTicks(), AnimationSpec.of(animId));
    }

    /**
     * Starts from the timeline, chain skip and animation resolved from timing data. There is no
     * setter to change the animation id, though fadeIn can still change its fade-in ticks.
     */
    public static final class AnimationDriven extends BaseBuilder<AnimationDriven> {
        private AnimationDriven(AnimationInit init) {
            super(init.timeline(), init.chainSkip());
            this.animation = init.animation();
        }
    }

    /**
     * Starts with a chain skip of 0 and no animation until animation() is called.
     */
    public static final class Manual extends BaseBuilder<Manual> {
        private Manual(CastTimeline timeline) {
            super(timeline, 0);
        }

        public Manual animation(@NonNull AnimationSpec anim) {
            this.animation = Objects.requireNonNull(anim, "animation");
            return this;
        }
    }

    /**
     * The self type lets chained setters return the concrete builder. Fields are package-private
     * so subclasses set them directly. Setters store values as given; nulls and negative chain
     * skips are handled later by the CastPlan constructor.
     */
    abstract static class BaseBuilder<Self extends BaseBuilder<Self>> {
        CastTimeline timeline;
        int chainSkip;
        AnimationSpec animation = AnimationSpec.none();
        ProtectionWindows protection = ProtectionWindows.NONE;
        @Nullable RecastPolicy recastPolicy = null;
        ChainPolicy chainPolicy = ChainPolicy.DEFAULT;
        List<BiConsumer<LivingEntity, Integer>> startActions = List.of();
        List<ScheduledSkillAction> actions = List.of();
        List<BiConsumer<LivingEntity, Integer>> cleanupActions = List.of();
        /**
         * Duplicates and empty keys are rejected when each instruction is added, not at build().
         */
        Map<String, SkillAction> instructionActions = new LinkedHashMap<>();

        BaseBuilder(CastTimeline timeline, int chainSkip) {
            this.timeline = timeline;
            this.chainSkip = chainSkip;
        }

        @SuppressWarnings("unchecked")
        final Self self() { return (Self) this; }

        public Self chainSkip(int ticks) { this.chainSkip = ticks; return self(); }
        public Self protection(ProtectionWindows w) { this.protection = w; return self(); }
        public Self chainPolicy(ChainPolicy p) { this.chainPolicy = p; return self(); }
        public Self enableRecast() { this.recastPolicy = RecastPolicy.DEFAULT; return self(); }
        public Self enableRecast(float dmg, float costMultiplier) { this.recastPolicy = RecastPolicy.of(dmg, costMultiplier); return self(); }
        /**
         * Keeps the current id and speed, so on Manual call it after animation(); calling
         * animation() afterwards replaces this fade value.
         */
        public Self fadeIn(int ticks) { this.animation = new AnimationSpec(animation.id(), animation.speed(), ticks); return self(); }
        /**
         * Each call replaces the previous start actions rather than appending to them. List.of
         * rejects null elements. cleanupAction and actions also replace rather than append.
         */
        @SafeVarargs public final Self startAction(BiConsumer<LivingEntity, Integer>... action) { this.startActions = List.of(action); return self(); }
        public Self actions(List<ScheduledSkillAction> actions) { this.actions = actions; return self(); }
        @SafeVarargs public final Self cleanupAction(BiConsumer<LivingEntity, Integer>... action) { this.cleanupActions = List.of(action); return self(); }

        /**
         * Uses the same normalization and checks as AnimationInstructionSpec, so an empty or
         * repeated instruction fails at this call rather than at build().
         */
        public Self instructionAction(String instruction, SkillAction action) {
            String norm = AnimationInstructionSpec.normalize(instruction);
            if (norm.isEmpty()) throw new IllegalArgumentException("instruction cannot be empty");
            if (instructionActions.put(norm, Objects.requireNonNull(action, "action")) != null) {
                throw new IllegalArgumentException("duplicate instruction: " + norm);
            }
            return self();
        }

        /**
         * Shorthand for the AABB shape: reach and radius are passed to HitboxShape.aabb as reach
         * and half size.
         */
        public Self hitbox(String instruction, float reach, float radius, HitColor color,
                           BiConsumer<CastActionContext, LivingEntity> onHit) {
            return hitbox(instruction, HitboxShape.aabb(reach, radius), color, onHit);
        }

        public Self hitbox(String instruction, float reach, float radius, HitColor color,
                           SkillAction onFire, BiConsumer<CastActionContext, LivingEntity> onHit) {
            return hitbox(instruction, HitboxShape.aabb(reach, radius), color, onFire, onHit);
        }

        /**
         * The registered action runs the shape query inside ctx.ifServer, which supplies the
         * caster and level, then calls onHit once for each target, in the order the level query
         * returned them.
         */
        public Self hitbox(String instruction, HitboxShape shape, HitColor color,
                           BiConsumer<CastActionContext, LivingEntity> onHit) {
            return instructionAction(instruction, ctx -> ctx.ifServer((caster, level) ->
                    shape.findTargets(caster, level, color).forEach(target -> onHit.accept(ctx, target))));
        }

        /**
         * onFire runs first and outside ifServer, so it runs every time the instruction fires. The
         * hit query then runs as in the overload above.
         */
        public Self hitbox(String instruction, HitboxShape shape, HitColor color,
                           SkillAction onFire, BiConsumer<CastActionContext, LivingEntity> onHit) {
            return instructionAction(instruction, ctx -> {
                onFire.execute(ctx);
                ctx.ifServer((caster, level) ->
                        shape.findTargets(caster, level, color).forEach(target -> onHit.accept(ctx, target)));
            });
        }

        /**
         * An empty instruction map becomes the none() spec. Otherwise the spec constructor copies
         * the map, so adding instructions to this builder later does not change plans already
         * built.
         */
        public CastPlan build() {
            AnimationInstructionSpec instructions = instructionActions.isEmpty()
                    ? AnimationInstructionSpec.none()
                    : new AnimationInstructionSpec(instructionActions);
            return new CastPlan(timeline, chainSkip, startActions, actions, cleanupActions,
                    instructions, animation, protection, recastPolicy, chainPolicy);
        }
    }

    private record AnimationInit(CastTimeline timeline, int chainSkip, AnimationSpec animation) {}

    /**
     * DEFAULT is not interruptible and is chainable.
     */
    public record ChainPolicy(boolean interruptible, boolean chainable) {
        public static final ChainPolicy DEFAULT = new ChainPolicy(false, true);
    }

    /**
     * Negative multipliers are clamped to 0. DEFAULT sets both to 1.0.
     */
    public record RecastPolicy(float damageMultiplier, float resourceCostMultiplier) {
        public static final RecastPolicy DEFAULT = new RecastPolicy(1.0f, 1.0f);

        public RecastPolicy {
            damageMultiplier = Math.max(0.0f, damageMultiplier);
            resourceCostMultiplier = Math.max(0.0f, resourceCostMultiplier);
        }

        public static RecastPolicy of(float damageMultiplier, float resourceCostMultiplier) {
            return new RecastPolicy(damageMultiplier, resourceCostMultiplier);
        }
    }
}
