package com.fenrolor.leklai.feature.skill.api;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Composition seam: cast / interrupt / cancel SFX hooks.
 */
public interface SkillSounds {
    /**
     * Returns the sound container to play when the skill starts casting.
     * Override to customize the wind-up/start sound for your skill.
     *
     * @return the start sound, or null for no sound
     */
    default SoundContainer getSkillStartSound() {
        // An override may return null to play nothing, because playSound skips null.
        return new SoundContainer(SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.3f, 1.2f);
    }

    /**
     * Returns the sound container to play when the skill is interrupted.
     * Override to customize the interrupt feedback sound.
     *
     * @return the interrupt sound, or null for no sound
     */
    default SoundContainer getSkillInterruptSound() {
        // The note-block and button sounds are held as holders and unwrapped with value(). The
        // enchanting-table sound is used directly.
        return new SoundContainer(SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.3f, 0.8f);
    }

    /**
     * Returns the sound container to play when the skill is cancelled.
     * Override to customize the cancel feedback sound.
     *
     * @return the cancel sound, or null for no sound
     */
    default SoundContainer getSkillCancelSound() {
        return new SoundContainer(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.5f, 1.0f);
    }

    /**
     * Plays a sound container to the world as the player.
     * Helper method used internally by skill sound triggers.
     *
     * @param player the player to play the sound as
     * @param sound  the sound container to play, or null to skip
     */
    default void playSound(Player player, SoundContainer sound) {
        // A null player or sound is silently skipped, so overrides can return null to mute a
        // sound.
        if (player == null || sound == null) {
            return;
        }

        // The sound plays at the player's block position, not their exact coordinates. On a server
        // level the given player is excluded from the broadcast, so that player hears it only if
        // the same call also runs on their client.
        player.level().playSound(
                player,
                player.blockPosition(),
                sound.sound(),
                sound.category(),
                sound.volume(),
                sound.pitch()
        );
    }

    /**
     * Immutable record for storing skill sound configuration.
     * Used by skill trigger methods to return sound information.
     */
    record SoundContainer(SoundEvent sound, SoundSource category, float volume, float pitch) {

        /**
         * Creates a SoundContainer with default PLAYERS sound source.
         *
         * @param sound  the sound event to play
         * @param volume the volume
         * @param pitch  the pitch
         * @return a new SoundContainer with PLAYERS category
         */
        public static SoundContainer of(SoundEvent sound, float volume, float pitch) {
            // Re-create the event as a variable-range event from its location.
            return new SoundContainer(
                    SoundEvent.createVariableRangeEvent(sound.location()),
                    SoundSource.PLAYERS,
                    volume,
                    pitch
            );
        }
    }
}
