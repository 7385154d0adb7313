/*
 * Lets a client request a pending dungeon instance for a dungeon id. The receiver runs a chain of
 * guards and returns silently at the first one that fails. The guards check that the id parses,
 * that a definition exists, that the sender is not already in a dungeon, that the cooldown for
 * that dungeon has expired at the current game time, and that the sender's level meets the
 * requirement. It then resolves which online players take part, either the sender's party or the
 * sender alone. It hands that set and the definition to DungeonPlacementHandler.createPending.
 */
package com.fenrolor.nawalo.common.network.server;

import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.party.Party;
import com.fenrolor.leklai.feature.party.PartyManager;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.PlayerDungeonComponent;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.data.DungeonEntry;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;
import com.fenrolor.nawalo.common.init.cca.NawaloEntityComponents;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public record CreateDungeonPayloadC2S(String dungeonId) implements CustomPacketPayload {
    public static final Type<CreateDungeonPayloadC2S> ID =
            new Type<>(Nawalo.id("create_dungeon"));

    /**
     * The payload is a single UTF-8 string, parsed into an Identifier only on receipt.
     */
    public static final StreamCodec<FriendlyByteBuf, CreateDungeonPayloadC2S> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CreateDungeonPayloadC2S::dungeonId,
                    CreateDungeonPayloadC2S::new
            );

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<CreateDungeonPayloadC2S> {
        /**
         * Returns null to reject the request. Without a party, the sender may enter alone only
         * when minGroupSize is at most 1. With a party, the full member count must lie within the
         * inclusive range; for example, with a minimum of 2 and a maximum of 4, a party of 5 is
         * refused.
         */
        private static @Nullable Set<UUID> resolveEligible(ServerPlayer leader, DungeonData data) {
            Party party = PartyManager.getPlayerParty(leader);
            if (party == null) {
                if (data.minGroupSize() > 1) return null;
                return Set.of(leader.getUUID());
            }
            int size = party.getMemberCount();
            if (size < data.minGroupSize() || size > data.maxGroupSize()) return null;
            Set<UUID> eligible = new HashSet<>();
            // Only online members are collected, so the set can be smaller than the member count
            // checked above.
            for (ServerPlayer p : leader.level().getServer().getPlayerList().getPlayers()) {
                if (party.isMember(p.getUUID())) eligible.add(p.getUUID());
            }
            return eligible;
    }

        @Override
        public void receive(CreateDungeonPayloadC2S payload, ServerPlayNetworking.@NonNull Context context) {
            ServerPlayer player = context.player();

            Identifier id = Identifier.tryParse(payload.dungeonId());
            if (id == null) return;

            DungeonData data = DungeonEntry.get(id);
            if (data == null) return;

            PlayerDungeonComponent comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);
            if (comp.isInDungeon()) return;

            long tick = player.level().getGameTime();
            // The cooldown is checked per dungeon id against world game time in ticks.
            if (!comp.isCooldownExpired(id, tick)) return;

            // Level requirement check; players without a level component count as level 0
            LivingLevelComponent levelComp = LeklaiEntityComponents.LIVING_LEVEL.getNullable(player);
            int playerLevel = levelComp != null ? levelComp.getLevelSystem().getLevel() : 0;
            // The comparison is strict, so a level equal to the requirement (for example, 10
            // against 10) is allowed.
            if (playerLevel < data.levelRequirement()) return;

            Set<UUID> eligible = resolveEligible(player, data);
            // A null result means the group-size rules failed.
            if (eligible == null) return;

            DungeonPlacementHandler.createPending(
                    player.level().getServer(), eligible, id, data
            );
        }
    }
}
