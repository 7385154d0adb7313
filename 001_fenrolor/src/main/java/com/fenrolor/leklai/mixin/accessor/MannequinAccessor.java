/*
 * Exposes the mannequin entity's private static synced-data key for its profile.
 */
package com.fenrolor.leklai.mixin.accessor;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.component.ResolvableProfile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mannequin.class)
public interface MannequinAccessor {
	@Accessor("DATA_PROFILE")
	static EntityDataAccessor<ResolvableProfile> getDataProfile() {
		// Never runs, because Mixin replaces this static accessor body; the throw only satisfies
		// the compiler.
		throw new AssertionError();
	}
}
