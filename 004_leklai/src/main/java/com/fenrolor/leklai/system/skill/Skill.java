package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.classes.PlayerClass;
import com.fenrolor.leklai.system.skill.tooltip.SkillTooltipBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public abstract class Skill {
    protected final class_2960 id;
    protected final int maxSkillLevel;
    protected final boolean isDefaultSkill;
    protected final class_2960 icon;
    /**
     * Prerequisites stay mutable after construction through require and requires. The other base
     * values are fixed once built.
     */
    protected final List<SkillRequirement> prerequisites = new ArrayList<>();
    protected final List<class_2960> allowedClasses;

    // Base requirements (immutable)
    protected final float baseResourceCost;
    protected final float baseCooldown;
    protected final int baseClassPointCost;
    protected final int upgradeClassPointCost;

    protected Skill(SkillBuilder.SkillProperties props) {
        this.id = props.id();
        this.icon = props.icon();
        this.maxSkillLevel = props.maxSkillLevel();
        this.isDefaultSkill = props.isDefaultSkill();

        // Base requirements (immutable)
        this.baseResourceCost = props.baseResourceCost();
        this.baseCooldown = props.baseCooldown();
        this.baseClassPointCost = props.baseClassPointCost();
        this.upgradeClassPointCost = props.upgradeClassPointCost();

        // Entries are copied into this skill's own lists, so later changes to the builder's lists
        // are not shared.
        this.prerequisites.addAll(props.prerequisites());
        this.allowedClasses = new ArrayList<>(props.allowedClasses());
    }

    // ===================================================================
    //  PREREQUISITE SYSTEM
    // ===================================================================

    /**
     * Add prerequisite skill requirement.
     */
    public Skill require(class_2960 skillId, int minLevel) {
        prerequisites.add(new SkillRequirement(skillId, minLevel));
        return this;
    }

    /**
     * Add prerequisite skill requirement object.
     */
    public Skill require(SkillRequirement requirement) {
        prerequisites.add(requirement);
        return this;
    }

    /**
     * Add multiple prerequisites at once.
     */
    public Skill requires(SkillRequirement... requirements) {
        // List.of throws NullPointerException on a null element, so no requirement is added when
        // any one is null.
        prerequisites.addAll(java.util.List.of(requirements));
        return this;
    }

    /**
     * Check if player meets all prerequisites to learn this skill.
     *
     * @param player The player to check
     * @return true if all prerequisites are met
     */
    public boolean arePrerequisitesMet(class_1657 player) {
        // With no prerequisites, the player's class component is never looked up.
        if (prerequisites.isEmpty()) {
            return true;
        }

        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);

        for (SkillRequirement req : prerequisites) {
            // Check if skill is learned
            if (!classComponent.hasLearnedSkill(req.skillId())) {
                return false;
            }

            // Check if skill is at required level
            if (classComponent.getSkillLevel(req.skillId()) < req.minLevel()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Record for skill-level prerequisites.
     */
    public record SkillRequirement(class_2960 skillId, int minLevel) { }

    /**
     * Get prerequisite information for tooltips.
     * Returns MISSING prerequisites (for locked display).
     *
     * @param player The player to check
     * @return List of missing prerequisite requirements
     */
    public List<SkillRequirement> getMissingPrerequisites(class_1657 player) {
        List<SkillRequirement> missing = new ArrayList<>();

        if (prerequisites.isEmpty()) {
            return missing;
        }

        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);

        for (SkillRequirement req : prerequisites) {
            boolean learned = classComponent.hasLearnedSkill(req.skillId());
            // An unlearned skill counts as level 0. Duplicate requirements are each reported.
            int currentLevel = learned ? classComponent.getSkillLevel(req.skillId()) : 0;

            if (!learned || currentLevel < req.minLevel()) {
                missing.add(req);
            }
        }

        return missing;
    }

    // ===================================================================
    //  USAGE
    // ===================================================================

    public boolean canUse(class_1309 caster, int skillLevel) {
        // The base check only requires the caster to be alive. Resources and cooldown are not
        // checked here.
        return caster.method_5805();
    }

    public abstract boolean use(class_1309 caster, int skillLevel);

    // ===================================================================
    //  HELPER METHODS
    // ===================================================================

    /**
     * Check if this skill can be learned/used by the given player class
     *
     * @param playerClass The player's current class
     * @return true if the class can use this skill
     */
    public boolean isAvailableForClass(PlayerClass playerClass) {
        // An empty allowed list means no class restriction.
        if (allowedClasses.isEmpty()) {
            return true; // No restriction: available to all classes
        }
        return this.allowedClasses.contains(playerClass.getId());
    }

    /**
     * The base ignores skillLevel. Subclasses override this to scale the cost.
     */
    public float getResourceCost(int skillLevel) {
        return baseResourceCost;
    }

    /**
     * The base ignores skillLevel, like the resource cost.
     */
    public float getCooldown(int skillLevel) {
        return baseCooldown;
    }

    /**
     * Helper to check if this skill has resource or cooldown costs.
     * Convenience method for generating tooltips.
     */
    protected boolean hasResourceCosts() {
        // This reads the base fields, not getResourceCost or getCooldown. A subclass whose
        // per-level costs differ from the base values does not change whether the cost section
        // appears.
        return baseResourceCost > 0 || baseCooldown > 0;
    }

    /**
     * Cast skill to specific type if implemented.
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> as(Class<T> type) {
        // Lets callers reach optional interfaces, for example as(HoldableSkill.class), without
        // casting by hand.
        return type.isInstance(this) ? Optional.of((T) this) : Optional.empty();
    }

    public List<class_2561> generateTooltip(class_1657 player, int skillLevel,
                                      boolean isLearned, TooltipContext context) {
        // Tooltip order: header, description, damage, recovery, subclass lines, costs, then
        // castable and context info.
        SkillTooltipBuilder builder = SkillTooltipBuilder.create(player, this, skillLevel, isLearned, context)
                .header()
                .emptyLine()
                .description();

        // Add damage profile if available
        getDamageProfile().ifPresent(profile -> {
            builder.emptyLine();
            builder.damageFromProfile(profile, skillLevel);
        });

        // Add self-recovery info if available
        getRecoveryInfo(skillLevel).ifPresent(recovery ->
                builder.recovery(recovery.healthPerHit(), recovery.resourcePerHit())
        );

        appendTooltip(builder, player, skillLevel);

        if (hasResourceCosts()) {
            builder.emptyLine().resourceInfo();
        }

        // Show activatable/castable info
        builder.castableInfo();
        builder.contextInfo();

        return builder.build();
    }

    /**
     * Self-recovery information for skills that heal the caster on hit.
     * Covers: lifesteal, resource leech, vampiric effects.
     */
    public record RecoveryInfo(
            float healthPerHit,     // HP restored per hit (flat, not percentage)
            float resourcePerHit    // MP/Energy restored per hit (flat)
    ) {
        /**
         * Create health-only recovery.
         */
        public static RecoveryInfo health(float amount) {
            return new RecoveryInfo(amount, 0);
        }

        /**
         * Create resource-only recovery.
         */
        public static RecoveryInfo resource(float amount) {
            return new RecoveryInfo(0, amount);
        }

        /**
         * Create both health and resource recovery.
         */
        public static RecoveryInfo both(float health, float resource) {
            return new RecoveryInfo(health, resource);
        }
    }
    /**
     * Override to add custom tooltip lines.
     * The builder already holds header, description, damage and recovery info.
     */
    protected void appendTooltip(SkillTooltipBuilder builder, class_1657 player, int skillLevel) {
    }

    /**
     * Where and how this skill is being viewed.
     */
    public enum TooltipContext {
        /**
         * Shown in learning/upgrade screen
         */
        LEARNING_SCREEN,

        /**
         * Shown in binding screen skill list
         */
        BINDING_SCREEN,

        /**
         * Shown when hovering over quickslot
         */
        BINDING_SLOT
    }

    /**
     * Override for skills that deal damage.
     * Return analyzed damage breakdown for tooltip display.
     */
    public Optional<SkillDamageProfile> getDamageProfile() {
        // Skills implementing SkillDamage get a damage profile without overriding this.
        if (this instanceof SkillDamage skillDamage) {
            return Optional.of(skillDamage.getSkillDamageProfile());
        }
        return Optional.empty();
    }

    /**
     * Override for skills that heal the caster.
     * Return recovery values to display in tooltip.
     */
    public Optional<RecoveryInfo> getRecoveryInfo(int skillLevel) {
        return Optional.empty();
    }

    public class_2960 getId() {
        return id;
    }

    public class_2561 getName() {
        // The translation key is the id's translation key plus ".name".
        return class_2561.method_43471(id.method_42094() + ".name");
    }

    public class_2561 getDescription() {
        return class_2561.method_43471(id.method_42094() + ".desc");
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

    public class_2960 getIcon() {
        return icon;
    }

    /**
     * Get all prerequisites for this skill.
     *
     * @return List of skill requirements
     */
    public List<SkillRequirement> getPrerequisites() {
        // Returns an unmodifiable snapshot, so callers cannot add requirements through it.
        return List.copyOf(prerequisites);
    }
}
