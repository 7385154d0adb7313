/*
 * Holds the fixed data of one running skill cast, assembled through the nested Builder, which
 * starts from defaults and hands itself to the private constructor. The constructor requires a
 * context and a plan, copies the cleanup list, and takes the recast policy from the plan rather
 * than from a setter. Only two markers change later: close gates releasing the pooled context, and
 * markEndNotified gates the end callback. withChainedOut rebuilds the same cast with the chained
 * flag set, sharing the context and the flag set.
 */
package com.fenrolor.leklai.feature.skill.runtime;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.PlayerStatus;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastContextPool;
import com.fenrolor.leklai.feature.skill.plan.AnimationInstructionSpec;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.ProtectionWindows;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Snapshot of an in-progress skill cast, stored per player in {@link ActiveCastStore}.
 * <p>
 * Cast data is fixed at build time; only the closed and end-notified markers change afterwards.
 * Timeline-derived values are read from {@link #timings()} rather than copied.
 */
public final class ActiveCast implements AutoCloseable {

    /**
     * Default plan for builders that never call plan(); built once and shared by every such cast.
     */
    private static final CastPlan EMPTY_PLAN = CastPlan.instant().build();

    private final Identifier skillId;
    private final long startTick;
    private final int durationTicks;
    private final @Nullable CastTimeline timings;
    private final int cooldownTicks;
    private final boolean chainedOut;
    private final boolean isHolding;
    private final int skillLevel;
    private final SkillCastContext context;
    private final CastPlan plan;
    private final ProtectionWindows protectionPolicy;
    /**
     * Kept as the builder's own EnumSet instance and returned as-is by appliedCCFlags(), so
     * changes made through the accessor are seen by every holder of that set, including a cast
     * produced by withChainedOut.
     */
    private final EnumSet<PlayerStatus> appliedCCFlags;
    /**
     * Fixed in the constructor by List.copyOf, which throws NullPointerException for a null list
     * or a null action.
     */
    private final List<BiConsumer<LivingEntity, Integer>> cleanupActions;
    private final boolean recoveryRecast;
    private final float damageMultiplier;
    /**
     * Has no builder setter; always derived from the plan at construction, and may be null when
     * the plan has none.
     */
    private final CastPlan.@Nullable RecastPolicy recastPolicy;

    /**
     * closed and endNotified are the only non-final fields and both start false, including on a
     * cast rebuilt by withChainedOut.
     */
    private boolean closed;
    private boolean endNotified;

    private ActiveCast(Builder builder) {
        this.skillId = builder.skillId;
        this.startTick = builder.startTick;
        this.durationTicks = builder.durationTicks;
        this.timings = builder.timings;
        this.cooldownTicks = builder.cooldownTicks;
        this.chainedOut = builder.chainedOut;
        this.isHolding = builder.isHolding;
        this.skillLevel = builder.skillLevel;
        // Throws NullPointerException with message "context" on a null context; plan can only be
        // null here if plan(null) was called, since the builder defaults it to EMPTY_PLAN.
        this.context = Objects.requireNonNull(builder.context, "context");
        this.plan = Objects.requireNonNull(builder.plan, "plan");
        this.protectionPolicy = builder.protectionPolicy;
        this.appliedCCFlags = builder.appliedCCFlags;
        this.cleanupActions = List.copyOf(builder.cleanupActions);
        this.recoveryRecast = builder.recoveryRecast;
        this.damageMultiplier = builder.damageMultiplier;
        // Reads builder.plan, which is the same non-null value just stored in this.plan.
        this.recastPolicy = builder.plan.recastPolicy();
    }

    public static Builder builder(Identifier skillId, long startTick, SkillCastContext context) {
        return new Builder(skillId, startTick, context);
    }

    /**
     * Returns the underlying {@link SkillCastContext} to {@link SkillCastContextPool} when it has a
     * level. Idempotent.
     */
    @Override
    public void close() {
        // Second and later calls return here, so one ActiveCast releases its context to the pool
        // at most once.
        if (closed) return;
        closed = true;
        // A context whose level is null is left out of the pool.
        if (context.level() != null) SkillCastContextPool.release(context);
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Marks this cast's end hook as fired. Returns {@code true} only on the first call, so the
     * end callback runs at most once.
     */
    public boolean markEndNotified() {
        // First call flips the marker and returns true; every later call returns false. Example:
        // end hook checks twice, firing on true then skipping on false.
        if (this.endNotified) return false;
        this.endNotified = true;
        return true;
    }

    /**
     * Copies every builder-settable field and forces chainedOut to true; recastPolicy is
     * re-derived from the same plan, and the context and flag set are the same instances as in
     * this cast.
     */
    public ActiveCast withChainedOut() {
        return builder(this.skillId, this.startTick, this.context)
                .duration(this.durationTicks)
                .timings(this.timings)
                .cooldown(this.cooldownTicks)
                .chainedOut(true)
                .holding(this.isHolding)
                .skillLevel(this.skillLevel)
                .plan(this.plan)
                .protection(this.protectionPolicy)
                .appliedFlags(this.appliedCCFlags)
                .cleanupActions(this.cleanupActions)
                .recoveryRecast(this.recoveryRecast)
                .damageMultiplier(this.damageMultiplier)
                .build();
    }

    public Identifier skillId() { return this.skillId; }
    public long startTick() { return this.startTick; }
    public int durationTicks() { return this.durationTicks; }
    public @Nullable CastTimeline timings() { return this.timings; }
    public int cooldownTicks() { return this.cooldownTicks; }
    public boolean chainedOut() { return this.chainedOut; }
    public boolean isHolding() { return this.isHolding; }
    public int skillLevel() { return this.skillLevel; }
    public SkillCastContext context() { return this.context; }
    public CastPlan plan() { return this.plan; }
    public ProtectionWindows protectionPolicy() { return this.protectionPolicy; }
    /**
     * Returns the live mutable set, not a copy.
     */
    public EnumSet<PlayerStatus> appliedCCFlags() { return this.appliedCCFlags; }
    public List<BiConsumer<LivingEntity, Integer>> cleanupActions() { return this.cleanupActions; }
    /** The plan's animation instructions; see {@link CastPlan#instructions()}. */
    public AnimationInstructionSpec instructions() { return this.plan.instructions(); }
    public boolean recoveryRecast() { return this.recoveryRecast; }
    public float damageMultiplier() { return this.damageMultiplier; }
    /**
     * Same value the plan returned at construction time.
     */
    public CastPlan.@Nullable RecastPolicy recastPolicy() { return this.recastPolicy; }

    public static final class Builder {
        private final Identifier skillId;
        private final long startTick;
        private final SkillCastContext context;
        /**
         * Defaults: zero duration and cooldown, level 0, no timeline, no protection, no flags, no
         * cleanup actions, damage multiplier 1.0.
         */
        private int durationTicks = 0;
        private @Nullable CastTimeline timings = null;
        private int cooldownTicks = 0;
        private boolean chainedOut = false;
        private boolean isHolding = false;
        private int skillLevel = 0;
        private CastPlan plan = EMPTY_PLAN;
        private ProtectionWindows protectionPolicy = ProtectionWindows.NONE;
        private EnumSet<PlayerStatus> appliedCCFlags = EnumSet.noneOf(PlayerStatus.class);
        private List<BiConsumer<LivingEntity, Integer>> cleanupActions = List.of();
        private boolean recoveryRecast = false;
        private float damageMultiplier = 1.0f;

        private Builder(Identifier skillId, long startTick, SkillCastContext context) {
            this.skillId = skillId;
            this.startTick = startTick;
            this.context = context;
        }

        public Builder duration(int ticks) { this.durationTicks = ticks; return this; }
        public Builder timings(@Nullable CastTimeline timings) { this.timings = timings; return this; }
        public Builder cooldown(int ticks) { this.cooldownTicks = ticks; return this; }
        public Builder chainedOut(boolean chained) { this.chainedOut = chained; return this; }
        public Builder holding(boolean holding) { this.isHolding = holding; return this; }
        public Builder skillLevel(int level) { this.skillLevel = level; return this; }
        public Builder plan(CastPlan plan) { this.plan = plan; return this; }
        public Builder protection(ProtectionWindows policy) { this.protectionPolicy = policy; return this; }
        /**
         * Stored by reference; later edits to the passed set show up in the built cast.
         */
        public Builder appliedFlags(EnumSet<PlayerStatus> flags) { this.appliedCCFlags = flags; return this; }
        /**
         * Stored as given here; the constructor makes the immutable copy.
         */
        public Builder cleanupActions(List<BiConsumer<LivingEntity, Integer>> actions) { this.cleanupActions = actions; return this; }
        public Builder recoveryRecast(boolean recovery) { this.recoveryRecast = recovery; return this; }
        public Builder damageMultiplier(float multiplier) { this.damageMultiplier = multiplier; return this; }

        /**
         * Each call makes a new ActiveCast from the builder's current values, so one builder can
         * produce several casts.
         */
        public ActiveCast build() {
            return new ActiveCast(this);
        }
    }
}
