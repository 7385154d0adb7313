// Stand-in for PlayerAnimator's UniversalAnimLoader (com.zigythebird.playeranimcore.loading.UniversalAnimLoader): reads an animation file's JSON
// ({"animations": {name: {"animation_length": seconds, "timeline": {seconds: instructions}}}}) into animations by name, length in ticks.
package com.zigythebird.playeranimcore.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UniversalAnimLoader {
    private UniversalAnimLoader() {
    }

    public static Map<String, Animation> loadAnimations(InputStream json) {
        JsonObject animations = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("animations");
        Map<String, Animation> loaded = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            List<CustomInstructionKeyframeData> instructions = new ArrayList<>();
            if (animation.has("timeline")) {
                for (Map.Entry<String, JsonElement> at : animation.getAsJsonObject("timeline").entrySet()) {
                    instructions.add(new CustomInstructionKeyframeData(Float.parseFloat(at.getKey()), at.getValue().getAsString()));
                }
            }
            float seconds = animation.has("animation_length") ? animation.get("animation_length").getAsFloat() : 0.0F;
            loaded.put(entry.getKey(), new Animation(seconds * 20.0F, new Animation.Keyframes(instructions.toArray(CustomInstructionKeyframeData[]::new))));
        }
        return loaded;
    }
}
