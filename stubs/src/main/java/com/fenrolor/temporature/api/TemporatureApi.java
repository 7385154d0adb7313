// Stand-in for Temporature's TemporatureApi (com.fenrolor.temporature.api.TemporatureApi): finds a player's temperature component.
package com.fenrolor.temporature.api;

import com.fenrolor.temporature.common.PlayerTemperatureComponent;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class TemporatureApi {
    private static final Map<Player, PlayerTemperatureComponent> COMPONENTS = new WeakHashMap<>();

    private TemporatureApi() {
    }

    /** The player's temperature component, made on first use and kept for that player. */
    public static synchronized PlayerTemperatureComponent getComponent(Player player) {
        return COMPONENTS.computeIfAbsent(player, p -> new PlayerTemperatureComponent());
    }
}
