/*
 * Turns the movement keys held at cast time into a SkillCastInput, but only for skills
 * implementing DirectionalCastInputSkill. Every other skill, and any cast without a player, gets
 * SkillCastInput.NONE.
 */
package com.fenrolor.leklai.client.input;

import com.fenrolor.leklai.feature.skill.api.DirectionalCastInputSkill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public final class DirectionalInput {

    private DirectionalInput() {}

    public static SkillCastInput resolveCastInput(Minecraft client, SkillActivation activation) {
        if (activation instanceof DirectionalCastInputSkill) {
            return captureMovementInput(client);
        }
        return SkillCastInput.NONE;
    }

    public static SkillCastInput captureMovementInput(Minecraft client) {
        if (client.player == null) return SkillCastInput.NONE;
        // The first value is forward/back, with the up key positive. The second is sideways, with
        // the left key positive. Holding up and right gives (1, -1).
        return new SkillCastInput(
                resolveAxis(client.options.keyUp.isDown(), client.options.keyDown.isDown()),
                resolveAxis(client.options.keyLeft.isDown(), client.options.keyRight.isDown())
        );
    }

    private static int resolveAxis(boolean positive, boolean negative) {
        // Both pressed, or neither pressed, gives 0, so holding left and right together gives no
        // sideways input.
        if (positive == negative) {
            return 0;
        }
        return positive ? 1 : -1;
    }
}
