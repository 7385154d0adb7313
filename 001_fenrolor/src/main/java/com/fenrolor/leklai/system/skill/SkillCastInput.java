/*
 * Holds the movement direction captured with a skill cast, with each axis reduced to -1, 0 or 1,
 * and encodes it as two var-ints for network transfer.
 */
package com.fenrolor.leklai.system.skill;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

public record SkillCastInput(int forwardAxis, int strafeAxis) {
    public static final SkillCastInput NONE = new SkillCastInput(0, 0);

    public static final StreamCodec<FriendlyByteBuf, SkillCastInput> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SkillCastInput::forwardAxis,
            ByteBufCodecs.VAR_INT,
            SkillCastInput::strafeAxis,
            SkillCastInput::new
    );

    /**
     * Clamping also runs on decode, because the codec builds through this constructor; for
     * example, a forward value of 5 becomes 1 and -3 becomes -1.
     */
    public SkillCastInput {
        forwardAxis = Mth.clamp(forwardAxis, -1, 1);
        strafeAxis = Mth.clamp(strafeAxis, -1, 1);
    }

    public boolean hasMovement() {
        return forwardAxis != 0 || strafeAxis != 0;
    }
}
