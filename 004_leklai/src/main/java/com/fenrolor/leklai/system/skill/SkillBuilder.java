package com.fenrolor.leklai.system.skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2960;

/**
 * Immutable builder: every chaining method returns a new instance and leaves the receiver
 * unchanged, so a partly configured builder can serve as a template for several skills.
 */
public record SkillBuilder(
        class_2960 id,
        class_2960 icon,
        int maxSkillLevel,
        boolean isDefaultSkill,
        float baseResourceCost,
        float baseCooldown,
        int baseClassPointCost,
        int upgradeClassPointCost,
        List<Skill.SkillRequirement> prerequisites,
        List<class_2960> allowedClasses
) {
    /**
     * Both lists are copied into fresh ArrayLists on every construction, so no two builder
     * instances share a list. A null list argument throws NullPointerException here.
     */
    public SkillBuilder {
        prerequisites = new ArrayList<>(prerequisites);
        allowedClasses = new ArrayList<>(allowedClasses);
    }

    /**
     * Creates a builder with all sensible defaults.
     *
     * @param id   the skill's resource identifier
     * @param icon the identifier of the skill's icon
     * @return a new builder pre-filled with default values
     */
    public static SkillBuilder create(class_2960 id, class_2960 icon) {
        // The defaults give a single-level skill with no resource cost and no cooldown. It costs
        // one class point to learn and one per upgrade, and starts with no prerequisites and no
        // allowed-class entries.
        return new SkillBuilder(
                id, icon,
                1,          // maxSkillLevel
                false,      // isDefaultSkill
                0f,         // baseResourceCost
                0f,         // baseCooldown
                1,          // baseClassPointCost
                1,          // upgradeClassPointCost
                new ArrayList<>(),
                new ArrayList<>()
        );
    }

    // -- Chaining Methods --

    public SkillBuilder maxLevel(int maxLevel) {
        // This and the other setters pass the lists through unchanged; the compact constructor
        // copies them again.
        return new SkillBuilder(id, icon, maxLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder defaultSkill() {
        return new SkillBuilder(id, icon, maxSkillLevel, true, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder resourceCost(float cost) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, cost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder cooldown(float cooldown) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, cooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder costs(float resourceCost, float cooldown) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, resourceCost, cooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder classPoints(int baseCost, int upgradeCost) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseCost, upgradeCost, prerequisites, allowedClasses);
    }

    /**
     * Uses one value for both learning and upgrading, e.g. classPoints(2) is the same as
     * classPoints(2, 2).
     */
    public SkillBuilder classPoints(int cost) {
        return classPoints(cost, cost);
    }

    /**
     * Adds a prerequisite skill requirement.
     *
     * @param skillId  the required skill's identifier
     * @param minLevel the minimum level of that skill the player must have
     * @return a new builder with the prerequisite added
     */
    public SkillBuilder requires(class_2960 skillId, int minLevel) {
        // Appends rather than replaces, so repeated calls build up requirements in call order and
        // keep duplicates.
        List<Skill.SkillRequirement> newPrereqs = new ArrayList<>(prerequisites);
        newPrereqs.add(new Skill.SkillRequirement(skillId, minLevel));
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, newPrereqs, allowedClasses);
    }

    /**
     * Adds multiple prerequisite skill requirements at once.
     *
     * @param requirements the requirements to add
     * @return a new builder with all prerequisites appended
     */
    public SkillBuilder requires(Skill.SkillRequirement... requirements) {
        List<Skill.SkillRequirement> newPrereqs = new ArrayList<>(prerequisites);
        // List.of throws NullPointerException if any requirement is null, so a null entry fails
        // here rather than at build().
        newPrereqs.addAll(List.of(requirements));
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, newPrereqs, allowedClasses);
    }

    /**
     * Restricts the skill to a single class.
     *
     * @param classId the class identifier that can use this skill
     * @return a new builder with the class added to the allowed list
     */
    public SkillBuilder forClass(class_2960 classId) {
        // Appends, so calling forClass twice with the same id keeps both entries.
        List<class_2960> newClasses = new ArrayList<>(allowedClasses);
        newClasses.add(classId);
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, newClasses);
    }

    /**
     * Restricts the skill to multiple classes.
     *
     * @param classIds the class identifiers that can use this skill
     * @return a new builder with all classes added to the allowed list
     */
    public SkillBuilder forClasses(class_2960... classIds) {
        List<class_2960> newClasses = new ArrayList<>(allowedClasses);
        // Arrays.asList accepts null elements, so a null class id passes here and only fails when
        // build() calls List.copyOf.
        newClasses.addAll(Arrays.asList(classIds));
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, newClasses);
    }

    /**
     * Makes the skill available to all classes by clearing the allowed-classes list.
     *
     * @return a new builder with the allowed-classes list reset to empty (unrestricted)
     */
    public SkillBuilder forAllClasses() {
        // Also discards classes added by earlier forClass or forClasses calls; later calls add to
        // the empty list again.
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost, baseCooldown,
                baseClassPointCost, upgradeClassPointCost, prerequisites, new ArrayList<>());
    }

    /**
     * Immutable value object produced by {@link #build()}.
     *
     * <p>Collections are defensively copied via {@link List#copyOf}, so this
     * record is truly immutable: mutating the builder after {@code build()}
     * cannot affect a previously produced {@code SkillProperties} instance.</p>
     */
    public record SkillProperties(
            class_2960 id,
            class_2960 icon,
            int maxSkillLevel,
            boolean isDefaultSkill,
            float baseResourceCost,
            float baseCooldown,
            int baseClassPointCost,
            int upgradeClassPointCost,
            List<Skill.SkillRequirement> prerequisites,
            List<class_2960> allowedClasses
    ) {
        /**
         * List.copyOf yields unmodifiable lists and throws NullPointerException on a null list or
         * any null element.
         */
        public SkillProperties {
            prerequisites = List.copyOf(prerequisites);
            allowedClasses = List.copyOf(allowedClasses);
        }
    }

    /**
     * Converts this builder into an immutable {@link SkillProperties} value object.
     *
     * @return a new {@link SkillProperties} record built from the current builder state
     */
    public SkillProperties build() {
        // Can be called repeatedly; each call yields an independent SkillProperties built from the
        // current state.
        return new SkillProperties(
                id, icon, maxSkillLevel, isDefaultSkill,
                baseResourceCost, baseCooldown, baseClassPointCost, upgradeClassPointCost,
                prerequisites, allowedClasses
        );
    }
}
