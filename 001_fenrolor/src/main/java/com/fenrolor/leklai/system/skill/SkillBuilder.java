/*
 * Immutable fluent builder for skill definitions. create starts from defaults, and each
 * configuration method returns a new SkillBuilder with one or two fields changed, leaving the
 * receiver untouched. build copies the collected values into SkillProperties, whose lists cannot
 * be modified. Every builder copies its lists on construction, so two variants branched from one
 * base builder never see each other's prerequisites or classes.
 */
package com.fenrolor.leklai.system.skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.Identifier;

public record SkillBuilder(
        Identifier id,
        Identifier icon,
        int maxSkillLevel,
        boolean isDefaultSkill,
        float baseResourceCost,
        float baseCooldown,
        int baseClassPointCost,
        int upgradeClassPointCost,
        List<Skill.SkillRequirement> prerequisites,
        List<Identifier> allowedClasses
) {
    /**
     * Every construction copies both lists into fresh ArrayLists. This lets the methods below pass
     * the receiver's lists straight through without two builders sharing one mutable list.
     */
    public SkillBuilder {
        prerequisites = new ArrayList<>(prerequisites);
        allowedClasses = new ArrayList<>(allowedClasses);
    }

    public static SkillBuilder create(Identifier id, Identifier icon) {
        // Defaults are max level 1, not a default skill, zero resource cost and cooldown, and 1
        // class point both to learn and per upgrade; both lists start empty.
        return new SkillBuilder(
                id, icon, 1, false, 0f, 0f, 1, 1,
                new ArrayList<>(), new ArrayList<>()
        );
    }

    // Basic configuration methods
    public SkillBuilder maxLevel(int maxLevel) {
        return new SkillBuilder(id, icon, maxLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder defaultSkill() {
        return new SkillBuilder(id, icon, maxSkillLevel, true, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder resourceCost(float cost) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, cost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder cooldown(float cooldown) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                cooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    /**
     * Sets resource cost and cooldown in one step, with the same result as calling resourceCost
     * and then cooldown.
     */
    public SkillBuilder costs(float resourceCost, float cooldown) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, resourceCost,
                cooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public SkillBuilder classPoints(int baseCost, int upgradeCost) {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseCost, upgradeCost, prerequisites, allowedClasses);
    }

    /**
     * Uses one value for both costs; for example, classPoints(3) gives a base cost of 3 and an
     * upgrade cost of 3.
     */
    public SkillBuilder classPoints(int cost) {
        return classPoints(cost, cost);
    }

    // Prerequisites
    public SkillBuilder requires(Identifier skillId, int minLevel) {
        // Requirements accumulate in call order on a copy of the list. requires(a, 1) followed by
        // requires(b, 2) keeps both, and duplicates are not filtered.
        var newPrereqs = new ArrayList<>(prerequisites);
        newPrereqs.add(new Skill.SkillRequirement(skillId, minLevel));
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, newPrereqs, allowedClasses);
    }

    public SkillBuilder requires(Skill.SkillRequirement... requirements) {
        var newPrereqs = new ArrayList<>(prerequisites);
        // List.of throws NullPointerException if any passed requirement is null. Passing no
        // arguments leaves the prerequisites unchanged.
        newPrereqs.addAll(List.of(requirements));
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, newPrereqs, allowedClasses);
    }

    // Class restrictions
    public SkillBuilder forClass(Identifier classId) {
        // Class ids accumulate in call order, with no duplicate check.
        var newClasses = new ArrayList<>(allowedClasses);
        newClasses.add(classId);
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, newClasses);
    }

    public SkillBuilder forClasses(Identifier... classIds) {
        var newClasses = new ArrayList<>(allowedClasses);
        newClasses.addAll(Arrays.asList(classIds));
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, newClasses);
    }

    /**
     * Drops every class added so far, leaving the allowed list empty; classes added after this
     * call are kept.
     */
    public SkillBuilder forAllClasses() {
        return new SkillBuilder(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, new ArrayList<>());
    }

    public SkillProperties build() {
        return new SkillProperties(id, icon, maxSkillLevel, isDefaultSkill, baseResourceCost,
                baseCooldown, baseClassPointCost, upgradeClassPointCost, prerequisites, allowedClasses);
    }

    public record SkillProperties(
            Identifier id,
            Identifier icon,
            int maxSkillLevel,
            boolean isDefaultSkill,
            float baseResourceCost,
            float baseCooldown,
            int baseClassPointCost,
            int upgradeClassPointCost,
            List<Skill.SkillRequirement> prerequisites,
            List<Identifier> allowedClasses
    ) {
        public SkillProperties {
            // List.copyOf returns unmodifiable lists and throws NullPointerException on null
            // elements, so a null class id or requirement collected by the builder makes build
            // fail here.
            prerequisites = List.copyOf(prerequisites);
            allowedClasses = List.copyOf(allowedClasses);
        }
    }
}
