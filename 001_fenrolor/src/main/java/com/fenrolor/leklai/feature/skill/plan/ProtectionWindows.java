/*
 * Lists which crowd-control resistance flags a cast grants in which skill phases. Each window ties
 * one PlayerStatus flag to an inclusive range of SkillPhase values, compared by enum ordinal.
 * getFlagsAt unions the flags of every window that covers the given phase. The builder offers
 * per-phase and range methods for iframe, super armor and forward guard, and freezes its list on
 * build.
 */
package com.fenrolor.leklai.feature.skill.plan;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;

public record ProtectionWindows(List<ProtectionWindow> windows) {

    public static final ProtectionWindows NONE = new ProtectionWindows(List.of());

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a new mutable EnumSet on each call. A flag granted by several overlapping windows
     * appears once, and no windows yield an empty set.
     */
    public EnumSet<PlayerCCResistanceComponent.PlayerStatus> getFlagsAt(SkillPhase phase) {
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> active = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);
        for (ProtectionWindow w : windows) {
            if (w.isActiveAt(phase)) active.add(w.flag());
        }
        return active;
    }

    public boolean isEmpty() {
        return windows.isEmpty();
    }

    public record ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus flag, SkillPhase startPhase, @Nullable SkillPhase endPhase) {
        public ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus flag, SkillPhase phase) {
            this(flag, phase, null);
        }

        /**
         * A single-phase window has a null end and covers only its start phase. Ranges follow
         * SkillPhase declaration order, so a window whose start is declared after its end never
         * matches.
         */
        public boolean isActiveAt(SkillPhase current) {
            SkillPhase end = endPhase != null ? endPhase : startPhase;
            return current.ordinal() >= startPhase.ordinal() && current.ordinal() <= end.ordinal();
        }
    }

    public static class Builder {
        private final List<ProtectionWindow> windows = new ArrayList<>();

        /**
         * Adds one single-phase window per argument, so iframe(WINDUP, RECOVERY) covers those two
         * phases but not any phase declared between them. Calling it with no arguments adds
         * nothing.
         */
        public Builder iframe(SkillPhase... phases) {
            for (SkillPhase p : phases) windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.IFRAME, p));
            return this;
        }

        public Builder superArmor(SkillPhase... phases) {
            for (SkillPhase p : phases) windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.SUPER_ARMOR, p));
            return this;
        }

        public Builder forwardGuard(SkillPhase... phases) {
            for (SkillPhase p : phases) windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.FORWARD_GUARD, p));
            return this;
        }

        /**
         * Covers from, to, and every phase declared between them.
         */
        public Builder iframeRange(SkillPhase from, SkillPhase to) {
            windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.IFRAME, from, to));
            return this;
        }

        public Builder superArmorRange(SkillPhase from, SkillPhase to) {
            windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.SUPER_ARMOR, from, to));
            return this;
        }

        public Builder forwardGuardRange(SkillPhase from, SkillPhase to) {
            windows.add(new ProtectionWindow(PlayerCCResistanceComponent.PlayerStatus.FORWARD_GUARD, from, to));
            return this;
        }

        /**
         * The list is copied, so further builder calls do not change windows already built.
         */
        public ProtectionWindows build() {
            return new ProtectionWindows(List.copyOf(windows));
        }
    }
}
