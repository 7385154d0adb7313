/*
 * Exposes the animation library's private static map of loaded animations, keyed by identifier.
 */
package com.fenrolor.leklai.mixin.accessor;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.Map;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerAnimResources.class)
public interface PlayerAnimResourcesAccessor {
	@Accessor("ANIMATIONS")
	static Map<Identifier, Animation> getAnimations() {
		// Never runs, because Mixin replaces this static accessor body; the throw only satisfies
		// the compiler.
		throw new AssertionError();
	}
}
