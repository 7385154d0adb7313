// Stand-in for Fabric API's PlayerLookup (net.fabricmc.fabric.api.networking.v1.PlayerLookup): finds the server players to send to.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Every player on the server. */
    public static Collection<ServerPlayer> all(MinecraftServer server) {
        return new ArrayList<>(server.getPlayerList().getPlayers());
    }

    /** The players of {@code level}. */
    public static Collection<ServerPlayer> world(ServerLevel level) {
        return new ArrayList<>(level.players());
    }

    /** The players that see {@code entity}: the players of its (server) level, without the entity itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        // Every other player of the level counts in this stub, with no tracking range, unlike
        // Fabric, which returns only players whose entity tracker follows the entity.
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity) out.add(player);
            }
        }
        return out;
    }

    /** The players of {@code level} within {@code radius} blocks of {@code pos}. */
    public static Collection<ServerPlayer> around(ServerLevel level, Vec3 pos, double radius) {
        double max = radius * radius;
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos) <= max) out.add(player);
        }
        return out;
    }
}
