/*
 * After PlayerAnimResources finishes method_14491, this scans the player_animations resources
 * whose path ends in .leklai and decodes each with LeklaiAnimLoader. It parses the resulting JSON
 * bytes with UniversalAnimLoader and adds every animation to the shared animation map. Each id
 * combines the resource's namespace with the animation's key from the JSON.
 */
package com.fenrolor.leklai.mixin.compact.playeranimcore;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.mixin.accessor.PlayerAnimResourcesAccessor;
import com.fenrolor.leklai.system.loader.LeklaiAnimLoader;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.loading.UniversalAnimLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerAnimResources.class)
public class PlayerAnimResourcesMixin {

    @Unique
    private final String PATH = "player_animations";

    @Unique
    private final String EXTENSION = ".leklai";

    /**
     * Injected at TAIL so these entries are added after the method body has run; a .leklai
     * animation whose id equals one already in the map replaces it.
     */
    @Inject(method = "method_14491", at = @At("TAIL"))
    private void leklai$loadLeklaiAnimations(class_3300 manager, CallbackInfo ci) {
        Map<class_2960, Animation> animations = PlayerAnimResourcesAccessor.getAnimations();

        manager.method_14488(PATH, id -> id.method_12832().endsWith(EXTENSION))
                .forEach((resourceId, resource) -> {
                    try (InputStream is = resource.method_14482()) {
                        byte[] data = is.readAllBytes();

                        LeklaiAnimLoader.DecodedAnimation decoded = LeklaiAnimLoader.decode(data);

                        Map<String, Animation> loaded;
                        try (ByteArrayInputStream jsonStream = new ByteArrayInputStream(decoded.jsonBytes())) {
                            loaded = UniversalAnimLoader.loadAnimations(jsonStream);
                        }

                        String namespace = resourceId.method_12836();
                        // Example: a resource in namespace mymod whose JSON defines the key wave
                        // is stored as mymod:wave. The file's own path is not part of the id, so
                        // two files defining the same key overwrite each other, and the one
                        // processed later wins.
                        for (Map.Entry<String, Animation> entry : loaded.entrySet()) {
                            class_2960 animId = class_2960.method_60655(namespace, entry.getKey());
                            animations.put(animId, entry.getValue());
                        }
                        Leklai.LOGGER.debug("Loaded {} animation(s) from {}", loaded.size(), resourceId);
                    } catch (IOException | RuntimeException e) {
                        Leklai.LOGGER.error("Failed to load {} animation: {}", EXTENSION, resourceId, e);
                    }
                });
    }
}
