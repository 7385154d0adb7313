package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.component.living.JobBonusesData;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.level.ClassLevelComponent;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.playerclass.PlayerClassModifier;
import com.fenrolor.leklai.feature.playerclass.PlayerClassRegistry;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * A player's class: the current {@link PlayerClass}, its class level (job level, class points), the class
 * resource (mana, rage ...) and whether the player has transcended.
 * <p>
 * Applies the class to the player: attribute modifiers ({@link PlayerClassModifier}) and the class's job
 * bonuses on the stats. Regenerates {@code resource_regen} of the resource every {@code resource_regen_rate} seconds.
 * Skill queries are answered by the player's {@link PlayerSkillComponent}.
 */
public final class PlayerClassComponent implements AutoSyncedComponent, ServerTickingComponent {
    private static final String TAG_CLASS = "CurrentClass";
    private static final String TAG_RESOURCE = "CurrentResource";
    private static final String TAG_TRANSCENDED = "HasTranscended";

    private final Player player;
    /**
     * Null until initialize or readData sets it; getCurrentClass then falls back to the default
     * class.
     */
    private Identifier classId;
    /**
     * Built with no class here; levelSystem() rebuilds it for the real class when first used.
     */
    private ClassLevelComponent classLevelSystem;
    /** The class {@link #classLevelSystem} was built for. */
    private PlayerClass levelSystemClass;
    private float currentResource;
    private boolean hasTranscended;
    /**
     * Ticks counted toward the next regeneration; set back to 0 whenever the resource is full or
     * the player is dying.
     */
    private int regenTicks;

    public PlayerClassComponent(Player player) {
        this.player = player;
        this.classLevelSystem = new ClassLevelComponent(player, null);
    }

    // ===== Class =====

    /**
     * The player's class; the default class (Novice) while the player has none, or when its class is no
     * longer in the registry. Null only when no class is loaded.
     */
    public PlayerClass getCurrentClass() {
        // Looked up on every call, so a class gone from the registry falls back to the default
        // class.
        PlayerClass cls = classId != null ? PlayerClassRegistry.get(classId) : null;
        return cls != null ? cls : PlayerClassRegistry.getDefault();
    }

    /**
     * Changes the player's class: class level back to 1 (class points kept, unless transcending), class
     * modifiers and job bonuses of the old class replaced by the new one's.
     */
    public void setClass(PlayerClass newClass) {
        PlayerClass oldClass = getCurrentClass();
        // The old class's modifiers must come off before classId changes, since getCurrentClass
        // reads classId.
        if (oldClass != null) {
            PlayerClassModifier.remove(oldClass, player);
        }

        this.classId = newClass.getId();
        this.classLevelSystem.updateForClass(newClass);
        // Recorded after updateForClass so levelSystem() sees a match and does not rebuild, which
        // would lose the update.
        this.levelSystemClass = newClass;
        if (newClass.isTranscendent()) {
            // hasTranscended is never set back to false here, even when the player later takes a
            // class that is not transcendent.
            this.classLevelSystem.resetForTranscendence();
            this.hasTranscended = true;
        }

        // After classId is set, getMaxResource answers for the new class, so the clamp below uses
        // the new maximum.
        applyClassEffects(newClass);
        grantClassSkills(newClass);
        // A class change never raises the resource; it only lowers it to the new maximum.
        this.currentResource = Math.min(this.currentResource, getMaxResource());
        sync();
    }

    /**
     * Called when the player joins: gives a new player the default class and applies the class to the player.
     */
    public void initialize() {
        // Class effects are applied on the server only; clients get the class state by sync.
        if (player.level().isClientSide()) return;

        PlayerClass cls = getCurrentClass();
        if (cls == null) return;
        // Stores the resolved id, so a player without a class, or with a vanished one, is saved
        // with the default class.
        this.classId = cls.getId();

        // Goes through levelSystem() so the system is rebuilt for the current class before its
        // experience table is refreshed.
        levelSystem().refreshExperienceToNextLevel();
        applyClassEffects(cls);
        grantClassSkills(cls);
        // Clamped both ways because the saved value may be above the current maximum.
        this.currentResource = Mth.clamp(this.currentResource, 0.0f, getMaxResource());
        sync();
    }

    /**
     * Called after respawn: applies the class again to the new player entity and refills the resource.
     */
    public void respawn() {
        PlayerClass cls = getCurrentClass();
        if (cls == null) return;

        applyClassEffects(cls);
        // Refilled to the maximum, unlike setClass and initialize, which keep the value and clamp
        // it.
        this.currentResource = getMaxResource();
        sync();
    }

    public boolean hasTranscended() {
        return hasTranscended;
    }

    /** Whether some class can be evolved into from the current class at the current class level. */
    public boolean isReadyForEvolution() {
        PlayerClass current = getCurrentClass();
        if (current == null) return false;
        int level = getClassLevel();
        // Scans every registered class and stops at the first match.
        for (PlayerClass cls : PlayerClassRegistry.getAll()) {
            if (cls.canEvolveFrom(current, level)) return true;
        }
        return false;
    }

    /** Whether some transcendent class can be reached from the current class at the current class level. */
    public boolean isReadyForTranscendence() {
        PlayerClass current = getCurrentClass();
        if (current == null) return false;
        int level = getClassLevel();
        for (PlayerClass cls : PlayerClassRegistry.getAll()) {
            if (cls.canTranscendFrom(current, level)) return true;
        }
        return false;
    }

    private void applyClassEffects(PlayerClass cls) {
        PlayerClassModifier.apply(cls, player);

        // Without the stat component, only the attribute modifiers are applied.
        LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.getNullable(player);
        if (stats != null) {
            JobBonusesData bonuses = cls.getJobBonuses();
            for (StatTypes type : StatTypes.values()) {
                // Every stat's class bonus is overwritten, so none from the previous class remain.
                stats.getStat(type).setClassBonus(jobBonus(bonuses, type));
            }
            stats.refreshAllStatEffects();
            stats.sync();
        }

        // The base level's exp table depends on the class
        LivingLevelComponent level = LeklaiEntityComponents.LIVING_LEVEL.getNullable(player);
        if (level != null) {
            level.getLevelSystem().refreshExperienceToNextLevel();
            level.sync();
        }
    }

    private static int jobBonus(JobBonusesData bonuses, StatTypes type) {
        // A switch expression with no default: a new StatTypes constant without a case here does
        // not compile.
        return switch (type) {
            case STRENGTH -> bonuses.str();
            case AGILITY -> bonuses.agi();
            case VITALITY -> bonuses.vit();
            case INTELLIGENCE -> bonuses.iInt();
            case DEXTERITY -> bonuses.dex();
            case LUCK -> bonuses.luk();
        };
    }

    // ===== Class level =====

    /**
     * The class level system, rebuilt (keeping level, experience and points) when the class it was built for
     * has been reloaded or was not loaded yet.
     */
    private ClassLevelComponent levelSystem() {
        PlayerClass cls = getCurrentClass();
        // Compared by identity, so any other instance for the class, even one with the same id,
        // causes a rebuild.
        if (cls != levelSystemClass) {
            ClassLevelComponent rebuilt = new ClassLevelComponent(player, cls);
            // Level, experience and points carry over into the rebuilt system.
            rebuilt.setLevel(classLevelSystem.getLevel());
            rebuilt.setExperience(classLevelSystem.getExperience());
            rebuilt.setClassPoints(classLevelSystem.getClassPoints());
            this.classLevelSystem = rebuilt;
            this.levelSystemClass = cls;
        }
        return classLevelSystem;
    }

    public ClassLevelComponent getClassLevelSystem() {
        return levelSystem();
    }

    public int getClassLevel() {
        return levelSystem().getLevel();
    }

    public void setClassLevel(int level) {
        ClassLevelComponent system = levelSystem();
        // Math.max keeps the range valid when the max level is below 1. Example: level 70 with max
        // level 50 sets 50. Experience restarts at 0.
        system.setLevel(Mth.clamp(level, 1, Math.max(1, system.getMaxLevel())));
        system.setExperience(0L);
        // Class skills follow the class level, so lowering the level lowers them too.
        grantClassSkills(getCurrentClass());
        sync();
    }

    public long getClassExperience() {
        return levelSystem().getExperience();
    }

    public long getClassExperienceToNext() {
        return levelSystem().getExperienceToNextLevel();
    }

    /** Adds class (job) experience; each class level gained gives a class point. */
    public void addClassExperience(long amount) {
        levelSystem().addExperience(amount);
        // Granted after the experience, so class skills catch up with any levels gained.
        grantClassSkills(getCurrentClass());
        sync();
    }

    public int getClassPoints() {
        return levelSystem().getClassPoints();
    }

    // ===== Resource =====

    /** The current class's resource type, or null. */
    public ResourceTypeData getResourceType() {
        PlayerClass cls = getCurrentClass();
        return cls != null ? cls.getPrimaryResource(player.level().registryAccess()) : null;
    }

    public float getCurrentResource() {
        return currentResource;
    }

    public float getMaxResource() {
        PlayerClass cls = getCurrentClass();
        return cls != null ? PlayerClassModifier.getMaxResource(cls, player) : 0.0f;
    }

    public void setCurrentResource(float amount) {
        this.currentResource = Mth.clamp(amount, 0.0f, getMaxResource());
    }

    /**
     * Spends resource.
     *
     * @return false (nothing spent) when the player has less than {@code amount}
     */
    public boolean useResource(float amount) {
        // A non-positive amount succeeds without spending or syncing.
        if (amount <= 0.0f) return true;
        // All or nothing: no partial spend.
        if (currentResource < amount) return false;
        this.currentResource -= amount;
        sync();
        return true;
    }

    /** Gives back resource spent on an activation that did not happen. */
    public void refundResource(float amount) {
        if (amount <= 0.0f) return;
        this.currentResource = Math.min(getMaxResource(), currentResource + amount);
        sync();
    }

    @Override
    public void serverTick() {
        float max = getMaxResource();
        // The maximum can drop between ticks; the excess is cut off and synced.
        if (currentResource > max) {
            this.currentResource = max;
            sync();
        }
        // Resetting here makes the next regeneration wait a full interval once the resource falls
        // below the maximum.
        if (currentResource >= max || player.isDeadOrDying()) {
            this.regenTicks = 0;
            return;
        }

        double rate = player.getAttributeValue(LeklaiEntityAttributes.RESOURCE_REGEN_RATE);
        if (rate <= 0.0) return;
        // The rate is in seconds, 20 ticks each. Example: rate 1.5 regenerates every 30 ticks; any
        // rate of 0.05 or less regenerates every tick.
        if (++regenTicks < rate * 20) return;
        this.regenTicks = 0;

        float regen = (float) player.getAttributeValue(LeklaiEntityAttributes.RESOURCE_REGEN);
        // The counter is reset even when nothing is regenerated.
        if (regen > 0.0f) {
            this.currentResource = Math.min(max, currentResource + regen);
            sync();
        }
    }

    // ===== Skills (kept by PlayerSkillComponent) =====

    /**
     * Gives the player the class's skills: its default skills at level 1 when not learned yet, and its class
     * skills, which are not learned with class points but level with the class level.
     */
    private void grantClassSkills(PlayerClass cls) {
        // With no class, no skills are granted.
        if (cls == null) return;
        PlayerSkillComponent skills = skills();
        for (Skill skill : SkillRegistry.getSkills().values()) {
            if (!skill.isAvailableForClass(cls)) continue;
            if (skill.isClassSkill()) {
                // Set on every call. Example: class level 7 and a skill max of 5 gives 5.
                skills.setSkillLevel(skill.getId(), Math.min(getClassLevel(), skill.getMaxSkillLevel()));
            } else if (skill.isDefaultSkill() && !skills.hasLearnedSkill(skill.getId())) {
                skills.setSkillLevel(skill.getId(), 1);
            }
        }
        skills.sync();
    }

    private PlayerSkillComponent skills() {
        return LeklaiEntityComponents.PLAYER_SKILL.get(player);
    }

    public int getSkillLevel(Identifier skillId) {
        return skills().getSkillLevel(skillId);
    }

    public boolean hasLearnedSkill(Identifier skillId) {
        return skills().hasLearnedSkill(skillId);
    }

    public List<Identifier> getLearnedSkills(boolean includePassive) {
        return skills().getLearnedSkills(includePassive);
    }

    public Identifier getBoundSkill(int slot) {
        return skills().getBoundSkill(slot);
    }

    public Identifier[] getAllBoundSkills() {
        return skills().getAllBoundSkills();
    }

    // ===== Persistence & sync =====

    @Override
    public void writeData(ValueOutput output) {
        if (classId != null) {
            output.putString(TAG_CLASS, classId.toString());
        }
        // The level system writes its data into the same output as the tags here.
        levelSystem().writeData(output);
        output.putFloat(TAG_RESOURCE, currentResource);
        output.putBoolean(TAG_TRANSCENDED, hasTranscended);
    }

    @Override
    public void readData(ValueInput input) {
        String id = input.getStringOr(TAG_CLASS, "");
        // An empty string means no class was saved; an id that does not parse also gives null and
        // thus the default class.
        this.classId = id.isEmpty() ? null : Identifier.tryParse(id);

        PlayerClass cls = getCurrentClass();
        // Rebuilt for the saved class before reading, so the saved level data goes into a system
        // for that class.
        if (cls != levelSystemClass) {
            this.classLevelSystem = new ClassLevelComponent(player, cls);
            this.levelSystemClass = cls;
        }
        classLevelSystem.readData(input);

        // Not clamped here; initialize and serverTick bring it within the maximum.
        this.currentResource = input.getFloatOr(TAG_RESOURCE, 0.0f);
        this.hasTranscended = input.getBooleanOr(TAG_TRANSCENDED, false);
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_CLASS.sync(player);
    }
}
