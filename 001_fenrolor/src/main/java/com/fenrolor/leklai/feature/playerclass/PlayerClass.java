/*
 * Holds the definition of a player class, assembled through Builder and fixed at build time except
 * for its requirement list. The builder's maps and weapon-tag list are copied with Map.copyOf and
 * List.copyOf, so later edits to what was passed in never reach the class. Requirements are
 * appended after build with addRequirement; canEvolveFrom and canTranscendFrom both scan that list
 * and are split only by the transcendent flag. Experience tables and the primary resource are
 * looked up by id in the dynamic registries of the RegistryAccess given per call, so the class
 * itself holds ids, not registry entries.
 */
package com.fenrolor.leklai.feature.playerclass;

import com.fenrolor.leklai.common.component.living.ExpTableData;
import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.component.living.JobBonusesData;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * A player class (job) as built by {@link PlayerClassRegistry} from its {@code PlayerClassData} entry.
 * Names and descriptions are translated from {@code <namespace>.<path>.name} / {@code .desc}.
 */
public final class PlayerClass {
    /** Max resource of a class before level growth and stats (see {@link PlayerClassModifier}). */
    private static final float BASE_MAX_RESOURCE = 10.0f;

    private final Identifier id;
    private final int tier;
    private final int branch;
    private final int color;
    private final Identifier primaryResource;
    private final int maxLevel;
    private final double jobHealthModify;
    private final Identifier baseExpTable;
    private final Identifier jobExpTable;
    private final Map<Holder<Attribute>, GrowthFactorData> growthFactors;
    private final Map<Holder<Attribute>, Double> attributeModifiers;
    private final JobBonusesData jobBonuses;
    private final boolean canAutoBlock;
    private final float superArmorReduction;
    private final List<TagKey<Item>> allowedWeaponTags;
    private final boolean transcendent;
    /**
     * The one field changed after construction; addRequirement appends, and meetsAnyRequirement
     * scans it in insertion order.
     */
    private final List<ClassRequirement> requirements = new ArrayList<>();

    /**
     * Map.copyOf and List.copyOf throw on null keys, values or elements, so build fails if the
     * builder was given any.
     */
    private PlayerClass(Builder builder) {
        this.id = builder.id;
        this.tier = builder.tier;
        this.branch = builder.branch;
        this.color = builder.color;
        this.primaryResource = builder.primaryResource;
        this.maxLevel = builder.maxLevel;
        this.jobHealthModify = builder.jobHealthModify;
        this.baseExpTable = builder.baseExpTable;
        this.jobExpTable = builder.jobExpTable;
        this.growthFactors = Map.copyOf(builder.growthFactors);
        this.attributeModifiers = Map.copyOf(builder.attributeModifiers);
        this.jobBonuses = builder.jobBonuses;
        this.canAutoBlock = builder.canAutoBlock;
        this.superArmorReduction = builder.superArmorReduction;
        this.allowedWeaponTags = List.copyOf(builder.allowedWeaponTags);
        this.transcendent = builder.transcendent;
    }

    /**
     * Only these five values are required; everything else keeps the Builder defaults (max level
     * 50, no exp tables, empty maps and tags, JobBonusesData.NONE, not transcendent).
     */
    public static Builder create(Identifier id, int tier, int branch, int color, Identifier primaryResource) {
        return new Builder(id, tier, branch, color, primaryResource);
    }

    // ===== Requirements =====

    /**
     * Adds a class the player must be in to evolve into this one: at a level from {@code minLevel}
     * (up to {@code maxLevel} when above 0), or at that class's max level.
     */
    public void addRequirement(PlayerClass previousClass, int minLevel, int maxLevel, boolean requireMaxLevel) {
        // Duplicates are not checked; since any one match is enough, a repeated requirement
        // changes nothing.
        requirements.add(new ClassRequirement(previousClass, minLevel, maxLevel, requireMaxLevel));
    }

    public List<ClassRequirement> getRequirements() {
        // A read-only view over the live list, so it shows requirements added after the call.
        return Collections.unmodifiableList(requirements);
    }

    /** Whether a player of {@code currentClass} at {@code classLevel} can evolve into this (non-transcendent) class. */
    public boolean canEvolveFrom(PlayerClass currentClass, int classLevel) {
        // The transcendent flag makes the two checks exclusive: a transcendent class is never
        // reached by evolving, and a normal one never by transcending.
        return !transcendent && meetsAnyRequirement(currentClass, classLevel);
    }

    /** Whether a player of {@code currentClass} at {@code classLevel} can transcend into this class. */
    public boolean canTranscendFrom(PlayerClass currentClass, int classLevel) {
        return transcendent && meetsAnyRequirement(currentClass, classLevel);
    }

    private boolean meetsAnyRequirement(PlayerClass currentClass, int classLevel) {
        // Stops at the first match; with no requirements at all, no class can lead here.
        for (ClassRequirement requirement : requirements) {
            if (requirement.matches(currentClass, classLevel)) return true;
        }
        return false;
    }

    // ===== Experience =====

    public long getBaseExperienceToNextLevel(RegistryAccess access, int level) {
        return experienceToNextLevel(access, baseExpTable, level);
    }

    public long getJobExperienceToNextLevel(RegistryAccess access, int level) {
        return experienceToNextLevel(access, jobExpTable, level);
    }

    private static long experienceToNextLevel(RegistryAccess access, Identifier tableId, int level) {
        // A class built without expTables has null ids here and reports 0 experience to the next
        // level.
        if (tableId == null) return 0L;
        // A table id missing from the registry also gives 0, so callers cannot tell a missing
        // table from a table that says 0.
        ExpTableData table = LeklaiDynamicRegistries.expTables(access).getValue(tableId);
        return table != null ? table.getExperienceToNextLevel(level) : 0L;
    }

    // ===== Resource =====

    /** The class's primary resource type (mana, rage ...), or null when the registry has none of that id. */
    public ResourceTypeData getPrimaryResource(RegistryAccess access) {
        return LeklaiDynamicRegistries.resourceTypes(access).getValue(primaryResource);
    }

    public float getBaseMaxResource() {
        return BASE_MAX_RESOURCE;
    }

    // ===== Display =====

    public Component getDisplayName() {
        return Component.translatable(id.toLanguageKey() + ".name");
    }

    public Component getDescription() {
        return Component.translatable(id.toLanguageKey() + ".desc");
    }

    /** Display name in the class color. */
    public Component getFormattedName() {
        // The mask keeps only the low 24 bits as RGB, so a color like 0xFF3366CC is shown as
        // 0x3366CC.
        return getDisplayName().copy().withStyle(style -> style.withColor(color & 0xFFFFFF));
    }

    /** Short code of the class: the first three letters of its id path, upper-case. */
    public String getClassCode() {
        String path = id.getPath();
        // For a path "swordsman" this gives "SWO"; a path shorter than three letters, like "ax",
        // is used whole as "AX". Locale.ROOT keeps the upper-casing the same whatever the default
        // locale is.
        return path.substring(0, Math.min(3, path.length())).toUpperCase(Locale.ROOT);
    }

    // ===== Getters =====

    public Identifier getId() {
        return id;
    }

    public int getTier() {
        return tier;
    }

    public int getBranch() {
        return branch;
    }

    public int getColor() {
        return color;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public double getJobHealthModify() {
        return jobHealthModify;
    }

    public Map<Holder<Attribute>, GrowthFactorData> getGrowthFactors() {
        // The copy made at construction, so callers cannot modify it.
        return growthFactors;
    }

    public Map<Holder<Attribute>, Double> getAttributeModifiers() {
        return attributeModifiers;
    }

    /** Stat bonuses the class gives (all 0 when it gives none). */
    public JobBonusesData getJobBonuses() {
        return jobBonuses;
    }

    public boolean canAutoBlock() {
        return canAutoBlock;
    }

    public float getSuperArmorReduction() {
        return superArmorReduction;
    }

    public List<TagKey<Item>> getAllowedWeaponTags() {
        return allowedWeaponTags;
    }

    public boolean isTranscendent() {
        return transcendent;
    }

    /**
     * A class to come from: {@code previousClass} at a level from {@code minLevel} (up to {@code maxLevel}
     * when above 0), or at its max level when {@code requireMaxLevel}.
     */
    public record ClassRequirement(PlayerClass previousClass, int minLevel, int maxLevel, boolean requireMaxLevel) {
        public boolean matches(PlayerClass currentClass, int classLevel) {
            // Classes are compared by id, not by instance; a null current class never matches.
            if (currentClass == null || !previousClass.getId().equals(currentClass.getId())) return false;
            // With requireMaxLevel set, minLevel and maxLevel are ignored: for a previous class
            // with max level 50, any level from 50 up matches.
            if (requireMaxLevel) return classLevel >= previousClass.getMaxLevel();
            if (classLevel < minLevel) return false;
            // A maxLevel of 0 or below means no upper bound: with min 30 and max 0, level 29 fails
            // and 30 or more passes; with min 30 and max 40, level 41 fails.
            return maxLevel <= 0 || classLevel <= maxLevel;
        }
    }

    public static final class Builder {
        private final Identifier id;
        private final int tier;
        private final int branch;
        private final int color;
        private final Identifier primaryResource;
        private int maxLevel = 50;
        private double jobHealthModify;
        private Identifier baseExpTable;
        private Identifier jobExpTable;
        /**
         * The builder keeps the reference it is given; the defensive copy happens only in the
         * PlayerClass constructor.
         */
        private Map<Holder<Attribute>, GrowthFactorData> growthFactors = Map.of();
        private Map<Holder<Attribute>, Double> attributeModifiers = Map.of();
        private JobBonusesData jobBonuses = JobBonusesData.NONE;
        private boolean canAutoBlock;
        private float superArmorReduction;
        private List<TagKey<Item>> allowedWeaponTags = List.of();
        private boolean transcendent;

        private Builder(Identifier id, int tier, int branch, int color, Identifier primaryResource) {
            this.id = id;
            this.tier = tier;
            this.branch = branch;
            this.color = color;
            this.primaryResource = primaryResource;
        }

        public Builder maxLevel(int maxLevel) {
            this.maxLevel = maxLevel;
            return this;
        }

        public Builder jobHealthModify(double jobHealthModify) {
            this.jobHealthModify = jobHealthModify;
            return this;
        }

        public Builder expTables(Identifier baseExpTable, Identifier jobExpTable) {
            this.baseExpTable = baseExpTable;
            this.jobExpTable = jobExpTable;
            return this;
        }

        public Builder growthFactors(Map<Holder<Attribute>, GrowthFactorData> growthFactors) {
            this.growthFactors = growthFactors;
            return this;
        }

        public Builder attributes(Map<Holder<Attribute>, Double> attributeModifiers) {
            this.attributeModifiers = attributeModifiers;
            return this;
        }

        public Builder jobBonuses(Optional<JobBonusesData> jobBonuses) {
            // An empty Optional falls back to NONE, so getJobBonuses never returns null from this
            // path.
            this.jobBonuses = jobBonuses.orElse(JobBonusesData.NONE);
            return this;
        }

        public Builder canAutoBlock(boolean canAutoBlock) {
            this.canAutoBlock = canAutoBlock;
            return this;
        }

        public Builder superArmorReduction(float superArmorReduction) {
            this.superArmorReduction = superArmorReduction;
            return this;
        }

        public Builder allowedWeaponTags(List<TagKey<Item>> allowedWeaponTags) {
            this.allowedWeaponTags = allowedWeaponTags;
            return this;
        }

        /**
         * There is no setter to clear the flag again once this is called on a builder.
         */
        public Builder transcendent() {
            this.transcendent = true;
            return this;
        }

        /**
         * Each call makes a separate class with its own empty requirement list, so requirements
         * added to one build do not show in another.
         */
        public PlayerClass build() {
            return new PlayerClass(this);
        }
    }
}
