/*
 * Extends the animation library's resource reload so that, after its own loading, it also reads
 * each resource under player_animations ending in .leklai. Each file's bytes are decoded by
 * LeklaiAnimLoader into JSON and then parsed by the library's universal loader. Each resulting
 * animation is stored in the library's animation map, reached through an accessor, keyed by the
 * file's namespace and the animation's name. A file that fails to read or parse is logged and
 * skipped, so the other files still load.
 */
package com.fenrolor.leklai.mixin.compat.playeranimcore;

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

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerAnimResources.class)
public class PlayerAnimResourcesMixin {
    @Unique private final String PATH = "player_animations";
    @Unique private final String EXTENSION = ".leklai";

    /**
     * Injected at TAIL so these entries are added after the library's own reload work. Because put
     * overwrites, an animation with an identifier already in the map replaces the stored one.
     */
    @Inject(method = "onResourceManagerReload", at = @At("TAIL"))
    private void leklai$loadLeklaiAnimations(ResourceManager manager, CallbackInfo ci) {
        Map<Identifier, Animation> animations = PlayerAnimResourcesAccessor.getAnimations();
        manager.listResources(PATH, path -> path.getPath().endsWith(EXTENSION))
                .forEach((resourceId, resource) -> {
                    try (InputStream is = resource.open()) {
                        byte[] data = is.readAllBytes();
                        var decoded = LeklaiAnimLoader.decode(data);
                        Map<String, Animation> loaded;
                        try (ByteArrayInputStream jsonStream = new ByteArrayInputStream(decoded.jsonBytes())) {
                            loaded = UniversalAnimLoader.loadAnimations(jsonStream);
                        }
                        String namespace = resourceId.getNamespace();
                        for (var entry : loaded.entrySet()) {
                            // Only the file's namespace is kept, not its path. For example, an
                            // animation named wave in a file of namespace abc becomes abc:wave, so
                            // same-named animations from two files in one namespace overwrite each
                            // other.
                            Identifier animId = Identifier.fromNamespaceAndPath(namespace, entry.getKey());
                            animations.put(animId, entry.getValue());
                        }
                        Leklai.LOGGER.debug("Loaded {} animation(s) from {}", loaded.size(), resourceId);
                    } catch (IOException | RuntimeException e) {
                        // The logger fills the two placeholders and treats the trailing exception
                        // as the throwable, so its stack trace is logged.
                        Leklai.LOGGER.error("Failed to load {} animation: {}", EXTENSION, resourceId, e);
                    }
                });
    }
}
