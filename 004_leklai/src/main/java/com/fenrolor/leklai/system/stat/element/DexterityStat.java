package com.fenrolor.leklai.system.stat.element;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.system.stat.Stat;
import com.fenrolor.plateau.common.AttributeModification;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5134;

public final class DexterityStat extends Stat {
    private static final double PROJECTILE_DAMAGE_SCALING = 0.02; // 2%
    private static final double ATTACK_SPEED_SCALING = 0.005; // 0.5%


    public DexterityStat(int initialIncrease) {
        super(initialIncrease);
    }

    @Override
    protected class_2960 getPrimaryId() {
        return Leklai.id("dexterity_primary");
    }

    @Override
    protected class_2960 getSecondaryId() {
        return Leklai.id("dexterity_secondary");
    }

    @Override
    public void applyPrimaryEffect(class_1309 livingEntity) {
        applyEffect(livingEntity, LeklaiEntityAttributes.ACCURACY, getPrimaryId(),
                base -> (double) getEffective());
    }

    @Override
    public void applySecondaryEffect(class_1309 livingEntity) {
        List<AttributeModification> dexEffects = List.of(
                AttributeModification.addValue(LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_FLAT, getSecondaryId(),
                        base -> PROJECTILE_DAMAGE_SCALING * (double) getEffective()),
                AttributeModification.addValue(class_5134.field_23723, getSecondaryId(),
                        base -> ATTACK_SPEED_SCALING * (double) getEffective())
        );
        applyEffects(livingEntity, dexEffects);
    }

    @Override
    public List<class_2561> getEffectDescription(int additionalPoints) {
        int currentPlayerStat = this.getCurrentValue();
        int currentClassBonus = this.getClassBonus();
        int currentTotal = this.getEffective();

        // After adding additionalPoints ONLY to player stat
        int futurePlayerStat = currentPlayerStat + additionalPoints;
        int futureTotal = futurePlayerStat + currentClassBonus;

        // Calculate bonus effects from current vs future total
        int currentAccuracy = Math.max(0, currentTotal);
        int futureAccuracy = Math.max(0, futureTotal);
        int accuracyIncrease = futureAccuracy - currentAccuracy;

        double currentProjectileDamage = Math.max(0.0, PROJECTILE_DAMAGE_SCALING * (double) currentTotal * 100.0);
        double futureProjectileDamage = Math.max(0.0, PROJECTILE_DAMAGE_SCALING * (double) futureTotal * 100.0);
        double projectileDamageIncrease = futureProjectileDamage - currentProjectileDamage;

        double currentAttackSpeed = Math.max(0.0, ATTACK_SPEED_SCALING * (double) currentTotal * 100.0);
        double futureAttackSpeed = Math.max(0.0, ATTACK_SPEED_SCALING * (double) futureTotal * 100.0);
        double attackSpeedIncrease = futureAttackSpeed - currentAttackSpeed;

        List<class_2561> description = new ArrayList<>();

        if (currentClassBonus > 0) {
            // Simple arrow format: Player + Class Bonus = Total
            description.add(class_2561.method_43470("DEXTERITY")
                    .method_27695(class_124.field_1068, class_124.field_1067)
                    // Current breakdown
                    .method_10852(class_2561.method_43470(" " + currentPlayerStat).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" + ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(String.valueOf(currentClassBonus)).method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" = ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(String.valueOf(currentTotal)).method_27692(class_124.field_1060))
                    // Arrow in middle
                    .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1063))
                    // Future breakdown
                    .method_10852(class_2561.method_43470(String.valueOf(futurePlayerStat)).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" + ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(String.valueOf(currentClassBonus)).method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" = ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(String.valueOf(futureTotal)).method_27692(class_124.field_1060))
            );

            // Breakdown indicator (indented)
            description.add(class_2561.method_43470("  Player: ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.valueOf(currentPlayerStat)).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" | Class Bonus: ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(String.valueOf(currentClassBonus)).method_27692(class_124.field_1054))
            );
        } else {
            // Simple arrow format for no class bonuses
            description.add(class_2561.method_43470("DEXTERITY")
                    .method_27695(class_124.field_1068, class_124.field_1067)
                    .method_10852(class_2561.method_43470(" " + currentTotal).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1063))
                    .method_10852(class_2561.method_43470(String.valueOf(futureTotal)).method_27692(class_124.field_1060))
            );
        }

        description.add(class_2561.method_43470(""));

        // Primary and secondary effects
        description.add(class_2561.method_43470("Primary Effects").method_27692(class_124.field_1065));
        description.add(class_2561.method_43470("  Accuracy: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("+" + accuracyIncrease).method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(String.format(" (%d → %d)", currentAccuracy, futureAccuracy)).method_27692(class_124.field_1063))
        );

        description.add(class_2561.method_43470(""));
        description.add(class_2561.method_43470("Secondary Effects").method_27692(class_124.field_1065));
        description.add(class_2561.method_43470("  Projectile Damage: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("+%.1f%%", projectileDamageIncrease)).method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(String.format(" (%.1f%% → %.1f%%)",
                        currentProjectileDamage, futureProjectileDamage)).method_27692(class_124.field_1063))
        );
        description.add(class_2561.method_43470("  Attack Speed: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("+%.1f%%", attackSpeedIncrease)).method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(String.format(" (%.1f%% → %.1f%%)", currentAttackSpeed, futureAttackSpeed)).method_27692(class_124.field_1063))
        );

        return description;
    }

    public static double getProjectileDamageScaling() {
        return PROJECTILE_DAMAGE_SCALING;
    }

}
