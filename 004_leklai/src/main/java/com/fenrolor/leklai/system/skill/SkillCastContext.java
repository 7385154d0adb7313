package com.fenrolor.leklai.system.skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Data container for information flowing through the skill lifecycle.
 *
 * <p>Use {@link #put} / {@link #get} with a {@link ContextKey} to share
 * arbitrary data between lifecycle hooks.</p>
 *
 * <p>To pass an entity across hooks use {@link #putEntityId} and retrieve it
 * with {@link #getEntity}, which stores the entity's integer ID rather
 * than a direct reference.</p>
 */
public final class SkillCastContext {
    /**
     * The caster is kept as a UUID and resolved on demand, so the context holds no player
     * reference between hooks.
     */
    private final UUID casterId;
    private final int skillLevel;
    private final class_3218 level;
    /**
     * put and putEntityId share this map keyed by ContextKey name, so using one name with both
     * overwrites the earlier value.
     */
    private final Map<String, Object> data = new HashMap<>();

    public SkillCastContext(UUID casterId, int skillLevel, class_3218 level) {
        this.casterId = casterId;
        this.skillLevel = skillLevel;
        this.level = level;
    }

    public UUID casterId() {
        return casterId;
    }

    public int skillLevel() {
        return skillLevel;
    }

    public class_3218 level() {
        return level;
    }

    @Nullable
    public class_3222 caster() {
        // Resolved on every call and may return null, so callers must check before use.
        return level.method_8503().method_3760().method_14602(casterId);
    }

    public boolean isCasterAlive() {
        class_3222 player = caster();
        // False when the caster can no longer be resolved, as well as when the caster is dead.
        return player != null && player.method_5805();
    }

    /**
     * Stores an arbitrary value under the given key.
     *
     * <p>Values are stored under the key's name, so two keys with the same
     * name refer to the same entry.</p>
     *
     * @param key   the {@link ContextKey} to store the value under
     * @param value the value to associate with the key
     * @param <T> the type of the value
     */
    public <T> void put(ContextKey key, T value) {
        // A null value is stored as an entry, and get cannot tell it apart from an absent key.
        data.put(key.name(), value);
    }

    /**
     * Retrieves a previously stored value by its {@link ContextKey}.
     *
     * <p>The stored value is cast unchecked to {@code T}.</p>
     *
     * @param <T> the expected type of the stored value
     * @return the stored value, or {@code null} if the key is absent
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(ContextKey key) {
        // The cast is unchecked, so a stored value of another type raises ClassCastException where
        // the caller uses it, not here.
        return (T) data.get(key.name());
    }

    /**
     * Stores the integer ID of an entity in the context instead of a
     * direct reference.
     *
     * <p>Retrieve the entity later — on the same or a future tick — using
     * {@link #getEntity}.</p>
     *
     * @param key    the {@link ContextKey} to store the ID under
     * @param entity the entity whose ID should be recorded
     */
    public void putEntityId(ContextKey key, class_1297 entity) {
        data.put(key.name(), entity.method_5628());
    }

    /**
     * Retrieves an entity previously stored via {@link #putEntityId}.
     *
     * @param <GenericEntity> the expected entity type
     * @param key   the {@link ContextKey} under which the ID was stored
     * @param type  the {@link Class} to test the resolved entity against
     * @return the entity if it is still in the level and is an instance of
     *         {@code type}; {@code null} otherwise
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <GenericEntity extends class_1297> GenericEntity getEntity(ContextKey key, Class<GenericEntity> type) {
        Object raw = data.get(key.name());
        // A value stored by put that is not an Integer yields null instead of an exception.
        if (raw instanceof Integer id) {
            class_1297 entity = level.method_8469(id);
            // isInstance is false for null, so an entity no longer found in the level also returns
            // null here.
            if (!type.isInstance(entity)) return null;
            return (GenericEntity) entity;
        }
        return null;
    }

    /**
     * A lightweight typed wrapper around a {@code String} name for use as an
     * opaque key in {@link SkillCastContext} maps.
     *
     * <p>Using a named record instead of a bare {@code String} gives keys a
     * recognizable identity at call sites and allows the compiler to catch
     * accidental passing of a raw string where a key is expected.</p>
     */
    public record ContextKey(String name) {
        /**
         * Records compare by name, so separately created keys with equal names address the same
         * entry.
         */
        public static ContextKey of(String name) {return new ContextKey(name);}
    }
}
