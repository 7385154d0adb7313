// Stand-in for Plateau's TextParticleType (com.fenrolor.plateau.common.v1.TextParticleType): a named floating-text particle style.
package com.fenrolor.plateau.common.v1;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.minecraft.resources.Identifier;

/**
 * @param color   ARGB color, read when a particle of this type is shown
 * @param enabled whether particles of this type are shown
 */
public record TextParticleType(Identifier id, String translationKey, float maxSize, float yPos,
                               IntSupplier color, BooleanSupplier enabled) {

    public static Builder builder(Identifier id, String translationKey) {
        return new Builder(id, translationKey);
    }

    public static final class Builder {
        private final Identifier id;
        private final String translationKey;
        private float maxSize;
        private float yPos;
        private IntSupplier color = () -> 0xFFFFFFFF;
        private BooleanSupplier enabled = () -> true;

        private Builder(Identifier id, String translationKey) {
            this.id = id;
            this.translationKey = translationKey;
        }

        public Builder maxSize(float maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder yPos(float yPos) {
            this.yPos = yPos;
            return this;
        }

        public Builder color(IntSupplier color) {
            this.color = color;
            return this;
        }

        public Builder enabled(BooleanSupplier enabled) {
            this.enabled = enabled;
            return this;
        }

        public TextParticleType build() {
            return new TextParticleType(id, translationKey, maxSize, yPos, color, enabled);
        }
    }
}
