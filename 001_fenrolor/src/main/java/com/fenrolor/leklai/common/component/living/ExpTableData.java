package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Represents the experience requirements for leveling up.
 * Maps to the JSON experience_to_next_level array.
 */
public record ExpTableData(
        List<Long> experienceToNextLevel
) {
    public static final Codec<ExpTableData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.LONG.listOf().fieldOf("experience_to_next_level")
                            .forGetter(ExpTableData::experienceToNextLevel)
            ).apply(instance, ExpTableData::new)
    );

    /**
     * List.copyOf keeps later changes to the caller's list out of this record and makes the stored
     * list unmodifiable; it throws on a null list or a null entry.
     */
    public ExpTableData {
        // Make defensive copy
        experienceToNextLevel = List.copyOf(experienceToNextLevel);
    }

    public static ResourceKey<ExpTableData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.EXP_TABLES, id);
    }

    /**
     * Gets the experience required to reach the next level from the given level.
     * Level is 1-based (level 1 = first entry in array).
     *
     * @param level The level to check exp requirement for (1-based)
     * @return The experience needed, or 0 if invalid level
     */
    public long getExperienceToNextLevel(int level) {
        // Level 0, negative levels and levels past the last entry give 0 instead of throwing; an
        // empty table always gives 0.
        if (level < 1 || level > experienceToNextLevel.size()) {
            return 0;
        }
        // Turns the 1-based level into an index: with [100, 250], level 2 reads 250.
        return experienceToNextLevel.get(level - 1);
    }
}
