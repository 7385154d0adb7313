package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.system.skill.tooltip.AttributeTooltipInfo;
import com.fenrolor.leklai.system.skill.tooltip.SkillTooltipBuilder;
import com.fenrolor.plateau.common.AttributeModification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

public abstract class PassiveSkill extends Skill {
    protected final List<AttributeModification> attributeModifications = new ArrayList<>();
    protected final List<PassiveEffect> passiveEffects = new ArrayList<>();

    public PassiveSkill(SkillBuilder.SkillProperties config) {
        super(config);
        initializePassiveEffects(); // Abstract method for child classes to add modifications
    }

    protected abstract void initializePassiveEffects();

    protected void addAttributeModification(AttributeModification modification) {
        attributeModifications.add(modification);
    }

    protected void addPassiveEffect(PassiveEffect effect) {
        passiveEffects.add(effect);
    }

    public void applyPassiveEffects(class_1657 player, int skillLevel) {
        // Apply attribute modifications
        for (AttributeModification mod : attributeModifications) {
            double value = mod.effectFunction().applyAsDouble(skillLevel);
            class_1322 modifier = new class_1322(mod.modifierId(), value, mod.operation());

            Optional.ofNullable(player.method_5996(mod.attribute()))
                    .ifPresent(attr -> {
                        attr.method_6200(mod.modifierId());
                        attr.method_26837(modifier);
                    });
        }

        // Apply custom effects
        for (PassiveEffect effect : passiveEffects) {
            effect.apply(player, skillLevel);
        }
    }

    public void removePassiveEffects(class_1657 player) {
        // Remove attribute modifications
        for (AttributeModification mod : attributeModifications) {
            Optional.ofNullable(player.method_5996(mod.attribute()))
                    .ifPresent(attr -> attr.method_6200(mod.modifierId()));
        }

        // Remove custom effects
        for (PassiveEffect effect : passiveEffects) {
            effect.remove(player);
        }
    }

    /**
     * Passive skills can never be used directly, so this always returns false.
     */
    @Override
    public boolean canUse(class_1309 caster, int skillLevel) {
        return false;
    }

    /**
     * For passive skills, resource cost is always 0.
     */
    @Override
    public float getResourceCost(int skillLevel) {
        return 0.0f;
    }

    /**
     * For passive skills, cooldown is always 0.
     */
    @Override
    public float getCooldown(int skillLevel) {
        return 0.0f;
    }

    /**
     * For passive skills, this function never executes anything.
     */
    @Override
    public boolean use(class_1309 caster, int skillLevel) {
        return false;
    }

    /**
     * Interface for custom passive effects.
     */
    public interface PassiveEffect {
        void apply(class_1657 player, int skillLevel);

        void remove(class_1657 player);
    }

    @Override
    public List<class_2561> generateTooltip(class_1657 player, int skillLevel, boolean isLearned, TooltipContext context) {
        return SkillTooltipBuilder.create(player, this, skillLevel, isLearned, context)
                .passiveHeader()
                .emptyLine()
                .custom(lines -> addPassiveEffectsDescription(lines, skillLevel))
                .contextInfo()
                .build();
    }

    /**
     * Adds passive-specific effects to tooltip.
     * Override for custom passive description.
     */
    protected void addPassiveEffectsDescription(List<class_2561> tooltip, int skillLevel) {
        // Show description
        tooltip.add(getDescription().method_27661().method_27692(class_124.field_1080));

        // Show attribute modifications
        AttributeTooltipInfo attrInfo = buildAttributeTooltipInfo(skillLevel);
        if (!attrInfo.isEmpty()) {
            tooltip.addAll(attrInfo.toComponents());
        }
    }

    /**
     * Build attribute tooltip info from modifications.
     */
    protected AttributeTooltipInfo buildAttributeTooltipInfo(int skillLevel) {
        AttributeTooltipInfo.Builder builder = AttributeTooltipInfo.builder();

        for (AttributeModification mod : attributeModifications) {
            double value = mod.effectFunction().applyAsDouble(skillLevel);
            builder.add(mod.attribute(), value, mod.operation(), mod.displayAsPercent());
        }

        return builder.build();
    }
}
