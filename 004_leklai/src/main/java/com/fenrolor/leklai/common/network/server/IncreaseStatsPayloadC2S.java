/*
 * Lets a player spend stat points on one StatTypes entry, either a single point or all of them at
 * once. On the server, Receiver looks up the sender's LivingLevelComponent, and single spends go
 * through tryIncreaseStat. The spend-all path calls useAllStatPoints on the living stats with the
 * configured maxStatValue. Only if at least one point was added does it refresh that stat's
 * effects and sync the component.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.stat.StatTypes;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record IncreaseStatsPayloadC2S(StatTypes statType, boolean spendAll) implements class_8710 {
	public static final class_8710.class_9154<IncreaseStatsPayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("increase_stats"));

	public static final class_9139<class_2540, IncreaseStatsPayloadC2S> CODEC =
			class_9139.method_56438(IncreaseStatsPayloadC2S::encode, IncreaseStatsPayloadC2S::decode);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	/**
	 * encode writes statType and then spendAll; decode must read them in that same order, or the
	 * enum and the boolean would be misread.
	 */
	public void encode(class_2540 buf) {
		buf.method_10817(this.statType);
		buf.method_52964(this.spendAll);
	}

	public static IncreaseStatsPayloadC2S decode(class_2540 buf) {
		StatTypes statType = buf.method_10818(StatTypes.class);
		boolean spendAll = buf.readBoolean();
		return new IncreaseStatsPayloadC2S(statType, spendAll);
	}

	public static void send(StatTypes statType) {
		ClientPlayNetworking.send(new IncreaseStatsPayloadC2S(statType, false));
	}

	public static void sendAll(StatTypes statType) {
		ClientPlayNetworking.send(new IncreaseStatsPayloadC2S(statType, true));
	}

	public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<IncreaseStatsPayloadC2S> {

		public Receiver() {
		}

		public void receive(IncreaseStatsPayloadC2S payload, ServerPlayNetworking.Context context) {
			LivingLevelComponent component = LeklaiEntityComponents.LIVING_LEVEL.get(context.player());

			if (payload.spendAll) {
				// Spend all stat points
				int maxStatValue = LeklaiServerConfig.getInstance().maxStatValue;
				int added = component.getLivingStats().useAllStatPoints(payload.statType, maxStatValue);
				// When useAllStatPoints returns 0, for example because nothing could be added, no
				// effects are refreshed and nothing is synced.
				if (added > 0) {
					component.refreshStatEffectsInternal(payload.statType);
					component.sync();
				}
			} else {
				// Spend one point
				component.tryIncreaseStat(payload.statType, 1);
			}
		}
	}
}
