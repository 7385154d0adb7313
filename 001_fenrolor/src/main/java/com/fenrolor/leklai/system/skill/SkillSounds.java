package com.fenrolor.leklai.system.skill;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Interface for skills to declare their audio effects.
 * Skills implementing this interface can define custom sounds for different lifecycle events;
 * vanilla sounds are used by default.
 */
public interface SkillSounds {
    /**
     * Sound container with volume and pitch control.
     */
    record SoundContainer(SoundEvent sound, SoundSource category, float volume, float pitch) {
        /**
         * Creates a variable-range sound container in the PLAYERS category with the given volume and pitch.
         */
        public static SoundContainer of(SoundEvent sound, float volume, float pitch) {
            // Only the sound's location is reused, wrapped in a new variable-range event. Any
            // fixed range on the given event is not carried over.
            return new SoundContainer(
                SoundEvent.createVariableRangeEvent(sound.location()),
                SoundSource.PLAYERS,
                volume,
                pitch
            );
        }
    }

    /**
     * Gets the sound to play when skill execution starts.
     * Default: Enchantment table use
     */
    default SoundContainer getSkillStartSound() {
        // ENCHANTMENT_TABLE_USE is a plain SoundEvent. The other defaults are Holders and need
        // value().
        return new SoundContainer(
            SoundEvents.ENCHANTMENT_TABLE_USE,
            SoundSource.PLAYERS,
            0.3f,
            1.2f
        );
    }

    /**
     * Gets the sound to play when skill gets interrupted.
     * Default: Note block bass
     */
    default SoundContainer getSkillInterruptSound() {
        return new SoundContainer(
            SoundEvents.NOTE_BLOCK_BASS.value(),
            SoundSource.PLAYERS,
            0.3f,
            0.8f
        );
    }

    /**
     * Gets the sound to play when skill gets cancelled.
     * Default: UI button click
     */
    default SoundContainer getSkillCancelSound() {
        return new SoundContainer(
            SoundEvents.UI_BUTTON_CLICK.value(),
            SoundSource.PLAYERS,
            0.5f,
            1.0f
        );
    }

    /**
     * Plays a sound at the player's location.
     * @param player The player playing the skill
     * @param sound The sound container to play
     */
    default void playSound(Player player, SoundContainer sound) {
        // A null player or sound plays nothing and raises no error.
        if (player != null && sound != null) {
            // In vanilla, passing the player as the first argument leaves that player out of the
            // server broadcast. On the client, the sound plays only when that player is the local
            // one.
            player.level().playSound(
                player,
                player.blockPosition(),
                sound.sound(),
                sound.category(),
                sound.volume(),
                sound.pitch()
            );
        }
    }
}
