package com.fenrolor.leklai.system.skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Execution context passed to skills when performing actions.
 *
 * <p>This context provides access to the caster, current skill level,
 * and skill-specific data that needs to be passed between execution stages.
 * It uses a flexible data storage system to avoid hard-coding field requirements.
 */
public final class SkillCastContext {
    private final UUID casterId;
    private final int skillLevel;
    private final ServerLevel level;
    private final boolean recoveryRecast;
    private final float damageMultiplier;
    private final SkillCastInput castInput;

    /**
     * Entries are keyed by the key's name string, so put, putEntityId and get with equal names
     * share one slot and overwrite each other. The map is not synchronized.
     */
    private final Map<String, Object> data = new HashMap<>();

    public SkillCastContext(UUID casterId, int skillLevel, ServerLevel level) {
        this(casterId, skillLevel, level, false, 1.0f, SkillCastInput.NONE);
    }

    public SkillCastContext(UUID casterId, int skillLevel, ServerLevel level, boolean recoveryRecast, float damageMultiplier) {
        this(casterId, skillLevel, level, recoveryRecast, damageMultiplier, SkillCastInput.NONE);
    }

    public SkillCastContext(UUID casterId, int skillLevel, ServerLevel level,
                            boolean recoveryRecast, float damageMultiplier, @Nullable SkillCastInput castInput) {
        this.casterId = casterId;
        this.skillLevel = skillLevel;
        this.level = level;
        this.recoveryRecast = recoveryRecast;
        // Negative multipliers are raised to 0, so -0.5 becomes 0 and 2.5 stays 2.5.
        this.damageMultiplier = Math.max(0f, damageMultiplier);
        // A null input becomes NONE, so castInput() never returns null.
        this.castInput = castInput != null ? castInput : SkillCastInput.NONE;
    }

    /**
     * Gets the caster's UUID.
     */
    public UUID casterId() {
        return casterId;
    }

    /**
     * Gets the current skill level.
     */
    public int skillLevel() {
        return skillLevel;
    }

    /**
     * Gets the server level where the skill is being cast.
     */
    public ServerLevel level() {
        return level;
    }

    public boolean isRecoveryRecast() {
        return recoveryRecast;
    }

    public float damageMultiplier() {
        return damageMultiplier;
    }

    public SkillCastInput castInput() {
        return castInput;
    }

    /**
     * Gets the caster's player entity from the server.
     * Returns null if the player is not online.
     */
    @Nullable
    public ServerPlayer caster() {
        // The player is looked up by UUID on every call and is not cached in the context.
        return level.getServer().getPlayerList().getPlayer(casterId);
    }

    /**
     * Checks if the caster is still online and alive.
     */
    public boolean isCasterAlive() {
        ServerPlayer player = caster();
        return player != null && player.isAlive();
    }

    /**
     * Stores a value in the context data storage.
     *
     * @param key the context key
     * @param value the value to store
     * @param <T> the type of the value
     */
    public <T> void put(ContextKey key, T value) {
        data.put(key.name(), value);
    }

    /**
     * Retrieves a value from the context data storage.
     *
     * @param key the context key
     * @return the stored value, or null if not found
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(ContextKey key) {
        // The cast is unchecked. Asking for the wrong T fails with a ClassCastException where the
        // caller uses the value, not here.
        return (T) data.get(key.name());
    }

    /**
     * Stores an entity by its ID.
     *
     * @param key the context key
     * @param entity the entity to store
     */
    public void putEntityId(ContextKey key, Entity entity) {
        // Stores only the numeric entity id, so getEntity re-resolves the entity in this context's
        // level each time.
        data.put(key.name(), entity.getId());
    }

    /**
     * Retrieves an entity from the level by stored ID.
     *
     * @param key the context key
     * @param type the expected entity type
     * @return the entity, or null if not found or not the right type
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <GenericEntity extends Entity> GenericEntity getEntity(ContextKey key, Class<GenericEntity> type) {
        Object raw = data.get(key.name());
        // Any Integer stored with put also matches here. Returns null when the key holds something
        // else, when the entity is no longer in this level, or when it is not of the requested
        // type.
        if (raw instanceof Integer id) {
            Entity entity = level.getEntity(id);
            if (!type.isInstance(entity)) {
                return null;
            }
            return (GenericEntity) entity;
        }
        return null;
    }

    /**
     * Named key for storing data in the context.
     */
    public record ContextKey(String name) {
        /**
         * Keys compare by name, so two separately created keys with the same name address the same
         * data.
         */
        public static ContextKey of(String name) {
            return new ContextKey(name);
        }
    }
}
