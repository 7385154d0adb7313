/*
 * Keeps a player's learned skills as an ordered map from skill id to level, plus a fixed array of
 * nine slot bindings, and stores both in saved data as plain strings. A level of 0 or less is
 * never kept: setSkillLevel removes the entry and empties every slot holding that id, and readData
 * drops such entries while loading. bindSkill clears any other slot that holds the same id before
 * binding it. None of the mutators calls sync itself, so the client copy only changes when sync is
 * called after them.
 */
package com.fenrolor.leklai.common.component.cca;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.type.PassiveSkill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * The skills a player learned (with their levels) and the skills bound to the 9 skill slots.
 */
public final class PlayerSkillComponent implements AutoSyncedComponent {
    /**
     * Length of the slot array: getBoundSkill, bindSkill and unbindSkill reject indexes outside 0
     * to 8, and readData loads at most this many saved entries.
     */
    public static final int SKILL_SLOTS = 9;

    private static final String TAG_LEARNED = "LearnedSkills";
    private static final String TAG_SLOTS = "SkillSlots";
    /**
     * Saved form of the learned skills: ids as strings mapped to levels, because writeData and
     * readData convert the Identifier keys to and from strings.
     */
    private static final Codec<Map<String, Integer>> LEARNED_CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT);
    /**
     * Saved slots as a list read by position; an empty slot is written as an empty string so later
     * slots keep their index.
     */
    private static final Codec<List<String>> SLOTS_CODEC = Codec.STRING.listOf();

    private final Player player;
    /**
     * LinkedHashMap keeps learning order, which getLearnedSkills returns; setting a new level for
     * an id already present keeps its original position.
     */
    private final Map<Identifier, Integer> learnedSkills = new LinkedHashMap<>();
    /**
     * A null entry marks an empty slot.
     */
    private final Identifier[] skillSlots = new Identifier[SKILL_SLOTS];

    public PlayerSkillComponent(Player player) {
        this.player = player;
    }

    // ===== Learned skills =====

    /** Level of a learned skill, 0 when not learned. */
    public int getSkillLevel(Identifier skillId) {
        return learnedSkills.getOrDefault(skillId, 0);
    }

    public boolean hasLearnedSkill(Identifier skillId) {
        return getSkillLevel(skillId) > 0;
    }

    /**
     * Learned skills, in learning order.
     *
     * @param includePassive also list passive skills (which can't be bound or cast)
     */
    public List<Identifier> getLearnedSkills(boolean includePassive) {
        List<Identifier> skills = new ArrayList<>();
        for (var entry : learnedSkills.entrySet()) {
            if (entry.getValue() <= 0) continue;
            if (!includePassive) {
                // If getSkill returns null for an id, instanceof is false and the id stays in the
                // list.
                Skill skill = SkillRegistry.getSkill(entry.getKey());
                if (skill instanceof PassiveSkill) continue;
            }
            skills.add(entry.getKey());
        }
        return skills;
    }

    /**
     * Only the learned map is emptied; bindings in skillSlots are left as they are, and
     * clearAllSkillSlots clears those.
     */
    public void clearSkills() {
        learnedSkills.clear();
    }

    /** Sets a skill's level; 0 or less forgets the skill and takes it out of the skill slots. */
    public void setSkillLevel(Identifier skillId, int level) {
        // A positive level overwrites any earlier level; no upper limit is checked here.
        if (level > 0) {
            learnedSkills.put(skillId, level);
            return;
        }
        // Forgetting also unbinds: every slot equal to this id is nulled, so a skill bound in
        // slots 2 and 5 leaves both empty.
        learnedSkills.remove(skillId);
        for (int i = 0; i < SKILL_SLOTS; i++) {
            if (skillId.equals(skillSlots[i])) skillSlots[i] = null;
        }
    }

    // ===== Skill slots =====

    /** Skill bound to a slot (0-8), or null. */
    public Identifier getBoundSkill(int slot) {
        // An out-of-range index returns null, the same as an empty slot, so callers can't tell the
        // two apart.
        if (slot < 0 || slot >= SKILL_SLOTS) return null;
        return skillSlots[slot];
    }

    /** Copy of the 9 slots; empty slots are null. */
    public Identifier[] getAllBoundSkills() {
        // Returns a new array, so writing into it doesn't change the bindings.
        return Arrays.copyOf(skillSlots, SKILL_SLOTS);
    }

    public void clearAllSkillSlots() {
        Arrays.fill(skillSlots, null);
    }

    /** Binds a skill to a slot (0-8), taking it out of any other slot. */
    public void bindSkill(int slot, Identifier skillId) {
        // An invalid index is ignored, and no other slot is touched.
        if (slot < 0 || slot >= SKILL_SLOTS) return;
        // Clearing other slots first means moving a skill from slot 1 to slot 4 leaves slot 1
        // empty; skillId must not be null because equals is called on it.
        for (int i = 0; i < SKILL_SLOTS; i++) {
            if (skillId.equals(skillSlots[i])) skillSlots[i] = null;
        }
        // Overwrites whatever was bound here; the replaced skill stays learned.
        skillSlots[slot] = skillId;
    }

    public void unbindSkill(int slot) {
        if (slot < 0 || slot >= SKILL_SLOTS) return;
        skillSlots[slot] = null;
    }

    // ===== Persistence & sync =====

    @Override
    public void writeData(ValueOutput output) {
        Map<String, Integer> learned = new LinkedHashMap<>();
        learnedSkills.forEach((id, level) -> learned.put(id.toString(), level));
        output.store(TAG_LEARNED, LEARNED_CODEC, learned);

        // Always writes exactly nine entries, one per slot.
        List<String> slots = new ArrayList<>(SKILL_SLOTS);
        for (Identifier id : skillSlots) {
            slots.add(id != null ? id.toString() : "");
        }
        output.store(TAG_SLOTS, SLOTS_CODEC, slots);
    }

    @Override
    public void readData(ValueInput input) {
        // Clearing first makes a load replace the current state instead of merging with it; a
        // missing tag leaves no skills learned.
        learnedSkills.clear();
        input.read(TAG_LEARNED, LEARNED_CODEC).ifPresent(map -> map.forEach((idStr, level) -> {
            // Unparsable ids and non-positive levels are skipped instead of failing the whole
            // load.
            Identifier id = Identifier.tryParse(idStr);
            if (id != null && level > 0) learnedSkills.put(id, level);
        }));

        Arrays.fill(skillSlots, null);
        input.read(TAG_SLOTS, SLOTS_CODEC).ifPresent(slots -> {
            // A saved list shorter than nine leaves the rest of the slots null; entries past the
            // ninth are ignored.
            for (int i = 0; i < Math.min(SKILL_SLOTS, slots.size()); i++) {
                // An empty string means an empty slot; an id that fails to parse also becomes null
                // through tryParse.
                skillSlots[i] = slots.get(i).isEmpty() ? null : Identifier.tryParse(slots.get(i));
            }
        });
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_SKILL.sync(player);
    }
}
