/*
 * Keeps client-side afterimage trails for each entity id. startTrailEffect registers a timed
 * emitter for a player. On each tick the emitter counts down and, every interval ticks, records
 * the player's position, rotations, walk animation, crouch state, skin and visible model parts
 * into a new AvatarTrail, along with the last bone snapshot passed to captureLatestBones. The same
 * tick advances existing trails, drops those reporting shouldRemove, and removes lists that become
 * empty. All state lives in static maps shared by these methods; clear wipes all three maps, and
 * tick calls it whenever no level is loaded.
 */
package com.fenrolor.leklai.client.event;

import com.fenrolor.leklai.client.util.AvatarTrail;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelPart;

/**
 * Event to keep track of the full-body avatar trails that we render.
 */
@Environment(EnvType.CLIENT)
public final class AvatarTrailEvent {

	/**
	 * Entity id to that entity's trails. Lists are created on the first emission and removed by
	 * tick once empty.
	 */
	private static final Int2ObjectMap<List<AvatarTrail>> trails = new Int2ObjectOpenHashMap<>();
	private static final Int2ObjectMap<ActiveTrailEffect> activeEffects = new Int2ObjectOpenHashMap<>();
	/**
	 * Holds the most recent snapshot per entity id. Entries are overwritten but never removed
	 * except by clear, so one snapshot is reused for every new trail until a newer one arrives.
	 */
	private static final Int2ObjectMap<AvatarTrail.BoneSnapshot> latestBoneSnapshots = new Int2ObjectOpenHashMap<>();

	private AvatarTrailEvent() {
		// Static utility, don't instantiate
	}

	/**
	 * Stores the latest bone snapshot to include in the next trail capture.
	 */
	public static void captureLatestBones(int entityId, AvatarTrail.BoneSnapshot snapshot) {
		latestBoneSnapshots.put(entityId, snapshot);
	}

	/** Ticks all live trails and active trail effects. */
	public static void tick(Minecraft minecraft) {
		ClientLevel level = minecraft.level;
		if (level == null) {
			clear();
			return;
		}

		ObjectIterator<Int2ObjectMap.Entry<List<AvatarTrail>>> trailIterator = trails.int2ObjectEntrySet().iterator();
		while (trailIterator.hasNext()) {
			List<AvatarTrail> list = trailIterator.next().getValue();
			for (AvatarTrail trail : list) {
				trail.tick();
			}
			// Trails tick before the removal check, so a trail that expires during this tick is
			// gone in the same tick.
			list.removeIf(AvatarTrail::shouldRemove);
			if (list.isEmpty()) {
				trailIterator.remove();
			}
		}

		ObjectIterator<Int2ObjectMap.Entry<ActiveTrailEffect>> trailEffectsIterator = activeEffects.int2ObjectEntrySet().iterator();
		while (trailEffectsIterator.hasNext()) {
			var entry = trailEffectsIterator.next();
			ActiveTrailEffect effect = entry.getValue();
			Entity entity = level.getEntity(entry.getIntKey());

			// The effect is dropped without emitting if the entity is no longer in the level, is
			// not a client player, or is dead.
			if (!(entity instanceof AbstractClientPlayer player) || !player.isAlive()) {
				trailEffectsIterator.remove();
				continue;
			}

			// Example with duration 7 and interval 3: ticksSinceLastTrail starts at 3, so it
			// reaches 4 on tick 1 and a trail is emitted, then again on ticks 4 and 7. On tick 7
			// ticksRemaining hits 0 and the effect is removed after emitting, giving three trails
			// in all. A duration of 0 or less still emits one trail before removal.
			effect.ticksRemaining--;
			effect.ticksSinceLastTrail++;

			if (effect.ticksSinceLastTrail >= effect.interval) {
				addTrailForPlayer(player);
				effect.ticksSinceLastTrail = 0;
			}

			if (effect.ticksRemaining <= 0) {
				trailEffectsIterator.remove();
			}
		}
	}

	/** Starts a trail-emitting effect for the specified player. */
	public static void startTrailEffect(int playerId, int durationTicks, int intervalTicks) {
		// Replaces any running effect for this player, which restarts its countdown. The interval
		// is clamped to at least 1 here and again in the constructor.
		activeEffects.put(playerId, new ActiveTrailEffect(durationTicks, Math.max(1, intervalTicks)));
	}

	private static void addTrailForPlayer(AbstractClientPlayer player) {
		int entityId = player.getId();
		List<AvatarTrail> playerTrails = trails.computeIfAbsent(entityId, ignored -> new ArrayList<>());

		float bodyRot = player.yBodyRot;
		// Head yaw is stored relative to the body and wrapped to the range from -180 to 180
		// degrees.
		float yRot = Mth.wrapDegrees(player.getYRot() - bodyRot);
		float xRot = player.getXRot();

		// This is null if no bones have been captured for this entity, and the trail is then built
		// with a null snapshot.
		AvatarTrail.BoneSnapshot snapshot = latestBoneSnapshots.get(entityId);

		AvatarTrail trail = new AvatarTrail(
				player.getX(), player.getY(), player.getZ(),
				bodyRot, yRot, xRot,
				player.walkAnimation.position(),
				player.walkAnimation.speed(),
				player.isCrouching(),
				player.getSkin(),
				player.isModelPartShown(PlayerModelPart.HAT),
				player.isModelPartShown(PlayerModelPart.JACKET),
				player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG),
				player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG),
				player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE),
				player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE),
				player.isModelPartShown(PlayerModelPart.CAPE),
				snapshot
		);

		playerTrails.add(trail);
	}

	/** Gets all active trails for a player. */
	public static List<AvatarTrail> getTrails(int entityId) {
		// Returns the stored list itself, so the caller sees later changes made by tick. Entities
		// without trails get the immutable empty list.
		return trails.getOrDefault(entityId, Collections.emptyList());
	}

	public static boolean hasTrails(int entityId) {
		List<AvatarTrail> list = trails.get(entityId);
		return list != null && !list.isEmpty();
	}

	/** Clears all trails. */
	public static void clear() {
		trails.clear();
		activeEffects.clear();
		latestBoneSnapshots.clear();
	}

	private static class ActiveTrailEffect {
		int ticksRemaining;
		final int interval;
		int ticksSinceLastTrail;

		ActiveTrailEffect(int duration, int interval) {
			this.ticksRemaining = duration;
			this.interval = Math.max(1, interval);
			// Starting the counter at interval makes the first tick emit a trail at once.
			this.ticksSinceLastTrail = this.interval;
		}
	}
}
