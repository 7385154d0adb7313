/*
 * Keeps the client's copy of skill cooldowns, which the server sends as a current tick and an end
 * tick. setCooldown turns the gap between them into an end tick on the client's own game clock, so
 * server and client clocks need not match. getRemainingSeconds reads that end tick against the
 * current client tick. An entry is dropped only when an update has an end at or before the server
 * tick, or when clear empties the map.
 */
package com.fenrolor.leklai.feature.skill.cooldown;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public final class ClientSkillCooldowns {

    /**
     * Returned for a cooldown that has run out on the client clock but is still stored, so it
     * reads as active until the server's expiry update arrives.
     */
    private static final float MIN_ACTIVE_SECONDS = 0.05f;
    private static final Map<Identifier, CooldownData> COOLDOWNS = new HashMap<>();

    private ClientSkillCooldowns() {}

    /**
     * Server tick 1000 and end 1100 give 100 ticks. At client tick 5000 the stored end is 5100. At
     * client tick 5050, getRemainingSeconds returns 50 / 20 = 2.5 seconds.
     */
    public static void setCooldown(Identifier skillId, long serverCurrentTick, long cooldownEndTick) {
        long remainingTicks = cooldownEndTick - serverCurrentTick;
        // The server sends an end at or before its current tick to clear a cooldown, so the entry
        // is removed instead of stored.
        if (remainingTicks <= 0) {
            COOLDOWNS.remove(skillId);
            return;
        }

        long clientTick = getClientGameTick();
        COOLDOWNS.put(skillId, new CooldownData(clientTick + remainingTicks));
    }

    public static float getRemainingSeconds(Identifier skillId) {
        CooldownData data = COOLDOWNS.get(skillId);
        if (data == null) return 0f;

        long remainingTicks = data.endClientTick() - getClientGameTick();
        if (remainingTicks <= 0) return MIN_ACTIVE_SECONDS;

        return remainingTicks / 20f;
    }

    /**
     * The list holds every stored key, including cooldowns that have run out but are still waiting
     * for the server's clear.
     */
    public static List<Identifier> getActiveCooldownSkills() {
        return COOLDOWNS.keySet().stream().toList();
    }

    public static void clear() {
        COOLDOWNS.clear();
    }

    private static long getClientGameTick() {
        Minecraft client = Minecraft.getInstance();
        // With no level loaded the tick is 0, so end ticks set then are measured from zero.
        return client.level != null ? client.level.getGameTime() : 0L;
    }

    private record CooldownData(long endClientTick) {}
}
