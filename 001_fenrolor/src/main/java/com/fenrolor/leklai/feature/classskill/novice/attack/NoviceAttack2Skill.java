/*
 * Defines the second left-click novice attack, which names the first attack as its post-skill
 * activation source. A cast resolves the move for the caster's weapon style and stores that move's
 * damage profile in the context. It then builds an animation-driven plan that fades in over 2,
 * starts the shared sword trail and stops it at the "trail_stop" instruction. Each server-side hit
 * from the "hit" hitbox deals skill damage and, if the damage lands, applies stiffness, with no
 * hit sound unlike the first attack.
 */
package com.fenrolor.leklai.feature.classskill.novice.attack;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.api.entity.MovementLock;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.core.LeklaiDamageTypes;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.damage.HybridSkillDamageSource;
import com.fenrolor.leklai.feature.skill.HitColor;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.context.CastActionContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.context.WeaponMoveEntry;
import com.fenrolor.leklai.feature.skill.context.WeaponMoveset;
import com.fenrolor.leklai.feature.skill.context.WeaponStyle;
import com.fenrolor.leklai.feature.skill.damage.DamageSpec;
import com.fenrolor.leklai.feature.skill.damage.SkillDamageProfile;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.type.CastSkill;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.lwjgl.glfw.GLFW;

public final class NoviceAttack2Skill extends CastSkill implements MovementLock, OneHandedAttack {

    private static final SkillDamageProfile DAMAGE_PROFILE = SkillDamageProfile.builder()
            .attribute(Attributes.ATTACK_DAMAGE).baseMultiplier(0.85F).multiplierPerLevel(0.05F)
            .physicalMelee().build();

    /**
     * Unlike the first attack, no spear style is added here. The builder holds only the sword
     * animation with DAMAGE_PROFILE.
     */
    private static final WeaponMoveset MOVES = WeaponMoveset
            .builder(Leklai.id("novice/one_handed_sword/attack_2"), DAMAGE_PROFILE)
            .build();

    public NoviceAttack2Skill(SkillBuilder.SkillProperties properties) {
        super(properties);
    }

    @Override public int[] getActivationKeys() { return new int[]{GLFW.GLFW_MOUSE_BUTTON_LEFT}; }

    /**
     * Points at NOVICE_ATTACK_1's id, which ties this attack to the first one in the left-click
     * chain. The third attack points back to this one in the same way.
     */
    @Override
    public SkillActivation.PostSkillSource getPostSkillActivationSource() {
        return SkillActivation.PostSkillSource.fromSkill(LeklaiClassesSkill.NOVICE_ATTACK_1.id());
    }
    @Override public boolean allowQuickSlot() { return false; }

    @Override
    public DamageSpec getDamageSpec(int skillLevel) { return DamageSpec.of(DAMAGE_PROFILE); }

    @Override
    public CastPlan createCastPlan(SkillCastContext ctx) {
        // The spec is set before the plan is built, so the cast uses the resolved move's profile
        // instead of the default from getDamageSpec.
        WeaponMoveEntry move = MOVES.resolve(ctx.get(WeaponStyle.CONTEXT_KEY));
        ctx.setDamageSpec(DamageSpec.of(move.damageProfile()));
        return CastPlan.animationDriven(move.animationId())
                .fadeIn(2)
                .startAction(((caster, $) -> LivingEntityUtil.startSwordTrail(ctx.caster(), TRAIL)))
                .hitbox("hit", 2.5F, 0.8F, HitColor.SLASH, this::onHit)
                .instructionAction("trail_stop", c -> LivingEntityUtil.stopSwordTrail(c.caster()))
                .build();
    }

    /**
     * Runs only on the server, through ifServer. Stiffness is applied only if hurtServer reports
     * that the target was hurt.
     */
    private void onHit(CastActionContext ctx, LivingEntity target) {
        ctx.ifServer((caster, serverLevel) -> {
            DamageSource source = HybridSkillDamageSource.ofSkill(serverLevel, LeklaiDamageTypes.SKILL_ATTACK, caster, ctx.damage());
            if (target.hurtServer(serverLevel, source, ctx.scaledBaseDamage(caster))) {
                LivingEntityUtil.CC.apply(target, caster, PlayerCCResistanceComponent.CCType.STIFFNESS);
            }
        });
    }
}
