package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.server.level.ServerPlayer;

/**
 * Helpers for the temporary stat modifiers (keyed by their source) of a player's stats.
 */
public final class StatModifierHelper {
    private StatModifierHelper() {}

    /**
     * Removes the temporary modifiers of {@code source} from every stat of the player, refreshes the
     * effects of the stats that changed and syncs the stats.
     */
    public static void removeAllModifiersFromSource(ServerPlayer player, String source) {
        LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.getNullable(player);
        if (stats == null) return;

        boolean changed = false;
        for (StatTypes type : StatTypes.values()) {
            if (stats.getStat(type).removeTemporaryModifier(source)) {
                // Only the stats that actually lost a modifier are refreshed.
                stats.refreshStatEffect(type);
                changed = true;
            }
        }
        // A single sync after the loop rather than one per stat, and none when nothing was
        // removed.
        if (changed) stats.sync();
    }
}
