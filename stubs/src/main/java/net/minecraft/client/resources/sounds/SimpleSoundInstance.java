// Stand-in for Minecraft's SimpleSoundInstance (net.minecraft.client.resources.sounds.SimpleSoundInstance): a sound event with source, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    /**
     * Carries no position, attenuation or looping flag, unlike Minecraft's sound instances.
     */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.sound = sound;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, SoundSource.UI, 0.25F, pitch);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch);
    }

    @Override
    public Identifier getIdentifier() { return sound.location(); }

    @Override
    public SoundSource getSource() { return source; }

    @Override
    public float getVolume() { return volume; }

    @Override
    public float getPitch() { return pitch; }
}
