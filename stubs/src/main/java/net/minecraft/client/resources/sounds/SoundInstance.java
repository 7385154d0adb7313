// Stand-in for Minecraft's SoundInstance (net.minecraft.client.resources.sounds.SoundInstance): a sound to play, with its source, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    float getVolume();

    float getPitch();
}
