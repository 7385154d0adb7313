package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public interface LeklaiSoundEvents {
    Map<class_3414, class_2960> SOUND_EVENTS = new LinkedHashMap<>();

    class_3414 ENTITY_ZAP = createSoundEvent("entity.generic.zap");

    static void init() {
        SOUND_EVENTS.keySet().forEach(soundEvent -> class_2378.method_10230(class_7923.field_41172, SOUND_EVENTS.get(soundEvent), soundEvent));
    }

    private static class_3414 createSoundEvent(String path) {
        class_3414 soundEvent = class_3414.method_47908(Leklai.id(path));
        SOUND_EVENTS.put(soundEvent, Leklai.id(path));
        return soundEvent;
    }
}
