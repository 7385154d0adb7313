package com.fenrolor.leklai.feature.skill.context;

import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;

import net.minecraft.resources.Identifier;

/**
 * Resolved melee move for one weapon style: the attack animation that plays and the
 * damage profile bound to it. Resolved from a {@link WeaponMoveset}.
 *
 * @param animationId   attack animation
 * @param damageProfile the move's damage profile
 */
public record WeaponMoveEntry(
        Identifier animationId,
        SkillDamageProfile damageProfile
) {
}
