package com.fenrolor.leklai.feature.skill.api;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.skill.damage.DamageSpec;
import com.fenrolor.leklai.feature.skill.tooltip.SkillTooltipBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Base skill with resource costs, prerequisites, and tooltip generation.
 */
public abstract class Skill {
    protected final Identifier id;
    protected final int maxSkillLevel;
    protected final boolean isDefaultSkill;
    protected final boolean isClassSkill;
    protected final Identifier icon;

    protected final List<SkillRequirement> prerequisites = new ArrayList<>();
    protected final List<Identifier> allowedClasses;

    protected final float baseResourceCost;
    protected final float baseCooldown;
    protected final int baseClassPointCost;
    protected final int upgradeClassPointCost;

    /**
     * Base costs and flags are fixed at construction. Prerequisites go into a mutable list so that
     * require() can still add to them afterwards.
     */
    protected Skill(SkillBuilder.SkillProperties props) {
        this.id = props.id();
        this.icon = props.icon();
        this.maxSkillLevel = props.maxSkillLevel();
        this.isDefaultSkill = props.isDefaultSkill();
        this.isClassSkill = props.isClassSkill();
        this.baseResourceCost = props.baseResourceCost();
        this.baseCooldown = props.baseCooldown();
        this.baseClassPointCost = props.baseClassPointCost();
        this.upgradeClassPointCost = props.upgradeClassPointCost();

        // SkillProperties holds an immutable copy, so it is appended here rather than assigned.
        // Otherwise require() could not add to it.
        this.prerequisites.addAll(props.prerequisites());

        // Copy allowed classes list
        this.allowedClasses = new ArrayList<>(props.allowedClasses());
    }

    /**
     * This mutates the instance and returns it for chaining. Duplicates are not checked, so the
     * same requirement added twice is checked twice and listed twice as missing.
     */
    public Skill require(Identifier skillId, int minLevel) {
        prerequisites.add(new SkillRequirement(skillId, minLevel));
        return this;
    }

    public Skill require(SkillRequirement requirement) {
        prerequisites.add(requirement);
        return this;
    }

    /**
     * List.of throws on a null element, so a null requirement fails here before anything is added.
     */
    public Skill requires(SkillRequirement ... requirements) {
        prerequisites.addAll(List.of(requirements));
        return this;
    }

    /**
     * Every requirement must pass. A learned skill below minLevel fails just like an unlearned
     * one. An empty list passes without reading the class component.
     */
    public boolean arePrerequisitesMet(Player player) {
        if (prerequisites.isEmpty()) return true;

        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        for (SkillRequirement req : prerequisites) {
            if (!classComponent.hasLearnedSkill(req.skillId)) {
                return false;
            }
            if (classComponent.getSkillLevel(req.skillId) < req.minLevel) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the prerequisites that aren't yet satisfied for the given player.
     * Empty list means all prereqs are met.
     */
    public List<SkillRequirement> getMissingPrerequisites(Player player) {
        List<SkillRequirement> missing = new ArrayList<>();
        if (prerequisites.isEmpty()) return missing;
        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        for (SkillRequirement req : prerequisites) {
            boolean learned = classComponent.hasLearnedSkill(req.skillId);
            // An unlearned skill is treated as level 0 and its level is never queried.
            int currentLevel = learned ? classComponent.getSkillLevel(req.skillId) : 0;
            if (!learned || currentLevel < req.minLevel) missing.add(req);
        }
        return missing;
    }

    /**
     * Runtime activation gate by caster state.
     * Skills override to block activation until conditions allow again.
     */
    public boolean isActivationBlocked(net.minecraft.world.entity.LivingEntity caster, int skillLevel) {
        // By default only a dead caster is blocked. Overrides should keep that check.
        return !caster.isAlive();
    }

    /**
     * Hook called once an activation has been accepted. Return {@code true}
     * to signal that the activation was handled here. Default {@code false}.
     */
    public boolean onActivationAccepted(net.minecraft.world.entity.LivingEntity caster, int skillLevel) {
        return false;
    }

    public boolean isAvailableForClass(PlayerClass playerClass) {
        // An empty list means no class restriction. SkillBuilder.forAllClasses() produces exactly
        // this.
        if (allowedClasses.isEmpty()) return true;

        return allowedClasses.contains(playerClass.getId());
    }

    /**
     * Get resource cost at a specific skill level
     * Override for custom scaling (e.g., cost increases with level)
     */
    public float getResourceCost(int skillLevel) {
        return baseResourceCost;
    }

    /**
     * Get cooldown at a specific skill level
     * Override for custom scaling (e.g., cooldown reduces with level)
     */
    public float getCooldown(int skillLevel) {
        return baseCooldown;
    }

    /**
     * Check if this skill has any resource costs
     */
    protected boolean hasResourceCosts() {
        // A cooldown alone is enough to count. Zero or negative values count as no cost.
        return baseResourceCost > 0 || baseCooldown > 0;
    }

    /** Where the tooltip is rendered. */
    public enum TooltipContext { LEARNING_SCREEN, BINDING_SCREEN, BINDING_SLOT }

    /**
     * Compose the skill's tooltip via {@link SkillTooltipBuilder}: header →
     * description → damage → recovery → {@link #appendTooltip} extras →
     * resource info → activation and context info.
     */
    public List<Component> generateTooltip(Player player, int skillLevel, boolean isLearned,
                                           TooltipContext context) {
        SkillTooltipBuilder builder = SkillTooltipBuilder.create(player, this, skillLevel, isLearned, context)
                .header()
                .emptyLine()
                .description();

        // The damage section, with its leading blank line, appears only when the spec carries a
        // profile.
        getDamageSpec(skillLevel).profile().ifPresent(profile -> {
            builder.emptyLine();
            builder.damageFromProfile(profile, skillLevel);
        });

        getRecoveryInfo(skillLevel).ifPresent(recovery ->
                builder.recovery(recovery.healthPerHit(), recovery.resourcePerHit()));

        appendTooltip(builder, player, skillLevel);

        // The resource block is conditional, but activation and context lines are always appended.
        // This order matches the class doc above.
        if (hasResourceCosts()) {
            builder.emptyLine().resourceInfo();
        }
        builder.activationInfo();
        builder.contextInfo();

        return builder.build();
    }

    /**
     * Hook for subclasses to add custom tooltip sections. Called near the end of
     * {@link #generateTooltip}, before the cooldown/resource tail.
     */
    protected void appendTooltip(SkillTooltipBuilder builder, Player player, int skillLevel) {
    }

    /**
     * Hit-by-hit damage authoring. Default returns {@link DamageSpec#none()};
     * damaging skills override. Its profile feeds the tooltip's damage section.
     */
    public DamageSpec getDamageSpec(int skillLevel) {
        return DamageSpec.none();
    }

    /**
     * Optional sustain signal: "this skill restores resource and/or HP per hit."
     * Default empty ({@code Optional.empty()} → no recovery line rendered).
     */
    public java.util.Optional<RecoveryInfo> getRecoveryInfo(int skillLevel) {
        return java.util.Optional.empty();
    }

    /**
     * Per-hit sustain payload returned by {@link #getRecoveryInfo(int)}.
     */
    public record RecoveryInfo(float healthPerHit, float resourcePerHit) {
        /**
         * Each single-sided factory sets the other field to 0.
         */
        public static RecoveryInfo health(float amount) { return new RecoveryInfo(amount, 0f); }
        public static RecoveryInfo resource(float amount) { return new RecoveryInfo(0f, amount); }
        public static RecoveryInfo both(float health, float resource) {
            return new RecoveryInfo(health, resource);
        }
    }

    // Getters

    public Identifier getId() {
        return id;
    }

    public Component getName() {
        // The key is the identifier's language key plus ".name". For example, "leklai:fireball"
        // gives "leklai.fireball.name".
        return Component.translatable(id.toLanguageKey() + ".name");
    }

    public Component getDescription() {
        return Component.translatable(id.toLanguageKey() + ".desc");
    }

    public int getBaseClassPointCost() {
        return baseClassPointCost;
    }

    public int getUpgradeClassPointCost() {
        return upgradeClassPointCost;
    }

    public int getMaxSkillLevel() {
        return maxSkillLevel;
    }

    public boolean isDefaultSkill() {
        return isDefaultSkill;
    }

    public boolean isClassSkill() {
        return isClassSkill;
    }

    public Identifier getIcon() {
        return icon;
    }

    public List<SkillRequirement> getPrerequisites() {
        // This returns an immutable snapshot, so requirements added later through require() do not
        // appear in an earlier result.
        return List.copyOf(prerequisites);
    }

    /**
     * Prerequisite: player must have learned {@link #skillId} AND be at level ≥ {@link #minLevel}.
     */
    public record SkillRequirement(Identifier skillId, int minLevel) {
    }
}
