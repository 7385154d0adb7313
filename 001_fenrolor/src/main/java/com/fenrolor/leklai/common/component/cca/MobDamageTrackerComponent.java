package com.fenrolor.leklai.common.component.cca;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v8.component.CardinalComponent;

/**
 * Damage dealt to a mob by each player (by UUID), to share the kill experience by contribution.
 * Server-side only (not synced).
 */
public final class MobDamageTrackerComponent implements CardinalComponent {
    private static final String TAG_DAMAGE = "DamageByPlayer";
    private static final String TAG_MAX_HEALTH = "TrackedMaxHealth";
    private static final Codec<Map<UUID, Float>> DAMAGE_CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.FLOAT);

    /**
     * Keeps the order in which players first dealt damage, which getAllDamage and saves follow.
     */
    private final Map<UUID, Float> damageByPlayer = new LinkedHashMap<>();
    private float maxHealth;

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }

    public void addDamage(Player player, float damage) {
        // Zero or negative damage is ignored, so a player who dealt none gets no entry.
        if (damage <= 0.0f) return;
        // Repeated hits by one player add up in a single entry.
        damageByPlayer.merge(player.getUUID(), damage, Float::sum);
    }

    public Map<UUID, Float> getAllDamage() {
        return Collections.unmodifiableMap(damageByPlayer);
    }

    /**
     * The player's share of the kill, from 0 to 1: their damage over the mob's max health (over the total
     * tracked damage when the max health is unknown).
     */
    public float getDamagePercentage(Player player) {
        float damage = damageByPlayer.getOrDefault(player.getUUID(), 0.0f);
        if (damage <= 0.0f) return 0.0f;
        // Max health 0 means unknown. Example: max health 20 and 5 damage gives 0.25. With no max
        // health and players at 6 and 2 damage, the first gets 0.75. Overkill is capped at 1.
        float total = maxHealth > 0.0f ? maxHealth : totalDamage();
        return total > 0.0f ? Math.min(1.0f, damage / total) : 0.0f;
    }

    private float totalDamage() {
        float total = 0.0f;
        for (float damage : damageByPlayer.values()) {
            total += damage;
        }
        return total;
    }

    public void clearDamage() {
        damageByPlayer.clear();
    }

    @Override
    public void writeData(ValueOutput output) {
        output.store(TAG_DAMAGE, DAMAGE_CODEC, new LinkedHashMap<>(damageByPlayer));
        output.putFloat(TAG_MAX_HEALTH, maxHealth);
    }

    @Override
    public void readData(ValueInput input) {
        // Cleared first, so a missing tag leaves no entries from before.
        damageByPlayer.clear();
        input.read(TAG_DAMAGE, DAMAGE_CODEC).ifPresent(damageByPlayer::putAll);
        // A missing tag reads as 0, so the share falls back to the total tracked damage.
        this.maxHealth = input.getFloatOr(TAG_MAX_HEALTH, 0.0f);
    }
}
