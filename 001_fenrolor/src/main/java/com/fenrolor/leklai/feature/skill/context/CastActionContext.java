package com.fenrolor.leklai.feature.skill.context;

import com.fenrolor.leklai.common.animation.AnimationPlaybackSync;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.fenrolor.leklai.common.entity.AbstractSkillProjectile;
import com.fenrolor.leklai.feature.skill.damage.DamageSpec;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Action-side wrapper over a {@link SkillCastContext} + {@link CastPlan} pair,
 * exposing the helpers action scripts use during spawn / fire / snap hooks.
 * Keeps action classes free of the underlying caster-lookup boilerplate.
 *
 * <p>{@link #fireProjectile} looks up the projectile by entity ID and shoots
 * it from the caster's rotation. The cast plan's animation drives snap sync.
 */
public record CastActionContext(
        SkillCastContext castContext,
        CastPlan plan
) {
    /**
     * Both parts are required because every method below uses them without a null check.
     */
    public CastActionContext {
        Objects.requireNonNull(castContext, "castContext");
        Objects.requireNonNull(plan, "plan");
    }

    /** Live caster lookup. Returns null when the player has gone offline or the context is client-preview. */
    @Nullable
    public ServerPlayer caster() { return castContext.caster(); }

    /** Server level the cast fired in; null on client-preview. */
    @Nullable
    public ServerLevel level() { return castContext.level(); }

    public int skillLevel() { return castContext.skillLevel(); }

    /** Damage multiplier of this cast, used when constructing projectile / AoE base damage. */
    public float damageMultiplier() { return castContext.damageMultiplier(); }

    /** The skill's damage spec, or {@link DamageSpec#none()} when none is set. */
    public DamageSpec damage() {
        // A null spec is replaced here, so callers of damage() never see null.
        DamageSpec spec = castContext.damageSpec();
        return spec != null ? spec : DamageSpec.none();
    }

    /** Convenience: scaled base damage (post multiplier) for projectile / AoE config. */
    public float scaledBaseDamage(LivingEntity caster) {
        // For example, a base damage of 10 with a multiplier of 1.5 gives 15. The multiplier is
        // never negative because SkillCastContext clamps it at reset.
        return damage().calculateBaseDamage(caster, skillLevel()) * damageMultiplier();
    }

    // ── Context bag helpers ────────────────────────────────────────

    public <T> void put(SkillCastContext.ContextKey<T> key, T value) {
        castContext.put(key, value);
    }

    /**
     * The action runs only when both the caster and the level resolve. For a client preview or an
     * offline caster it is skipped silently.
     */
    public void ifServer(BiConsumer<ServerPlayer, ServerLevel> action) {
        ServerPlayer p = caster();
        ServerLevel l = level();
        if (p != null && l != null) action.accept(p, l);
    }

    // ── Animation snap sync ────────────────────────────────────────

    /**
     * Snap the cast plan's animation channel to {@code tick}. No-op
     * when the plan declared no animation, so plans without anims can call
     * this without an explicit guard at every call site.
     */
    public void snapAnimation(int tick) {
        ServerPlayer p = caster();
        // This is also a no-op when the caster is offline or the context is a client preview.
        if (p == null || !plan.animation().hasAnimation()) return;
        AnimationPlaybackSync.sendSelfAndTrackingSnap(p, AnimationSyncChannel.SKILL, plan.animation().id(), tick);
    }

    // ── Projectile lifecycle ───────────────────────────────────────

    /**
     * Configure damage on the given projectile, add it to the world, and stash its
     * entity ID into the context bag under {@code key}, so {@link #fireProjectile}
     * can look it up later.
     *
     * <p>For single-shot spawns that need no key use {@link #spawnOnce} instead.
     */
    public <P extends AbstractSkillProjectile> void spawnProjectile(SkillCastContext.ContextKey<Integer> key, P projectile) {
        ServerPlayer p = caster();
        ServerLevel l = level();
        // When the caster or level is missing, nothing is added and the key stays unset, so a
        // later fireProjectile with this key does nothing.
        if (p == null || l == null) return;
        // Damage is configured before the projectile enters the world, so it is never live without
        // its damage values.
        projectile.configure(damage(), scaledBaseDamage(p));
        l.addFreshEntity(projectile);
        putEntityId(key, projectile);
    }

    public <P extends AbstractSkillProjectile> void placeProjectile(
            SkillCastContext.ContextKey<Integer> key,
            BiFunction<ServerPlayer, ServerLevel, P> factory) {
        ServerPlayer p = caster();
        ServerLevel l = level();
        // The factory is invoked only once a caster and a level have resolved, so it can rely on
        // both being non-null.
        if (p == null || l == null) return;
        P proj = factory.apply(p, l);
        proj.configure(damage(), scaledBaseDamage(p));
        l.addFreshEntity(proj);
        putEntityId(key, proj);
    }

    public <P extends AbstractSkillProjectile> void fireProjectile(SkillCastContext.ContextKey<Integer> key,
            Class<P> type, float speed, float spread) {
        ServerPlayer p = caster();
        if (p == null) return;
        // The lookup yields nothing if no id was stored under the key, the entity is gone, or it
        // is of another type; in that case nothing is fired.
        P proj = getEntity(key, type);
        if (proj == null) return;
        proj.shootFromRotation(p, p.getXRot(), p.getYRot(), 0F, speed, spread);
    }

    /**
     * No entity id is stored for this projectile, so it cannot be fired later through
     * fireProjectile.
     */
    public <P extends AbstractSkillProjectile> void spawnOnce(BiFunction<ServerPlayer, ServerLevel, P> factory) {
        ServerPlayer p = caster();
        ServerLevel l = level();
        if (p == null || l == null) return;
        P proj = factory.apply(p, l);
        proj.configure(damage(), scaledBaseDamage(p));
        l.addFreshEntity(proj);
    }

    // ── Underlying raw context lookup pass-through ──

    public void putEntityId(SkillCastContext.ContextKey<Integer> key, net.minecraft.world.entity.Entity entity) {
        castContext.putEntityId(key, entity);
    }

    public <GenericEntity extends net.minecraft.world.entity.Entity> @Nullable GenericEntity getEntity(
            SkillCastContext.ContextKey<Integer> key, Class<GenericEntity> type) {
        return castContext.getEntity(key, type);
    }
}
