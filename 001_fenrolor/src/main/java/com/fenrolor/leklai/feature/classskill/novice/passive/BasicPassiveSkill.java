package com.fenrolor.leklai.feature.classskill.novice.passive;

import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.type.PassiveSkill;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * BasicPassiveSkill
 * <p>
 * <p>Unlocks party functionality with multiple tiers:
 * <ul>
 *   <li>Tier 1 (Lv5): Can join party</li>
 *   <li>Tier 2 (Lv7): Can create/organize party</li>
 *   <li>Tier 3 (max skill level): First job class evolution</li>
 * </ul>
 */
public final class BasicPassiveSkill extends PassiveSkill {
    // TIER 1 UNLOCKS - Join party
    public static final int PARTY_JOIN_LEVEL = 5;
    // TIER 2 UNLOCKS - Create party
    public static final int PARTY_CREATE_LEVEL = 7;
    // TIER 3 UNLOCK - First job evolution uses maxSkillLevel

    public BasicPassiveSkill(SkillBuilder.SkillProperties config) {
        super(config);
    }

    @Override
    protected void initializePassiveEffects() {
        // Nothing to initialize for this skill
    }

    @Override
    protected void addPassiveEffectsDescription(List<Component> tooltip, int level) {
        super.addPassiveEffectsDescription(tooltip, level);

        // Show unlocked abilities (tier-based)
        if (level >= PARTY_JOIN_LEVEL)
            tooltip.add(Component.literal("✓ Join a Party").withStyle(ChatFormatting.GREEN));

        if (level >= PARTY_CREATE_LEVEL)
            tooltip.add(Component.literal("✓ Organize Party (/party create [name])").withStyle(ChatFormatting.GREEN));

        if (level >= maxSkillLevel)
            tooltip.add(Component.literal("✓ First Job Class Evolution").withStyle(ChatFormatting.GREEN));

        // Next unlock hint
        if (level < maxSkillLevel) {
            // Only reached below maxSkillLevel, so nextUnlock is always 5, 7 or maxSkillLevel.
            int nextUnlock = getNextUnlockLevel(level);
            tooltip.add(Component.empty());
            tooltip.add(Component.literal("Next unlock at level " + nextUnlock + ":").withStyle(ChatFormatting.YELLOW));

            // The party cases are matched first, so the default branch stands for maxSkillLevel
            // only when it differs from both party levels.
            switch (nextUnlock) {
                case PARTY_JOIN_LEVEL -> tooltip.add(Component.literal("- Join a Party").withStyle(ChatFormatting.GRAY));
                case PARTY_CREATE_LEVEL ->
                        tooltip.add(Component.literal("- Organize Party").withStyle(ChatFormatting.GRAY));
                default -> {
                    tooltip.add(Component.literal("- First Job Class Evolution").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                }
            }
        }

        // This blank line is added at every level, including when the hint block above is skipped.
        tooltip.add(Component.empty());

        // Evolution unlock at maxSkillLevel
        if (level == maxSkillLevel) {
            tooltip.add(Component.literal(String.format("⚡ Evolution unlocked! Reach class level %d to evolve. press (K) default", maxSkillLevel)).withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }

    }

    /**
     * Get the next level at which a feature unlocks
     *
     * @param currentLevel Current skill level
     * @return Next unlock level
     */
    private int getNextUnlockLevel(int currentLevel) {
        // Thresholds are tested in ascending order, so the first one not yet reached wins: level 3
        // gives 5, level 5 gives 7, and level 7 or more gives maxSkillLevel.
        if (currentLevel < PARTY_JOIN_LEVEL)
            return PARTY_JOIN_LEVEL;
        if (currentLevel < PARTY_CREATE_LEVEL)
            return PARTY_CREATE_LEVEL;
        return maxSkillLevel;
    }

    /**
     * Check if party join is unlocked
     */
    public static boolean canJoinParty(int skillLevel) {
        // Uses the same threshold as the tooltip, so the displayed check mark and this test always
        // agree.
        return skillLevel >= PARTY_JOIN_LEVEL;
    }

    /**
     * Check if party creation is unlocked
     */
    public static boolean canCreateParty(int skillLevel) {
        return skillLevel >= PARTY_CREATE_LEVEL;
    }
}
