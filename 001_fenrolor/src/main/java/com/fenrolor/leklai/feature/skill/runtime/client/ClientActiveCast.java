/*
 * Immutable client-side identity of one cast: its skill, how it started, and a generation number
 * that tells successive casts apart.
 */
package com.fenrolor.leklai.feature.skill.runtime.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record ClientActiveCast(Identifier skillId, ClientCastKind kind, int generation) {
}
