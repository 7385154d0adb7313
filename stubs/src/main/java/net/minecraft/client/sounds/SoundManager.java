// Stand-in for Minecraft's SoundManager (net.minecraft.client.sounds.SoundManager): plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /**
     * Plays nothing, unlike Minecraft, which plays the sound.
     */
    public void play(SoundInstance sound) {
    }
}
