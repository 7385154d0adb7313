package com.fenrolor.leklai.system.classskill.novice.passive;

import com.fenrolor.leklai.system.skill.PassiveSkill;
import com.fenrolor.leklai.system.skill.SkillBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Novice passive whose tooltip unlocks party features by skill level. First-class evolution is
 * unlocked at maxSkillLevel.
 */
public final class BasicPassiveSkill extends PassiveSkill {

    // Named constants for readability
    public static final int PARTY_JOIN_LEVEL = 5;
    /**
     * getNextUnlockLevel assumes PARTY_JOIN_LEVEL < PARTY_CREATE_LEVEL < maxSkillLevel. Reordering
     * them makes the "next unlock" hint skip or repeat steps.
     */
    public static final int PARTY_CREATE_LEVEL = 7;

    public BasicPassiveSkill(SkillBuilder.SkillProperties config) {
        super(config);
    }

    @Override
    protected void initializePassiveEffects() {
        // No passive effects
    }

    @Override
    protected void addPassiveEffectsDescription(List<Component> tooltip, int skillLevel) {
        // Add default passive info
        super.addPassiveEffectsDescription(tooltip, skillLevel);

        // Add party capabilities section
        if (skillLevel >= PARTY_JOIN_LEVEL) {
            tooltip.add(Component.literal("✓ Join a Party")
                    .withStyle(ChatFormatting.GREEN));
        }

        if (skillLevel >= PARTY_CREATE_LEVEL) {
            tooltip.add(Component.literal("✓ Organize Party (/party create [name])")
                    .withStyle(ChatFormatting.GREEN));
        }

        // Evolution unlock at max skill level
        if (skillLevel >= maxSkillLevel) {
            tooltip.add(Component.literal("✓ First Job Class Evolution")
                    .withStyle(ChatFormatting.GREEN));
        }

        // Add next unlock info
        if (skillLevel < maxSkillLevel) {
            // Yields 5, 7 or maxSkillLevel. For example, level 6 gives 7, and level 7 up to max-1
            // gives maxSkillLevel.
            int next = getNextUnlockLevel(skillLevel);
            tooltip.add(Component.empty());
            tooltip.add(Component.literal("Next unlock at level " + next + ":")
                    .withStyle(ChatFormatting.YELLOW));

            // The default branch stands for maxSkillLevel. If maxSkillLevel equalled 5 or 7, the
            // evolution hint would show as a party unlock instead.
            switch (next) {
                case PARTY_JOIN_LEVEL ->
                        tooltip.add(Component.literal("- Join a Party")
                                .withStyle(ChatFormatting.GRAY));
                case PARTY_CREATE_LEVEL ->
                        tooltip.add(Component.literal("- Organize Party")
                                .withStyle(ChatFormatting.GRAY));
                default -> tooltip.add(Component.literal("- First Job Class Evolution")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            }
        }

        // Add evolution notification at max level
        tooltip.add(Component.empty());
        // The blank separator above is added at every level, but this notice appears only at
        // exactly maxSkillLevel.
        if (skillLevel == maxSkillLevel) {
            tooltip.add(Component.literal(String.format("⚡ Evolution unlocked! Reach class level %d to evolve. press (K) default", maxSkillLevel))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }
    }

    /**
     * Get the next level where a party feature will unlock.
     *
     * @param currentLevel Current skill level
     * @return Next unlock level, or maxSkillLevel if all unlocked
     */
    private int getNextUnlockLevel(int currentLevel) {
        if (currentLevel < PARTY_JOIN_LEVEL) return PARTY_JOIN_LEVEL;
        if (currentLevel < PARTY_CREATE_LEVEL) return PARTY_CREATE_LEVEL;
        return maxSkillLevel; // All unlocked
    }

    /**
     * Check if the player can join a party with this skill level.
     *
     * @param skillLevel Current skill level
     * @return true if party join is unlocked
     */
    public static boolean canJoinParty(int skillLevel) {
        // Uses the same threshold as the tooltip, so the displayed unlock and the actual check
        // stay in step.
        return skillLevel >= PARTY_JOIN_LEVEL;
    }

    /**
     * Check if the player can create a party with this skill level.
     *
     * @param skillLevel Current skill level
     * @return true if party create is unlocked
     */
    public static boolean canCreateParty(int skillLevel) {
        return skillLevel >= PARTY_CREATE_LEVEL;
    }
}
