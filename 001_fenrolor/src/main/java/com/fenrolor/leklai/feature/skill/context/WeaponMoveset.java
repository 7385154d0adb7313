package com.fenrolor.leklai.feature.skill.context;

import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Per-weapon-style melee moveset: which animation plays and which damage profile applies,
 * resolved from the attacker's {@link WeaponStyle}.
 *
 * <p>Immutable. Build with {@link #builder}; the entries are frozen with {@link Map#copyOf}.
 * {@link #resolve(Identifier)} falls back to the default entry for {@code null} or a style
 * without an entry.</p>
 */
public final class WeaponMoveset {

    private final Map<Identifier, WeaponMoveEntry> byStyle;
    private final WeaponMoveEntry fallback;

    private WeaponMoveset(Map<Identifier, WeaponMoveEntry> byStyle, WeaponMoveEntry fallback) {
        this.byStyle = byStyle;
        this.fallback = fallback;
    }

    /**
     * Start a moveset builder. The default entry is resolved for {@code null} or a style with
     * no entry.
     *
     * @param defaultAnimationId   animation for the fallback entry
     * @param defaultDamageProfile damage profile for the fallback entry
     * @return the builder
     */
    public static Builder builder(Identifier defaultAnimationId, SkillDamageProfile defaultDamageProfile) {
        // This single fallback entry is shared by every unmatched style of the built moveset.
        return new Builder(new WeaponMoveEntry(defaultAnimationId, defaultDamageProfile));
    }

    /**
     * Resolve the move for a weapon style.
     *
     * @param style the weapon style, or {@code null}
     * @return the entry bound to the style, or the default entry
     */
    public WeaponMoveEntry resolve(Identifier style) {
        // A null style skips the lookup, because the map from Map.copyOf throws
        // NullPointerException on get(null).
        WeaponMoveEntry entry = style != null ? byStyle.get(style) : null;
        return entry != null ? entry : fallback;
    }

    /**
     * Builder for {@link WeaponMoveset}. Entries are per weapon style; the default entry
     * provides the fallback.
     */
    public static final class Builder {
        private final Map<Identifier, WeaponMoveEntry> map = new HashMap<>();
        private final WeaponMoveEntry fallback;

        private Builder(WeaponMoveEntry fallback) {
            this.fallback = fallback;
        }

        /**
         * Bind a move to a weapon style.
         *
         * @param style         the weapon style this move is bound to
         * @param animationId   attack animation
         * @param damageProfile the move's damage profile
         * @return this builder, for chaining
         */
        public Builder style(Identifier style, Identifier animationId, SkillDamageProfile damageProfile) {
            // Binding the same style again replaces the earlier move. A null style is accepted
            // here but makes build() throw, since Map.copyOf rejects null keys.
            map.put(style, new WeaponMoveEntry(animationId, damageProfile));
            return this;
        }

        /**
         * Build the immutable moveset.
         *
         * @return a moveset over the bound styles
         */
        public WeaponMoveset build() {
            // The builder's map is copied, so later style() calls on the same builder do not
            // change movesets already built.
            return new WeaponMoveset(Map.copyOf(map), fallback);
        }
    }
}
