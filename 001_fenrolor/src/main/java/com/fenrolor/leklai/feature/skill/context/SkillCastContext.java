package com.fenrolor.leklai.feature.skill.context;

import com.fenrolor.leklai.feature.skill.damage.DamageSpec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Per-cast context created when a skill activates and passed to every phase hook.
 * Carries caster reference, skill level, type-safe scratch data, movement input, and the recast flag.
 *
 * <p>Can be pooled via {@link SkillCastContextPool}. {@link #reset} and {@link #clear} are
 * package-private and meant only for this class and {@link SkillCastContextPool}.</p>
 */
public final class SkillCastContext {
    /**
     * Entries are keyed by key name only. Two ContextKeys with the same name but different types
     * share one slot, and get returns null when the stored value does not match the requested
     * type.
     */
    private final Map<String, Object> data = new HashMap<>();

    private UUID casterId;
    private int skillLevel;
    @Nullable
    private ServerLevel level;
    private boolean recoveryRecast;
    private float damageMultiplier;
    private SkillCastInput castInput;
    @Nullable
    private DamageSpec damageSpec;

    /** All-default no-arg constructor used by {@link SkillCastContextPool}. */
    SkillCastContext() {
        // The level and caster stay unset until reset runs, so a context made with this
        // constructor must go through the pool's acquire before use.
        this.casterId = null;
        this.castInput = SkillCastInput.NONE;
    }

    public SkillCastContext(UUID casterId, int skillLevel, ServerLevel level) {
        this(casterId, skillLevel, level, false, 1.0f, SkillCastInput.NONE);
    }

    public SkillCastContext(UUID casterId, int skillLevel, ServerLevel level,
                            boolean recoveryRecast, float damageMultiplier) {
        this(casterId, skillLevel, level, recoveryRecast, damageMultiplier, SkillCastInput.NONE);
    }

    /**
     * castInput may be null; reset substitutes NONE.
     */
    public SkillCastContext(UUID casterId, int skillLevel, @Nullable ServerLevel level,
                            boolean recoveryRecast, float damageMultiplier, @Nullable SkillCastInput castInput) {
        reset(casterId, skillLevel, level, recoveryRecast, damageMultiplier, castInput);
    }

    /**
     * Context for client-side preview computation. Has no level, so no caster can be
     * resolved, but carries the player's movement input.
     */
    public static SkillCastContext clientPreview(UUID casterId, int skillLevel, SkillCastInput castInput) {
        // With a null level, caster() and getEntity() always return null.
        return new SkillCastContext(casterId, skillLevel, null, false, 1.0f, castInput);
    }

    /**
     * Initialize / re-initialize mutable state on a pooled context. Called by
     * {@link SkillCastContextPool#acquire}; do not call directly.
     */
    void reset(UUID casterId, int skillLevel, @Nullable ServerLevel level,
               boolean recoveryRecast, float damageMultiplier, SkillCastInput castInput) {
        this.casterId = casterId;
        this.skillLevel = skillLevel;
        this.level = level;
        this.recoveryRecast = recoveryRecast;
        // The multiplier is clamped at zero, so for example -0.5 becomes 0 and scaled damage is
        // never negative.
        this.damageMultiplier = Math.max(0f, damageMultiplier);
        this.castInput = castInput != null ? castInput : SkillCastInput.NONE;
        // The spec and scratch data are wiped on every reset, so a reused context carries nothing
        // over from its previous cast.
        this.damageSpec = null;
        this.data.clear();
    }

    /** Drop references so the pool doesn't pin levels / data across cycles. Called by the pool. */
    void clear() {
        // skillLevel, recoveryRecast and damageMultiplier are left as they are here, because reset
        // overwrites all of them on the next acquire.
        this.casterId = null;
        this.level = null;
        this.castInput = SkillCastInput.NONE;
        this.damageSpec = null;
        this.data.clear();
    }

    public UUID casterId() {
        return casterId;
    }

    public int skillLevel() {
        return skillLevel;
    }

    /**
     * Returns the server level this cast fired in, or {@code null} if this context was created
     * client-side (preview-only).
     */
    @Nullable
    public ServerLevel level() {
        return level;
    }

    /** @return {@code true} if this cast is a recovery recast */
    public boolean isRecoveryRecast() {
        return recoveryRecast;
    }

    /**
     * Damage multiplier applied to this cast, never negative.
     * Multiplied with the skill's {@link DamageSpec#calculateBaseDamage}.
     */
    public float damageMultiplier() {
        return damageMultiplier;
    }

    /** Normalized movement input of the cast ({@link SkillCastInput#NONE} when none). */
    public SkillCastInput castInput() {
        return castInput;
    }

    /**
     * Typed {@link DamageSpec} of the executing skill.
     *
     * @return the spec, or {@code null} when none has been set
     */
    @Nullable
    public DamageSpec damageSpec() {
        return damageSpec;
    }

    /** Runtime-only damage-spec population. Do not call from cast actions/scripts. */
    public void setDamageSpec(@Nullable DamageSpec spec) {
        this.damageSpec = spec;
    }

    /**
     * Look up the live caster. Returns null when the player has gone offline or this context
     * was created client-side.
     */
    @Nullable
    public ServerPlayer caster() {
        // The caster is looked up by UUID on every call rather than held, so this returns null
        // once the player leaves.
        if (level == null) return null;
        return level.getServer().getPlayerList().getPlayer(casterId);
    }

    /**
     * Whether the caster is online and alive.
     */
    public boolean isCasterAlive() {
        ServerPlayer player = caster();
        return player != null && player.isAlive();
    }

    // ── Type-safe scratch data ───────────────────────────────

    /**
     * @param <T> Java type of the value
     */
    public <T> void put(ContextKey<T> key, T value) {
        // A second put under the same name overwrites the earlier value.
        data.put(key.name(), value);
    }

    /**
     * @param <T> Java type of the value
     */
    @Nullable
    public <T> T get(ContextKey<T> key) {
        Object raw = data.get(key.name());
        // An absent value or one of the wrong type yields null instead of a ClassCastException.
        return key.type().isInstance(raw) ? key.type().cast(raw) : null;
    }

    public void putEntityId(ContextKey<Integer> key, Entity entity) {
        // Only the numeric entity id is stored, not the entity, so the context does not keep the
        // entity referenced; getEntity looks it up through the level on each call.
        data.put(key.name(), entity.getId());
    }

    public <GenericEntity extends Entity> @Nullable GenericEntity getEntity(ContextKey<Integer> key,
            Class<GenericEntity> type) {
        // This returns null when there is no level, no Integer is stored under the name, the
        // entity is no longer in the level, or the entity has another type.
        if (level == null) return null;
        Object raw = data.get(key.name());
        if (!(raw instanceof Integer id)) return null;

        Entity entity = level.getEntity(id);
        // isInstance(null) is false, so an entity missing from the level also ends up as null
        // here.
        if (!type.isInstance(entity)) return null;
        return type.cast(entity);
    }

    /** Typed key for scratch data. The class token preserves the Java type. */
    public record ContextKey<T>(String name, Class<T> type) {
        /**
         * Creates a typed context key.
         *
         * @param name unique key name
         * @param type runtime type token for safe retrieval
         * @param <T>  Java type of the value
         * @return a new typed context key
         */
        public static <T> ContextKey<T> of(String name, Class<T> type) {
            return new ContextKey<>(name, type);
        }
    }
}
