package com.fenrolor.leklai.feature.skill.context;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Object pool for {@link SkillCastContext}.
 *
 * <p>Pool semantics: {@link #acquire} pops or allocates; {@link #release} calls
 * {@link SkillCastContext#clear()} (which drops the level reference &amp; data map)
 * and pushes back.</p>
 *
 * <p>The pool is bounded — released instances beyond the cap are left to GC.</p>
 */
public final class SkillCastContextPool {

    /**
     * Contexts released while 32 are already pooled are dropped.
     */
    private static final int MAX_POOL_SIZE = 32;
    /**
     * ArrayDeque is not synchronized, so acquire and release must not run concurrently.
     */
    private static final ArrayDeque<SkillCastContext> POOL = new ArrayDeque<>(MAX_POOL_SIZE);

    private SkillCastContextPool() {
    }

    /**
     * Acquire a context. Pops from the pool when possible; otherwise allocates a fresh one.
     *
     * @return context with all per-cast fields freshly assigned via {@link SkillCastContext#reset}
     */
    public static SkillCastContext acquire(UUID casterId, int skillLevel, @Nullable ServerLevel level,
                                           boolean recoveryRecast, float damageMultiplier,
                                           SkillCastInput castInput) {
        // The state left in a popped instance does not matter, because reset assigns every
        // per-cast field and clears the data map.
        SkillCastContext ctx = POOL.isEmpty() ? new SkillCastContext() : POOL.pop();
        ctx.reset(casterId, skillLevel, level, recoveryRecast, damageMultiplier, castInput);
        return ctx;
    }

    /**
     * Release an acquired context back to the pool. Its per-cast fields are cleared via
     * {@link SkillCastContext#clear}.
     */
    public static void release(SkillCastContext ctx) {
        // clear runs even when the instance is dropped. Release a context only once: a second
        // release pushes it again, and two later acquires would then share one instance.
        ctx.clear();
        if (POOL.size() < MAX_POOL_SIZE) {
            POOL.push(ctx);
        }
    }

    /**
     * Diagnostic accessor for the current pool size.
     */
    public static int poolSize() {
        return POOL.size();
    }

    /**
     * Diagnostic accessor, parity with {@link #poolSize}.
     */
    public static int maxPoolSize() {
        return MAX_POOL_SIZE;
    }
}
