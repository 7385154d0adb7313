/*
 * Turns a player's skill status flags (i-frame, super armor, forward guard) on and off through the
 * player's crowd-control component. Each setter writes a flag only when it differs from the wanted
 * value, and does nothing for a player with no component attached. clearAll turns the three flags
 * off through those same setters.
 */
package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.server.level.ServerPlayer;

/**
 * Skill helpers shared by the skill runtime and events.
 */
public final class SkillUtil {
    private SkillUtil() {
    }

    /**
     * The skill status flags (i-frame, super armor, forward guard) kept by the player's
     * {@link PlayerCCResistanceComponent}.
     */
    public static final class Status {
        private Status() {
        }

        public static void setIFrame(ServerPlayer player, boolean active) {
            // getNullable gives null when the player has no such component, and then the call is a
            // no-op.
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
            // Comparing first means the component's setter is called only when the flag actually
            // changes.
            if (cc != null && cc.hasIFrame() != active) cc.setIFrame(active);
        }

        public static void setSuperArmor(ServerPlayer player, boolean active) {
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
            if (cc != null && cc.hasSuperArmor() != active) cc.setSuperArmor(active);
        }

        public static void setForwardGuard(ServerPlayer player, boolean active) {
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
            if (cc != null && cc.isForwardGuard() != active) cc.setForwardGuard(active);
        }

        /** Clears every status flag. */
        public static void clearAll(ServerPlayer player) {
            // Going through the setters means clearAll only writes flags that are currently on.
            setIFrame(player, false);
            setSuperArmor(player, false);
            setForwardGuard(player, false);
        }
    }
}
