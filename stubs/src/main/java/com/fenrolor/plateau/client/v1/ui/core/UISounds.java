// Stand-in for Plateau's UISounds (com.fenrolor.plateau.client.v1.ui.core.UISounds): UI click/hover sounds (sound does nothing here).
package com.fenrolor.plateau.client.v1.ui.core;

import net.minecraft.sounds.SoundEvent;

public final class UISounds {
    private UISounds() {
    }

    public static void play(SoundEvent sound, float pitch, float volume) {
    }

    public static void playClick() {
    }

    public static void playHover() {
    }

    public static void playTabSwitch() {
    }
}
