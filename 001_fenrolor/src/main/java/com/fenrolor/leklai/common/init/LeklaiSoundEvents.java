/*
 * Creates the mod's sound events and registers them in the built-in sound event registry.
 * createSoundEvent records each new event with its identifier in SOUND_EVENTS, and init walks that
 * map in insertion order to register every entry.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public interface LeklaiSoundEvents {
    Map<SoundEvent, Identifier> SOUND_EVENTS = new LinkedHashMap<>();

    SoundEvent ENTITY_ZAP = createSoundEvent("entity.generic.zap");

    static void init() {
        // Calling init first initializes the interface, so every constant has already been added
        // to the map before it is read.
        SOUND_EVENTS.keySet().forEach(soundEvent -> Registry.register(BuiltInRegistries.SOUND_EVENT, SOUND_EVENTS.get(soundEvent), soundEvent));
    }

    private static SoundEvent createSoundEvent(String path) {
        SoundEvent soundEvent = SoundEvent.createVariableRangeEvent(Leklai.id(path));
        SOUND_EVENTS.put(soundEvent, Leklai.id(path));
        return soundEvent;
    }
}
