package com.fenrolor.leklai.system.skill;

import net.minecraft.class_1657;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Interface providing default skill sound management.
 * Skills can override methods to customize their sounds.
 */
public interface SkillSounds {

    /**
     * Simple sound container for skill sounds.
     *
     * @param sound    The sound event to play
     * @param category The sound category
     * @param volume   Volume (0.0 to 1.0+)
     * @param pitch    Pitch (0.5 to 2.0 typical)
     */
    record SoundContainer(
            class_3414 sound,
            class_3419 category,
            float volume,
            float pitch
    ) {
        /**
         * Creates a sound container with default player category,
         * re-creating the sound event from its id.
         */
        public static SoundContainer of(class_3414 sound, float volume, float pitch) {
            // The category is always field_15248, and volume and pitch are stored as given with no
            // clamping.
            return new SoundContainer(class_3414.method_47908(sound.comp_3319()), class_3419.field_15248, volume, pitch);
        }
    }

    // ==================== Sound Getters (Override to Customize) ====================

    /**
     * Gets the sound played when the skill starts.
     * Override to customize per skill.
     */
    default SoundContainer getSkillStartSound() {
        // Unlike the interrupt and cancel sounds, this field is used as it stands rather than
        // unwrapped through comp_349.
        return new SoundContainer(
                class_3417.field_15119,
                class_3419.field_15248,
                0.3f,
                1.2f
        );
    }

    /**
     * Gets the sound played when the skill is interrupted.
     */
    default SoundContainer getSkillInterruptSound() {
        // The comp_349 result is cast to class_3414, so a holder of any other type throws
        // ClassCastException when this is called.
        return new SoundContainer(
                (class_3414) class_3417.field_14624.comp_349(),
                class_3419.field_15248,
                0.3f,
                0.8f
        );
    }

    /**
     * Gets the sound played when the skill is cancelled manually.
     */
    default SoundContainer getSkillCancelSound() {
        return new SoundContainer(
                (class_3414) class_3417.field_15015.comp_349(),
                class_3419.field_15248,
                0.5f,
                1.0f
        );
    }

    // ==================== Sound Playback ====================

    /**
     * Plays a sound at the player's position.
     *
     * @param player The player
     * @param sound  The sound container to play
     */
    default void playSound(class_1657 player, SoundContainer sound) {
        // A null player or container makes this a silent no-op, so an override may return null to
        // mean no sound.
        if (player == null || sound == null) return;

        player.method_73183().method_8396(
                player,
                player.method_24515(),
                sound.sound(),
                sound.category(),
                sound.volume(),
                sound.pitch()
        );
    }
}
