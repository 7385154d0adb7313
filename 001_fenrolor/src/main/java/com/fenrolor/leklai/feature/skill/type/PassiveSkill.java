/*
 * Defines a skill kind that is never cast and instead grants level-scaled effects. Subclasses
 * register attribute modifications and custom effects during construction. applyPassiveEffects
 * turns each one into a live modifier or effect call for a given level, and removePassiveEffects
 * undoes them, finding attribute modifiers by id. Applying, removing and tooltip building all read
 * the same two lists, so the values a player gets and the numbers shown come from the same level
 * functions. The casting hooks report zero cost and zero cooldown and refuse use.
 */
package com.fenrolor.leklai.feature.skill.type;

import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.tooltip.AttributeTooltipInfo;
import com.fenrolor.leklai.feature.skill.tooltip.SkillTooltipBuilder;
import com.fenrolor.plateau.common.AttributeModification;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public abstract class PassiveSkill extends Skill {
    /**
     * Filled by subclasses through addAttributeModification. Each entry's modifierId is what lets
     * removal find the exact modifier that applying added.
     */
    protected final List<AttributeModification> attributeModifications = new ArrayList<>();
    protected final List<PassiveEffect> passiveEffects = new ArrayList<>();

    public PassiveSkill(SkillBuilder.SkillProperties config) {
        super(config);
        // Runs after this class's list fields exist, because field initializers run right after
        // super(config). It runs before any subclass field initializer or constructor body, so
        // implementations must not read their own instance fields here.
        initializePassiveEffects(); // Abstract method for child classes to add modifications
    }

    protected abstract void initializePassiveEffects();

    protected void addAttributeModification(AttributeModification modification) {
        attributeModifications.add(modification);
    }

    protected void addPassiveEffect(PassiveEffect effect) {
        passiveEffects.add(effect);
    }

    public void applyPassiveEffects(Player player, int skillLevel) {
        // Apply attribute modifications
        for (AttributeModification mod : attributeModifications) {
            // The value is recomputed from the level on every call; for example, a function giving
            // 2 per level yields 6.0 at level 3.
            double value = mod.effectFunction().applyAsDouble(skillLevel);
            AttributeModifier modifier = new AttributeModifier(mod.modifierId(), value, mod.operation());

            Optional.ofNullable(player.getAttribute(mod.attribute()))
                    .ifPresent(attr -> {
                        // Any modifier with the same id is dropped first, so re-applying, such as
                        // after a level change, replaces the old value instead of stacking or
                        // clashing with it. Attributes the player lacks are skipped without error.
                        attr.removeModifier(mod.modifierId());
                        attr.addPermanentModifier(modifier);
                    });
        }

        // Apply custom effects
        for (PassiveEffect effect : passiveEffects) {
            effect.apply(player, skillLevel);
        }
    }

    /**
     * Needs no level because modifiers are found by id alone, and custom effects receive only the
     * player.
     */
    public void removePassiveEffects(Player player) {
        // Remove attribute modifications
        for (AttributeModification mod : attributeModifications) {
            Optional.ofNullable(player.getAttribute(mod.attribute()))
                    .ifPresent(attr -> attr.removeModifier(mod.modifierId()));
        }

        // Remove custom effects
        for (PassiveEffect effect : passiveEffects) {
            effect.remove(player);
        }
    }

    /**
     * Passive skills can never be used directly, so this always returns false.
     */
    public boolean canUse(LivingEntity caster, int skillLevel) {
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
    public boolean use(LivingEntity caster, int skillLevel) {
        return false;
    }

    /**
     * Interface for custom passive effects.
     */
    public interface PassiveEffect {
        /**
         * Called from applyPassiveEffects after every attribute modifier is set, with the same
         * level. It can be called again for the same player when effects are re-applied.
         */
        void apply(Player player, int skillLevel);

        /**
         * Called from removePassiveEffects after the attribute modifiers have been removed.
         */
        void remove(Player player);
    }

    @Override
    public List<Component> generateTooltip(Player player, int skillLevel, boolean isLearned, TooltipContext context) {
        // Lays out the passive header, a blank line, the description and attribute lines, then
        // context info, in that order.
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
    protected void addPassiveEffectsDescription(List<Component> tooltip, int skillLevel) {
        // Show description
        tooltip.add(getDescription().copy().withStyle(ChatFormatting.GRAY));

        // Show attribute modifications
        AttributeTooltipInfo attrInfo = buildAttributeTooltipInfo(skillLevel);
        // Attribute lines are appended only when the built info reports itself non-empty.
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
            // Uses the same level function as applyPassiveEffects, so the tooltip shows exactly
            // the value the player would receive at this level.
            double value = mod.effectFunction().applyAsDouble(skillLevel);
            builder.add(mod.attribute(), value, mod.operation(), mod.displayAsPercent());
        }

        return builder.build();
    }
}
