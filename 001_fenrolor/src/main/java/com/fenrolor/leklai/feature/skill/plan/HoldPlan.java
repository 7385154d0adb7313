/*
 * Describes a hold-to-charge skill: ticks to full charge, the longest hold, the minimum charge
 * needed, the hold animation, protection windows and whether the hold can be cancelled. The
 * builder starts with a minimum charge of 1.0, no animation, no protection and cancellable set to
 * true. ReleaseResult is the outcome of letting go: a Cancel, or a Release that carries the
 * CastPlan to run.
 */
package com.fenrolor.leklai.feature.skill.plan;

import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record HoldPlan(
        int chargeTicks,
        int maxHoldTicks,
        float minChargePercent,
        AnimationSpec holdAnimation,
        ProtectionWindows protection,
        boolean cancellable
) {

    public static Builder builder(int chargeTicks, int maxHoldTicks) {
        return new Builder(chargeTicks, maxHoldTicks);
    }

    /**
     * Because the interface is sealed, a switch over results needs only the Cancel and Release
     * cases; both carry the charge percent reached.
     */
    public sealed interface ReleaseResult permits ReleaseResult.Release, ReleaseResult.Cancel {
        record Cancel(float chargePercent) implements ReleaseResult {}
        record Release(float chargePercent, CastPlan releasePlan) implements ReleaseResult {}
    }

    public static final class Builder {
        private final int chargeTicks;
        private final int maxHoldTicks;
        private float minChargePercent = 1.0f;
        private AnimationSpec holdAnimation = AnimationSpec.none();
        private ProtectionWindows protection = ProtectionWindows.NONE;
        private boolean cancellable = true;

        private Builder(int chargeTicks, int maxHoldTicks) {
            this.chargeTicks = chargeTicks;
            this.maxHoldTicks = maxHoldTicks;
        }

        public Builder minChargePercent(float minChargePercent) {
            this.minChargePercent = minChargePercent;
            return this;
        }

        public Builder holdAnimation(@NonNull AnimationSpec animation) {
            this.holdAnimation = Objects.requireNonNull(animation, "holdAnimation");
            return this;
        }

        /**
         * Stored as given, without the null check that holdAnimation applies.
         */
        public Builder protection(ProtectionWindows protection) {
            this.protection = protection;
            return this;
        }

        public Builder cancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        /**
         * Passes the values through unchecked; ticks and charge percent are not range-checked.
         */
        public HoldPlan build() {
            return new HoldPlan(chargeTicks, maxHoldTicks, minChargePercent, holdAnimation, protection, cancellable);
        }
    }
}
