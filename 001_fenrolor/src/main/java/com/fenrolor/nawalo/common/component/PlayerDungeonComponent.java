/*
 * Holds a player's dungeon session: the current dungeon, the return position and origin world, the
 * spawn position inside, a flag for removal on respawn, and per-dungeon re-entry cooldowns
 * measured in game time. enterDungeon starts a session, setDungeonSpawnPos and markShouldExit
 * update it, and exitDungeon clears it while recording a cooldown for the dungeon just left. Every
 * mutator calls sync, but the sync packet carries only the dungeon ID, so on the client only
 * isInDungeon and getDungeonId reflect server state. All fields, cooldowns included, round-trip
 * through writeData and readData.
 */
package com.fenrolor.nawalo.common.component;

import com.fenrolor.nawalo.common.init.cca.NawaloEntityComponents;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Tracks a player's active dungeon state, portal cooldowns, and return position.
 * <p>
 * Only the current {@code dungeonId} (or its absence) is synced to the client.
 */
public final class PlayerDungeonComponent implements AutoSyncedComponent {

    private static final String TAG_PORTAL_RETURN = "portalReturnPos";
    private static final String TAG_DUNGEON_SPAWN = "dungeonSpawnPos";
    private static final String TAG_ORIGIN_WORLD  = "originWorld";
    private static final String TAG_DUNGEON_ID    = "dungeonId";
    private static final String TAG_COOLDOWNS     = "cooldowns";

    private final Player player;

    /** Dungeon ID → game-time tick when the cooldown expires. */
    private final Map<Identifier, Long> cooldowns = new HashMap<>();

    private @Nullable BlockPos portalReturnPos;
    private @Nullable BlockPos dungeonSpawnPos;
    private @Nullable Identifier originWorld;
    private @Nullable Identifier dungeonId;
    /** True when the player should be taken out of the dungeon on respawn. */
    private boolean shouldExitOnRespawn;

    public PlayerDungeonComponent(Player player) {
        this.player = player;
    }

    /**
     * Leaves dungeonSpawnPos untouched and clears any pending exit flag, so a flag set during an
     * earlier session does not carry over.
     */
    public void enterDungeon(Identifier dungeonId, BlockPos returnPos, Identifier originWorld) {
        this.dungeonId        = dungeonId;
        this.portalReturnPos  = returnPos;
        this.originWorld      = originWorld;
        this.shouldExitOnRespawn = false;
        NawaloEntityComponents.PLAYER_DUNGEON.sync(player);
    }

    /**
     * The cooldown is stored as an absolute expiry tick: exiting at tick 1000 with 3600 cooldown
     * ticks stores 4600. If no dungeon is active, no cooldown is recorded, but all fields are
     * still cleared.
     */
    public void exitDungeon(long currentTick, int cooldownTicks) {
        if (dungeonId != null) {
            cooldowns.put(dungeonId, currentTick + cooldownTicks);
        }
        dungeonId             = null;
        portalReturnPos       = null;
        dungeonSpawnPos       = null;
        originWorld           = null;
        shouldExitOnRespawn   = false;
        NawaloEntityComponents.PLAYER_DUNGEON.sync(player);
    }

    public void markShouldExit() {
        shouldExitOnRespawn = true;
        NawaloEntityComponents.PLAYER_DUNGEON.sync(player);
    }

    public boolean isInDungeon() { return dungeonId != null; }

    /**
     * An unknown ID defaults to an expiry of 0, which means no cooldown. At tick 4000 an expiry of
     * 4600 leaves 600 ticks, and at tick 5000 the negative difference is clamped to 0.
     */
    public long remainingCooldownTicks(Identifier id, long currentTick) {
        long expiry = cooldowns.getOrDefault(id, 0L);
        return Math.max(0, expiry - currentTick);
    }

    public boolean isCooldownExpired(Identifier id, long currentTick) {
        return remainingCooldownTicks(id, currentTick) == 0;
    }

    public @Nullable Identifier getDungeonId()        { return dungeonId; }
    public @Nullable BlockPos   getPortalReturnPos()  { return portalReturnPos; }
    public @Nullable BlockPos   getDungeonSpawnPos()  { return dungeonSpawnPos; }
    public @Nullable Identifier getOriginWorld()      { return originWorld; }
    public boolean shouldExitOnRespawn()              { return shouldExitOnRespawn; }

    public void setDungeonSpawnPos(BlockPos pos) {
        this.dungeonSpawnPos = pos;
        NawaloEntityComponents.PLAYER_DUNGEON.sync(player);
    }

    // ---- NBT ----

    @Override public void writeData(@NonNull ValueOutput out) {
        // Null fields are left out of the output, and readData turns those missing keys back into
        // null.
        if (portalReturnPos != null)
            out.store(TAG_PORTAL_RETURN, BlockPos.CODEC, portalReturnPos);
        if (dungeonSpawnPos != null)
            out.store(TAG_DUNGEON_SPAWN, BlockPos.CODEC, dungeonSpawnPos);
        if (originWorld != null)
            out.putString(TAG_ORIGIN_WORLD, originWorld.toString());
        if (dungeonId != null)
            out.putString(TAG_DUNGEON_ID, dungeonId.toString());
        out.putBoolean("shouldExitOnRespawn", shouldExitOnRespawn);
        // Cooldowns are packed into one string with one id=expiryTick; entry per dungeon. An empty
        // map writes no key at all.
        if (!cooldowns.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            cooldowns.forEach((id, tick) -> sb.append(id).append('=').append(tick).append(';'));
            out.putString(TAG_COOLDOWNS, sb.toString());
        }
    }

    @Override public void readData(ValueInput in) {
        portalReturnPos = in.read(TAG_PORTAL_RETURN, BlockPos.CODEC).orElse(null);
        dungeonSpawnPos = in.read(TAG_DUNGEON_SPAWN, BlockPos.CODEC).orElse(null);
        String owStr    = in.getStringOr(TAG_ORIGIN_WORLD, "");
        originWorld     = owStr.isEmpty() ? null : Identifier.tryParse(owStr);
        String diStr    = in.getStringOr(TAG_DUNGEON_ID, "");
        dungeonId       = diStr.isEmpty() ? null : Identifier.tryParse(diStr);
        shouldExitOnRespawn = in.getBooleanOr("shouldExitOnRespawn", false);
        // The map is cleared first so that entries missing from the saved data do not linger from
        // an earlier state.
        cooldowns.clear();
        String cdRaw    = in.getStringOr(TAG_COOLDOWNS, "");
        if (!cdRaw.isEmpty()) {
            // Entries with no '=', an ID that fails to parse or a non-numeric tick are skipped one
            // at a time rather than failing the whole load. The trailing ';' leaves no empty final
            // piece, because split drops trailing empty strings.
            for (String entry : cdRaw.split(";")) {
                int eq = entry.indexOf('=');
                if (eq < 0) continue;
                Identifier id = Identifier.tryParse(entry.substring(0, eq));
                if (id == null) continue;
                try {
                    cooldowns.put(id, Long.parseLong(entry.substring(eq + 1)));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    // ---- Sync ----

    @Override public void writeSyncPacket(@NonNull RegistryFriendlyByteBuf buf, @NonNull ServerPlayer recipient) {
        // Writes a presence flag, then the ID only when one is present. applySyncPacket must read
        // the values in this same order.
        buf.writeBoolean(dungeonId != null);
        if (dungeonId != null) buf.writeIdentifier(dungeonId);
    }

    @Override public void applySyncPacket(@NonNull RegistryFriendlyByteBuf buf) {
        boolean inDungeon = buf.readBoolean();
        if (inDungeon) {
            dungeonId = buf.readIdentifier();
        } else {
            dungeonId = null;
        }
    }
}
