package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Declarative protection timeline for a skill.
 * Defines WHEN during execution specific protections (i-frames, super armor,
 * forward guard) are active, per flag and per phase.
 */
public record SkillProtectionPolicy(
        List<ProtectionWindow> windows
) {

    /**
     * Shared empty policy. getFlagsAt returns an empty set for every phase.
     */
    public static final SkillProtectionPolicy NONE = new SkillProtectionPolicy(List.of());

    /**
     * A single protection window that becomes active at a specific skill phase.
     * If endPhase is null, the protection is active only during startPhase (single-phase window).
     */
    public record ProtectionWindow(
            PlayerCCResistanceComponent.PlayerStatus flag,
            SkillPhase startPhase,
            @Nullable SkillPhase endPhase
    ) {
        /** Convenience: single-phase window. */
        public ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus flag, SkillPhase phase) {
            this(flag, phase, null);
        }

        /** Returns true if this window should be active at the given phase. */
        public boolean isActiveAt(SkillPhase current) {
            // A null endPhase collapses the window to startPhase alone.
            SkillPhase end = endPhase != null ? endPhase : startPhase;
            // This compares ordinals, so it depends on SkillPhase declaration order. A
            // WINDUP-to-ACTIVE range also covers CHARGING. If endPhase comes before startPhase,
            // the window is never active.
            return current.ordinal() >= startPhase.ordinal() && current.ordinal() <= end.ordinal();
        }

        @Nullable
        public SkillPhase endPhase() {
            return endPhase;
        }
    }

    /**
     * Returns the set of protection flags that should be active at the given phase.
     */
    public EnumSet<PlayerCCResistanceComponent.PlayerStatus> getFlagsAt(SkillPhase phase) {
        // A new set is built on every call, so callers may modify it. Overlapping windows with the
        // same flag appear only once.
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> active = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);
        for (ProtectionWindow w : windows) {
            if (w.isActiveAt(phase)) {
                active.add(w.flag());
            }
        }
        return active;
    }

    /** Returns true if this policy has no protection windows. */
    public boolean isEmpty() { return windows.isEmpty(); }

    // ── Builder ──

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final List<ProtectionWindow> windows = new ArrayList<>();

        /** Iframes active during specified phases (single-phase window). */
        public Builder iframe(SkillPhase... phases) {
            // Each phase gets its own window. iframe(WINDUP, RECOVERY) leaves ACTIVE uncovered,
            // unlike iframeRange. Passing no phases adds nothing.
            for (SkillPhase p : phases) {
                windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.IFRAME, p));
            }
            return this;
        }

        /** Super armor active during specified phases (single-phase window). */
        public Builder superArmor(SkillPhase... phases) {
            for (SkillPhase p : phases) {
                windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.SUPER_ARMOR, p));
            }
            return this;
        }

        /** Forward guard active during specified phases (single-phase window). */
        public Builder forwardGuard(SkillPhase... phases) {
            for (SkillPhase p : phases) {
                windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.FORWARD_GUARD, p));
            }
            return this;
        }

        /** Iframes active from startPhase through endPhase (inclusive). */
        public Builder iframeRange(SkillPhase from, SkillPhase to) {
            windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.IFRAME, from, to));
            return this;
        }

        /** Super armor active from startPhase through endPhase (inclusive). */
        public Builder superArmorRange(SkillPhase from, SkillPhase to) {
            windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.SUPER_ARMOR, from, to));
            return this;
        }

        /** Forward guard active from startPhase through endPhase (inclusive). */
        public Builder forwardGuardRange(SkillPhase from, SkillPhase to) {
            windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.FORWARD_GUARD, from, to));
            return this;
        }

        public SkillProtectionPolicy build() {
            // Copies the windows, so later builder calls do not change the built policy.
            return new SkillProtectionPolicy(List.copyOf(windows));
        }
    }

}
