/*
 * Keeps client-side afterimage trails for players, keyed by entity id, in static maps shared by
 * all callers. `startTrailEffect` schedules an effect. `tick`, run once per tick, ages and prunes
 * existing trails, then emits a new `AvatarTrail` every interval ticks for each effect whose
 * entity is still a living `class_742`. Each trail copies the player's position, rotations, pose
 * flags and the last snapshot given to `captureLatestBones`. When no world is loaded, everything
 * is cleared.
 */
package com.fenrolor.leklai.client.manager;

import com.fenrolor.leklai.client.util.AvatarTrail;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1664;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AvatarTrailManager {
	private AvatarTrailManager() {}

	/**
	 * After each tick, every list in this map holds at least one trail.
	 */
	private static final Int2ObjectMap<List<AvatarTrail>> trails = 
		new Int2ObjectOpenHashMap<>();
	
	private static final Int2ObjectMap<ActiveTrailEffect> activeEffects = 
		new Int2ObjectOpenHashMap<>();
	
	private static final Int2ObjectMap<AvatarTrail.BoneSnapshot> latestBoneSnapshots = 
		new Int2ObjectOpenHashMap<>();
	
	/**
	 * Example: duration 10 and interval 3 emit on ticks 1, 4, 7 and 10, giving four trails, then
	 * the effect is removed.
	 */
	private static class ActiveTrailEffect {
		int ticksRemaining;
		final int interval;
		int ticksSinceLastTrail;

		ActiveTrailEffect(int duration, int interval) {
			this.ticksRemaining = duration;
			this.interval = interval;
			// Starting at the interval makes the first tick emit right away; a duration of 0 still
			// yields one trail before removal.
			this.ticksSinceLastTrail = interval;
		}
	}

	/**
	 * Only the newest snapshot per entity is kept; each call overwrites the previous one.
	 */
	public static void captureLatestBones(int entityId, AvatarTrail.BoneSnapshot snapshot) {
		latestBoneSnapshots.put(entityId, snapshot);
	}

	public static void tick() {
		var mc = class_310.method_1551();
		if (mc.field_1687 == null) {
			clear();
			return;
		}
		
		// Trails are ticked before `shouldRemove` is checked, so a trail is removed on the tick it
		// finishes.
		for (var trailList : trails.values()) {
			trailList.forEach(AvatarTrail::tick);
			trailList.removeIf(AvatarTrail::shouldRemove);
		}
		
		// Drops ids whose lists emptied, keeping `hasTrails` and the map in step.
		trails.values().removeIf(List::isEmpty);
		
		var it = activeEffects.int2ObjectEntrySet().iterator();
		while (it.hasNext()) {
			var entry = it.next();
			ActiveTrailEffect effect = entry.getValue();
			
			var entity = mc.field_1687.method_8469(entry.getIntKey());
			// A missing, non-`class_742` or dead entity ends its effect without emitting a trail.
			if (!(entity instanceof class_742 player) || !player.method_5805()) {
				it.remove();
				continue;
			}
			
			effect.ticksRemaining--;
			effect.ticksSinceLastTrail++;
			
			if (effect.ticksSinceLastTrail >= effect.interval) {
				addTrailForPlayer(player);
				effect.ticksSinceLastTrail = 0;
			}
			
			if (effect.ticksRemaining <= 0) {
				it.remove();
			}
		}
	}

	/**
	 * Replaces any running effect for the same id, restarting both counters.
	 */
	public static void startTrailEffect(int playerId, int durationTicks, int intervalTicks) {
		activeEffects.put(playerId, new ActiveTrailEffect(durationTicks, intervalTicks));
	}

	private static void addTrailForPlayer(class_742 player) {
		int entityId = player.method_5628();
		
		// Creates the list here so the add below always finds one.
		trails.computeIfAbsent(entityId, k -> new ArrayList<>());
		
		float bodyYaw = player.field_6283;
		float headYaw = class_3532.method_15393(player.method_36454() - bodyYaw);
		float pitch = player.method_36455();
		
		// May be null when no bones were captured for this entity.
		AvatarTrail.@Nullable BoneSnapshot bos = latestBoneSnapshots.get(entityId);
		
		AvatarTrail trail = new AvatarTrail(
			player.method_23317(), player.method_23318(), player.method_23321(),
			bodyYaw, headYaw, pitch,
			player.field_42108.method_48569(),
			player.field_42108.method_48566(),
			player.method_18276(),
			player.method_52814(),
			player.method_74091(class_1664.field_7563),
			player.method_74091(class_1664.field_7564),
			player.method_74091(class_1664.field_7566),
			player.method_74091(class_1664.field_7565),
			player.method_74091(class_1664.field_7568),
			player.method_74091(class_1664.field_7570),
			player.method_74091(class_1664.field_7559),
			bos
		);
		
		trails.get(entityId).add(trail);
	}

	public static List<AvatarTrail> getTrails(int playerId) {
		// Returns the stored list itself, which later ticks keep changing; ids with no trails get
		// an immutable empty list.
		return trails.getOrDefault(playerId, Collections.emptyList());
	}

	public static boolean hasTrails(int playerId) {
		var list = trails.get(playerId);
		return list != null && !list.isEmpty();
	}

	public static void clear() {
		trails.clear();
		activeEffects.clear();
		latestBoneSnapshots.clear();
	}
}
