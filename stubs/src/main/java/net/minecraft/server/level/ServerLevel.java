// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level.ServerLevel): a level run by a MinecraftServer: its players,
// forced chunks, ticking and the particles sent to players (nothing is shown here).
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, 0L);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerScoreboard getScoreboard() { return server.getScoreboard(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public StructureTemplateManager getStructureManager() { return server.getStructureManager(); }

    public long getSeed() { return seed; }

    /** The server players in this level. */
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /** Particles for the players near the position: nothing is shown here; returns how many players would get them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // Counts every player in the level; the game counts only players near enough to be sent
        // the particles.
        return players().size();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                                                         int count, double xDist, double yDist, double zDist, double speed) {
        return players().size();
    }

    /** Adds the entity and fires Fabric's ServerEntityEvents.ENTITY_LOAD for it (what Fabric API's hook here does). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** One server tick of this level: time advances, then entities and block entities tick. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored; the game's level tick also runs weather, chunks and scheduled
        // block ticks.
        tickTime();
        tickEntities();
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
