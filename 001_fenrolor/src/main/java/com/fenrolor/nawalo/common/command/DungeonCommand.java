/*
 * Builds the /dungeon command tree for starting and leaving dungeon instances, inspecting loaded
 * dungeon definitions, stamping structure pieces into the world for inspection, and drafting
 * jigsaw template pools. register assembles the subcommands; create runs a chain of checks on the
 * invoking player before gathering party members and handing their UUIDs to
 * DungeonPlacementHandler, and leave also delegates to that handler. The pool subcommands share
 * one static in-memory map of drafts: add appends entries, list and clear read or empty it, save
 * renders a draft as template-pool JSON into chat and the log, and validate cross-checks each
 * draft piece's jigsaw targets and pools against every nawalo structure and the loaded pool
 * registry. Handlers return 1 on success and 0 on failure as the Brigadier command result.
 */
package com.fenrolor.nawalo.common.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.party.Party;
import com.fenrolor.leklai.feature.party.PartyManager;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.PlayerDungeonComponent;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.component.living.NawaloMobData;
import com.fenrolor.nawalo.common.data.DungeonEntry;
import com.fenrolor.nawalo.common.data.NawaloMobEntry;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;
import com.fenrolor.nawalo.common.init.cca.NawaloEntityComponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * /dungeon create [dungeon_id]
 * /dungeon leave
 * /dungeon list
 * /dungeon info [dungeon_id]
 * /dungeon piece [name]          — place a structure at your position
 * /dungeon pieces                — place every nawalo structure in a grid
 * /dungeon pool add [pool_id] [structure] [weight]   — build a pool draft
 * /dungeon pool list [pool_id]   — show entries in draft
 * /dungeon pool save [pool_id] [fallback]            — generate JSON + print
 * /dungeon pool clear [pool_id]  — clear a draft (or all if no id)
 * /dungeon pool validate [pool_id] — check jigsaw targets/pools of a draft (or all)
 */
public final class DungeonCommand {

    // ── Pool builder state ────────────────────────────────────────────────────

    private static final Map<String, List<PoolEntry>> POOL_BUILDER = new LinkedHashMap<>();
    /**
     * Number of pieces placed side by side along X by /dungeon pieces before the cursor wraps to a
     * new row further along Z.
     */
    private static final int GRID_COLS = 5;
    /**
     * Blocks of empty space left between neighbouring pieces in the grid, both along a row and
     * between rows.
     */
    private static final int GRID_GAP  = 6;

    /**
     * One draft pool element: a structure path that is later prefixed with the nawalo namespace,
     * and its weight (1 to 150 from the command, 1 when omitted). Drafts live in the static
     * POOL_BUILDER map, keyed by the pool id as typed, shared by every command source and held
     * only in memory; its insertion order decides the order in which drafts are listed and
     * validated.
     */
    private record PoolEntry(String structure, int weight) {}

    /**
     * Static holder only; never instantiated.
     */
    private DungeonCommand() {}

    /**
     * Root literal; each subcommand builder below supplies its own branch and executor. The
     * returned builder does nothing until it is registered with a command dispatcher.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("dungeon")
            .then(createCommand())
            .then(leaveCommand())
            .then(listCommand())
            .then(infoCommand())
            .then(pieceCommand())
            .then(piecesCommand())
            .then(poolCommand());
    }

    // ── create ────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> createCommand() {
        // Only the branch with a dungeon id has an executor, so "/dungeon create" alone is an
        // incomplete command.
        return Commands.literal("create")
            .then(dungeonIdArg().executes(DungeonCommand::createDungeon));
    }

    /**
     * Shared by create and info so both use the same custom dungeon-id argument type and argument
     * name.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> dungeonIdArg() {
        return Commands.argument("dungeon_id", DungeonIdArgumentType.dungeonId());
    }

    private static Identifier parseDungeonId(CommandContext<CommandSourceStack> ctx) {
        // tryParse yields null for a malformed id instead of throwing, and the callers turn that
        // null into an error reply.
        return Identifier.tryParse(DungeonIdArgumentType.get(ctx));
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each sending its own message:
     * valid id, known dungeon, not already in a dungeon, no cooldown, enough level, then party
     * size. Only the invoking player's dungeon state, cooldown and level are checked; other party
     * members are just collected.
     */
    private static int createDungeon(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player;
        // A non-player source such as the console makes getPlayerOrException throw, and the
        // command returns 0 without a message.
        try { player = ctx.getSource().getPlayerOrException(); }
        catch (Exception e) { return 0; }

        Identifier dungeonId = parseDungeonId(ctx);
        if (dungeonId == null) {
            player.sendSystemMessage(Component.literal("Invalid dungeon ID.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // A null lookup means no dungeon definition is loaded under this id.
        DungeonData data = DungeonEntry.get(dungeonId);
        if (data == null) {
            player.sendSystemMessage(Component.literal("Unknown dungeon: " + dungeonId).withStyle(ChatFormatting.RED));
            return 0;
        }

        PlayerDungeonComponent comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);

        // Refusing here keeps a player from being queued into a second instance while one is
        // active.
        if (comp.isInDungeon()) {
            player.sendSystemMessage(Component.literal("You are already in a dungeon.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Cooldowns are measured in game ticks of the player's current level.
        long tick = player.level().getGameTime();
        long remaining = comp.remainingCooldownTicks(dungeonId, tick);
        if (remaining > 0) {
            // Integer division by 20 ticks per second truncates, so 130 remaining ticks shows as
            // "6s", and anything under 20 ticks shows as "0s" while still blocking.
            player.sendSystemMessage(Component.literal("Cooldown: " + remaining / 20 + "s remaining.").withStyle(ChatFormatting.YELLOW));
            return 0;
        }

        // A player without the level component counts as level 0, so any dungeon with a positive
        // requirement is refused for them.
        var levelComp = LeklaiEntityComponents.LIVING_LEVEL.getNullable(player);
        int playerLevel = levelComp != null ? levelComp.getLevelSystem().getLevel() : 0;
        if (playerLevel < data.levelRequirement()) {
            player.sendSystemMessage(Component.literal("Requires level " + data.levelRequirement() + " (you are " + playerLevel + ").").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Null means the party check failed and its reason has already been sent, so nothing more
        // is said here.
        List<ServerPlayer> participants = resolveParticipants(player, data);
        if (participants == null) return 0;

        MinecraftServer srv = player.level().getServer();
        if (srv == null) return 0;

        // Only UUIDs are passed on; collecting into a set also drops any duplicates.
        Set<UUID> eligible = participants.stream()
            .map(Entity::getUUID)
            .collect(Collectors.toSet());
        // The instance is not entered here; this call receives the server, the eligible UUIDs, the
        // id and the definition, and the player is told to watch the HUD.
        DungeonPlacementHandler.createPending(srv, eligible, dungeonId, data);
        player.sendSystemMessage(Component.literal("Dungeon instance is being prepared — watch the HUD to join.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Returns the online players who take part, or null after messaging the leader. Without a
     * party, only dungeons whose minimum group size is 1 or less are allowed, and the leader goes
     * alone. With a party, the full member count must lie within min..max inclusive; for min 2 and
     * max 4, a party of 5 is refused. The count includes every member, but only members online on
     * this server are collected, so the returned list can be shorter than the count that passed.
     */
    private static List<ServerPlayer> resolveParticipants(ServerPlayer leader, DungeonData data) {
        Party party = PartyManager.getPlayerParty(leader);
        if (party == null) {
            if (data.minGroupSize() > 1) {
                leader.sendSystemMessage(Component.literal("This dungeon requires a party of at least " + data.minGroupSize() + ".").withStyle(ChatFormatting.RED));
                return null;
            }
            return List.of(leader);
        }
        int partySize = party.getMemberCount();
        if (partySize < data.minGroupSize() || partySize > data.maxGroupSize()) {
            leader.sendSystemMessage(Component.literal(
                "Party must be " + data.minGroupSize() + "-" + data.maxGroupSize()
                + " players (currently " + partySize + ").").withStyle(ChatFormatting.RED));
            return null;
        }

        MinecraftServer server = leader.level().getServer();
        if (server == null) return null;
        List<ServerPlayer> members = new ArrayList<>();
        // Scans every online player and keeps party members, so offline members are left out and
        // the order follows the server's player list, not the party.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (party.isMember(p.getUUID())) members.add(p);
        }
        return members;
    }

    // ── leave ─────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> leaveCommand() {
        // Without an active dungeon there is nothing to leave, so the command reports it and
        // returns 0 rather than calling exit.
        return Commands.literal("leave")
            .executes(ctx -> {
                ServerPlayer player;
                try { player = ctx.getSource().getPlayerOrException(); }
                catch (Exception e) { return 0; }

                PlayerDungeonComponent comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);
                if (!comp.isInDungeon()) {
                    player.sendSystemMessage(Component.literal("You are not in a dungeon.").withStyle(ChatFormatting.YELLOW));
                    return 0;
                }
                // All exit work is left to DungeonPlacementHandler; this command only checks the
                // precondition.
                DungeonPlacementHandler.exit(player);
                return 1;
            });
    }

    // ── list ──────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> listCommand() {
        // Lists every loaded dungeon as id, level requirement and group size range, for example "
        // example:crypt  Lv.10  2-4p".
        return Commands.literal("list")
            .executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                // ids() is checked first so an empty set of definitions gets one notice instead of
                // a bare header.
                if (DungeonEntry.ids().isEmpty()) {
                    source.sendSuccess(() -> Component.literal("No dungeons loaded.").withStyle(ChatFormatting.YELLOW), false);
                    return 1;
                }
                source.sendSuccess(() -> Component.literal("=== Dungeons ===").withStyle(ChatFormatting.GOLD), false);
                DungeonEntry.all().forEach((id, data) ->
                    source.sendSuccess(() -> Component.literal(
                        " " + id + "  Lv." + data.levelRequirement()
                        + "  " + data.minGroupSize() + "-" + data.maxGroupSize() + "p"
                    ).withStyle(ChatFormatting.GREEN), false));
                return 1;
            });
    }

    // ── piece ─────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> pieceCommand() {
        // Places a single structure template from the nawalo namespace at the player's feet.
        return Commands.literal("piece")
            .then(Commands.argument("name", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // Suggestions come from every .nbt resource under a structure folder in the
                    // nawalo namespace, with the folder prefix and extension stripped, so
                    // "structure/rooms/hall.nbt" is offered as "rooms/hall"; sorting keeps tab
                    // completion in a stable order.
                    ctx.getSource().getServer().getResourceManager()
                        .listResources("structure", id -> id.getNamespace().equals("nawalo") && id.getPath().endsWith(".nbt"))
                        .keySet().stream()
                        .map(id -> id.getPath().replace("structure/", "").replace(".nbt", ""))
                        .sorted()
                        .forEach(builder::suggest);
                    return builder.buildFuture();
                })
                .executes(ctx -> placePiece(ctx))
            );
    }

    private static int placePiece(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player;
        try { player = ctx.getSource().getPlayerOrException(); }
        catch (Exception e) { return 0; }

        String name = StringArgumentType.getString(ctx, "name");
        // The typed name is always put in the nawalo namespace, so templates from other namespaces
        // cannot be placed with this command.
        Identifier id = Identifier.parse("nawalo:" + name);
        // The structure manager returns an empty Optional when no template exists under the id,
        // which is reported as "Not found".
        Optional<StructureTemplate> template = player.level().getServer()
            .getStructureManager().get(id);

        if (template.isEmpty()) {
            player.sendSystemMessage(Component.literal("Not found: " + id).withStyle(ChatFormatting.RED));
            return 0;
        }

        ServerLevel level = player.level();
        // The player's block position serves as both placement origin and pivot, and default
        // settings apply no rotation or mirroring, so the template's minimum corner lands on the
        // player's block.
        template.get().placeInWorld(level, player.blockPosition(), player.blockPosition(),
            new StructurePlaceSettings(), level.getRandom(), Block.UPDATE_CLIENTS);

        player.sendSystemMessage(
            Component.literal("Placed: ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(id.toString()).withStyle(ChatFormatting.WHITE))
        );
        return 1;
    }

    // ── pieces ────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> piecesCommand() {
        // Lays out every nawalo structure template in a grid starting at the player's position,
        // for side-by-side inspection.
        return Commands.literal("pieces")
            .executes(ctx -> placeAllPieces(ctx));
    }

    private static int placeAllPieces(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player;
        try { player = ctx.getSource().getPlayerOrException(); }
        catch (Exception e) { return 0; }

        StructureTemplateManager manager = player.level().getServer().getStructureManager();
        ResourceManager resourceManager = player.level().getServer().getResourceManager();

        // Resource paths become ids the same way as in the piece suggestions, then are sorted by
        // path so the grid order is the same across runs.
        List<Identifier> ids = resourceManager
            .listResources("structure", id -> id.getNamespace().equals("nawalo") && id.getPath().endsWith(".nbt"))
            .keySet().stream()
            .map(id -> Identifier.parse("nawalo:" + id.getPath().replace("structure/", "").replace(".nbt", "")))
            .sorted(Comparator.comparing(Identifier::getPath))
            .toList();

        if (ids.isEmpty()) {
            player.sendSystemMessage(Component.literal("No nawalo structures found.").withStyle(ChatFormatting.RED));
            return 0;
        }

        ServerLevel level = player.level();
        BlockPos origin = player.blockPosition();
        StructurePlaceSettings settings = new StructurePlaceSettings();
        // cursorX and cursorZ are offsets from origin for the next piece, rowMaxZ is the deepest
        // piece in the current row, and col counts pieces placed in that row.
        int cursorX = 0;
        int cursorZ = 0;
        int rowMaxZ = 0;
        int col = 0;

        player.sendSystemMessage(Component.literal("=== Placed structures ===").withStyle(ChatFormatting.GOLD));

        for (Identifier id : ids) {
            Optional<StructureTemplate> opt = manager.get(id);
            // An id that lists a file but has no loadable template is skipped without moving the
            // cursor, so it leaves no gap in the grid.
            if (opt.isEmpty()) continue;

            StructureTemplate template = opt.get();
            Vec3i size = template.getSize();
            // All pieces share the origin's Y, so the grid is flat and every row starts at the
            // origin's X.
            BlockPos placePos = origin.offset(cursorX, 0, cursorZ);

            // gold block marker on top
            level.setBlock(placePos.above(size.getY()), Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);

            // The gold marker was set size.getY() above placePos, one block over the template's
            // top layer, so placing the template does not cover it.
            template.placeInWorld(level, placePos, placePos, settings, level.getRandom(), Block.UPDATE_CLIENTS);

            String label = id.getPath();
            int px = placePos.getX();
            int pz = placePos.getZ();
            // Reports the X and Z of each piece's corner so it can be found again; its Y always
            // equals the player's.
            player.sendSystemMessage(
                Component.literal("  " + label + " ").withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal("→ (" + px + ", " + pz + ")").withStyle(ChatFormatting.GRAY))
            );

            // advance grid cursor
            rowMaxZ = Math.max(rowMaxZ, size.getZ());
            // The next piece starts after this one's width plus the gap; with GRID_GAP 6, a piece
            // 10 wide moves the cursor from 0 to 16.
            cursorX += size.getX() + GRID_GAP;
            col++;
            // After GRID_COLS pieces the row wraps: X returns to 0 and Z moves past the deepest
            // piece of the finished row plus the gap, so a row whose deepest piece is 12 long
            // advances cursorZ by 18. Rows never overlap even when pieces in a row differ in
            // depth.
            if (col >= GRID_COLS) {
                col = 0;
                cursorX = 0;
                cursorZ += rowMaxZ + GRID_GAP;
                rowMaxZ = 0;
            }
        }

        // The reported count is the size of the id list that was found.
        player.sendSystemMessage(Component.literal("Done — " + ids.size() + " pieces placed.").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    // ── info ──────────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> infoCommand() {
        // Prints one dungeon definition: level requirement, group range, cooldown, structure pool
        // and the resolved mob pool.
        return Commands.literal("info")
            .then(dungeonIdArg()
                .executes(ctx -> {
                    Identifier dungeonId = parseDungeonId(ctx);
                    // The ternary keeps the lookup from running on the null produced by a
                    // malformed id; both cases end in the same failure reply.
                    DungeonData data = dungeonId != null? DungeonEntry.get(dungeonId) : null;
                    CommandSourceStack source = ctx.getSource();

                    if (data == null) {
                        source.sendFailure(Component.literal("Unknown dungeon: " + dungeonId));
                        return 0;
                    }
                    source.sendSuccess(() -> Component.literal("=== " + dungeonId + " ===").withStyle(ChatFormatting.GOLD), false);
                    source.sendSuccess(() -> Component.literal("Level req: " + data.levelRequirement()).withStyle(ChatFormatting.WHITE), false);
                    source.sendSuccess(() -> Component.literal("Group: " + data.minGroupSize() + "-" + data.maxGroupSize()).withStyle(ChatFormatting.WHITE), false);
                    // Cooldown is shown in whole seconds at 20 ticks each, truncated, so 610 ticks
                    // prints "30s".
                    source.sendSuccess(() -> Component.literal("Cooldown: " + data.cooldownTicks() / 20 + "s").withStyle(ChatFormatting.WHITE), false);
                    source.sendSuccess(() -> Component.literal("Pool: " + data.structurePool()).withStyle(ChatFormatting.WHITE), false);
                    // The mob section and its header are skipped entirely when the dungeon lists
                    // no mobs.
                    if (!data.mobPool().isEmpty()) {
                        source.sendSuccess(() -> Component.literal("Mob pool:").withStyle(ChatFormatting.YELLOW), false);
                        data.mobPool().forEach(mobId -> {
                            // Each mob id is looked up in the loaded mob entries; a hit prints its
                            // entity type, level and both experience rewards.
                            NawaloMobData mob = NawaloMobEntry.get(mobId);
                            if (mob != null) {
                                source.sendSuccess(() -> Component.literal(
                                    "  [" + mobId.getPath() + "] " + mob.entityType()
                                    + " → Lv." + mob.level()
                                    + " | " + mob.exp() + "xp | " + mob.classExp() + "cxp"
                                ).withStyle(ChatFormatting.GRAY), false);
                            } else {
                                // An id with no loaded entry is still listed, greyed and marked
                                // unloaded, so references to missing mobs stay visible.
                                source.sendSuccess(() -> Component.literal("  " + mobId + " (unloaded)").withStyle(ChatFormatting.DARK_GRAY), false);
                            }
                        });
                    }
                    return 1;
                })
            );
    }

    // ── pool (draft builder) ──────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> poolCommand() {
        // Draft builder for jigsaw template pools; every branch reads or writes the shared
        // POOL_BUILDER map, and nothing in this class writes a draft to disk.
        return Commands.literal("pool")
            // /dungeon pool add <pool_id> <structure> [weight]
            .then(Commands.literal("add")
                .then(Commands.argument("pool_id", StringArgumentType.word())
                    .then(Commands.argument("structure", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Same structure suggestions as the piece command: nawalo .nbt paths
                            // without the folder prefix or extension.
                            ctx.getSource().getServer().getResourceManager()
                                .listResources("structure", id -> id.getNamespace().equals("nawalo") && id.getPath().endsWith(".nbt"))
                                .keySet().stream()
                                .map(id -> id.getPath().replace("structure/", "").replace(".nbt", ""))
                                .sorted()
                                .forEach(builder::suggest);
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("weight", IntegerArgumentType.integer(1, 150))
                            .executes(ctx -> poolAdd(ctx, IntegerArgumentType.getInteger(ctx, "weight")))
                        )
                        .executes(ctx -> poolAdd(ctx, 1))
                    )
                )
            )
            // /dungeon pool list [pool_id]
            .then(Commands.literal("list")
                .then(Commands.argument("pool_id", StringArgumentType.word())
                    .executes(ctx -> poolList(ctx, StringArgumentType.getString(ctx, "pool_id")))
                )
                .executes(ctx -> poolListAll(ctx))
            )
            // /dungeon pool save <pool_id> [fallback]
            .then(Commands.literal("save")
                .then(Commands.argument("pool_id", StringArgumentType.word())
                    .then(Commands.argument("fallback", StringArgumentType.word())
                        .executes(ctx -> poolSave(ctx, StringArgumentType.getString(ctx, "fallback")))
                    )
                    .executes(ctx -> poolSave(ctx, "minecraft:empty"))
                )
            )
            // /dungeon pool clear [pool_id]
            .then(Commands.literal("clear")
                .then(Commands.argument("pool_id", StringArgumentType.word())
                    .executes(ctx -> {
                        // Removing an id that has no draft does nothing, but the same confirmation
                        // is still sent.
                        String id = StringArgumentType.getString(ctx, "pool_id");
                        POOL_BUILDER.remove(id);
                        ctx.getSource().sendSuccess(() -> Component.literal("Cleared pool: " + id).withStyle(ChatFormatting.YELLOW), false);
                        return 1;
                    })
                )
                .executes(ctx -> {
                    // Without an id, every draft is dropped at once.
                    POOL_BUILDER.clear();
                    ctx.getSource().sendSuccess(() -> Component.literal("Cleared all pool drafts.").withStyle(ChatFormatting.YELLOW), false);
                    return 1;
                })
            )
            // /dungeon pool validate <pool_id>   — check every piece in the pool by target-string matching
            .then(Commands.literal("validate")
                .then(Commands.argument("pool_id", StringArgumentType.word())
                    .executes(ctx -> poolValidate(ctx, StringArgumentType.getString(ctx, "pool_id")))
                )
                .executes(DungeonCommand::poolValidateAll)
            );
    }

    /**
     * Appends without checking for duplicates, so adding the same structure twice gives two
     * entries, which doubles its share in the saved pool. Neither the pool id nor the structure is
     * checked to exist here; validate does that.
     */
    private static int poolAdd(CommandContext<CommandSourceStack> ctx, int weight) {
        String poolId    = StringArgumentType.getString(ctx, "pool_id");
        String structure = StringArgumentType.getString(ctx, "structure");
        // computeIfAbsent creates the list on the first add to a pool id, so later adds append to
        // that same list.
        POOL_BUILDER.computeIfAbsent(poolId, k -> new ArrayList<>())
            .add(new PoolEntry(structure, weight));
        // Read back after the append, so the reported total includes the new entry: the first add
        // to a pool reports 1.
        final int count = POOL_BUILDER.get(poolId).size();
        ctx.getSource().sendSuccess(() ->
            Component.literal("[pool:" + poolId + "] +").withStyle(ChatFormatting.AQUA)
                .append(Component.literal(" nawalo:" + structure).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  weight=" + weight + "  (total: " + count + " pieces)").withStyle(ChatFormatting.GRAY)),
            false);
        return 1;
    }

    /**
     * A missing pool id and an empty list are reported the same way, as empty, with a success
     * result.
     */
    private static int poolList(CommandContext<CommandSourceStack> ctx, String poolId) {
        List<PoolEntry> entries = POOL_BUILDER.get(poolId);
        CommandSourceStack src = ctx.getSource();
        if (entries == null || entries.isEmpty()) {
            src.sendSuccess(() -> Component.literal("Pool '" + poolId + "' is empty.").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        src.sendSuccess(() -> Component.literal("=== pool: " + poolId + " ===").withStyle(ChatFormatting.GOLD), false);
        for (int i = 0; i < entries.size(); i++) {
            PoolEntry e = entries.get(i);
            // Lambdas can only capture effectively final locals, so the loop index is copied
            // before building the message; positions are shown zero-based.
            final int idx = i;
            src.sendSuccess(() ->
                Component.literal("  [" + idx + "] ")
                    .append(Component.literal("nawalo:" + e.structure()).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("  w=" + e.weight()).withStyle(ChatFormatting.GRAY)),
                false);
        }
        return 1;
    }

    /**
     * Summarises each draft by id and entry count, in the order the drafts were first created.
     */
    private static int poolListAll(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        if (POOL_BUILDER.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No pool drafts. Use /dungeon pool add <pool_id> <structure>").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        src.sendSuccess(() -> Component.literal("=== Pool drafts ===").withStyle(ChatFormatting.GOLD), false);
        POOL_BUILDER.forEach((id, list) ->
            src.sendSuccess(() -> Component.literal("  " + id + "  (" + list.size() + " pieces)").withStyle(ChatFormatting.GREEN), false));
        return 1;
    }

    /**
     * Renders a draft as template-pool JSON, sends it to the source one line per message, and
     * writes it to the server log. Without a fallback argument the fallback is "minecraft:empty".
     * The pool id goes into "name" exactly as typed, while the suggested file path places it under
     * the nawalo namespace.
     */
    private static int poolSave(CommandContext<CommandSourceStack> ctx, String fallback) {
        String poolId = StringArgumentType.getString(ctx, "pool_id");
        List<PoolEntry> entries = POOL_BUILDER.get(poolId);
        CommandSourceStack src = ctx.getSource();

        if (entries == null || entries.isEmpty()) {
            src.sendFailure(Component.literal("Pool '" + poolId + "' has no pieces. Add some first with /dungeon pool add"));
            return 0;
        }

        // Build JSON
        StringBuilder sb = new StringBuilder();
        // The JSON is assembled by hand with fixed two-space indentation; every element is a
        // single pool element with the empty processor list and rigid projection, and its location
        // gets the nawalo prefix.
        sb.append("{\n");
        sb.append("  \"name\": \"").append(poolId).append("\",\n");
        sb.append("  \"fallback\": \"").append(fallback).append("\",\n");
        sb.append("  \"elements\": [\n");

        for (int i = 0; i < entries.size(); i++) {
            PoolEntry e = entries.get(i);
            sb.append("    {\n");
            sb.append("      \"weight\": ").append(e.weight()).append(",\n");
            sb.append("      \"element\": {\n");
            sb.append("        \"location\": \"nawalo:").append(e.structure()).append("\",\n");
            sb.append("        \"processors\": \"minecraft:empty\",\n");
            sb.append("        \"projection\": \"rigid\",\n");
            sb.append("        \"element_type\": \"minecraft:single_pool_element\"\n");
            sb.append("      }\n");
            sb.append("    }");
            // A comma follows every element but the last, so two entries give "}," then "}" and
            // the array stays valid JSON.
            if (i < entries.size() - 1) sb.append(",");
            sb.append("\n");
        }

        sb.append("  ]\n");
        sb.append("}");

        final String json = sb.toString();
        // Shown only as a hint for where the file belongs.
        final String filePath = "data/nawalo/worldgen/template_pool/" + poolId + ".json";

        src.sendSuccess(() -> Component.literal("=== Generated pool JSON ===").withStyle(ChatFormatting.GOLD), false);
        src.sendSuccess(() -> Component.literal("File path: ").withStyle(ChatFormatting.YELLOW)
            .append(Component.literal(filePath).withStyle(ChatFormatting.WHITE)), false);

        // Print JSON line by line
        for (String line : json.split("\n")) {
            // Each line goes out as its own message so the indentation is kept line by line in
            // chat.
            src.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.GREEN), false);
        }

        // The log gets the whole JSON as one entry, with the pool id on its header line.
        Nawalo.LOGGER.info("[PoolBuilder] {} —\n{}", poolId, json);
        return 1;
    }

    // ── pool validate ─────────────────────────────────────────────────────────

    /**
     * /dungeon pool validate [pool_id] — check every piece added to a pool (or every draft).
     *
     * For each piece, reports:
     *  - whether the structure exists,
     *  - each jigsaw block's name, target and pool,
     *  - whether that target string matches some jigsaw Name in ANY nawalo structure,
     *  - whether the target pool exists (in minecraft's registry or in current drafts).
     */
    private static int poolValidateAll(CommandContext<CommandSourceStack> ctx) {
        // Validates every draft in insertion order; an empty draft map is a failure with result 0.
        CommandSourceStack src = ctx.getSource();
        if (POOL_BUILDER.isEmpty()) {
            src.sendFailure(Component.literal("No pool drafts to validate."));
            return 0;
        }
        boolean allOk = true;
        for (var e : POOL_BUILDER.entrySet()) {
            // &= on booleans does not short-circuit, so every draft is validated and reported even
            // after one fails; the result is 1 only if all pass.
            allOk &= runValidation(src, e.getKey(), e.getValue());
        }
        return allOk ? 1 : 0;
    }

    private static int poolValidate(CommandContext<CommandSourceStack> ctx, String poolId) {
        CommandSourceStack src = ctx.getSource();
        // Same missing-or-empty check as poolSave, also a failure returning 0.
        List<PoolEntry> entries = POOL_BUILDER.get(poolId);
        if (entries == null || entries.isEmpty()) {
            src.sendFailure(Component.literal("Pool '" + poolId + "' has no pieces. Add some first with /dungeon pool add"));
            return 0;
        }
        return runValidation(src, poolId, entries) ? 1 : 0;
    }

    /**
     * Returns true only when no issues are counted. It first gathers every jigsaw name from all
     * nawalo structures and every known pool id, then walks the draft's pieces: a missing template
     * counts one issue, a piece without jigsaws passes as a dead end, and each jigsaw with a bad
     * target, a bad pool or both counts one issue. The name and pool sets are rebuilt on each
     * call, so validating all drafts reloads them once per draft.
     */
    private static boolean runValidation(CommandSourceStack src, String poolId, List<PoolEntry> entries) {
        MinecraftServer server = src.getServer();
        var structureManager = server.getStructureManager();

        // 1) Build the union of every jigsaw Name in every nawalo structure (resolved
        //    against default rotation — fine, jigsaw names don't change with world rotation).
        Set<Identifier> knownNames = new HashSet<>();
        // Names are gathered from every nawalo structure, not just the draft's pieces, so a target
        // can be satisfied by a piece that belongs to another pool.
        for (Identifier structId : listNawaloStructureIds(server)) {
            Optional<StructureTemplate> t = structureManager.get(structId);
            if (t.isEmpty()) continue;
            t.get().getJigsaws(BlockPos.ZERO, Rotation.NONE)
                .forEach(j -> knownNames.add(j.name()));
        }

        // 2) Pools: anything registered in the worldgen registry + drafts in POOL_BUILDER.
        Set<Identifier> knownPools = new HashSet<>();
        // Draft ids are given the nawalo namespace, matching the path the save command suggests,
        // so a jigsaw pointing at an unsaved draft still passes.
        POOL_BUILDER.keySet().forEach(id -> knownPools.add(Identifier.parse("nawalo:" + id)));
        // When the template pool registry is present, every registered pool id is added; otherwise
        // only drafts count as known pools.
        server.registryAccess().lookup(Registries.TEMPLATE_POOL).ifPresent(
            reg -> reg.listElementIds().forEach(k -> knownPools.add(k.identifier())));

        src.sendSuccess(() ->
            Component.literal("=== Validating pool: " + poolId + " ===").withStyle(ChatFormatting.GOLD), false);

        int warnings = 0;
        for (PoolEntry entry : entries) {
            // Drafts store bare paths, so the nawalo prefix is added back here, as in save.
            Identifier structId = Identifier.parse("nawalo:" + entry.structure());
            Optional<StructureTemplate> template = structureManager.get(structId);
            if (template.isEmpty()) {
                src.sendFailure(Component.literal(
                    "  x " + structId + " — structure not found on disk"));
                // A missing piece counts one issue, and its jigsaws cannot be checked.
                warnings++;
                continue;
            }

            List<StructureTemplate.JigsawBlockInfo> jigsaws =
                template.get().getJigsaws(BlockPos.ZERO, Rotation.NONE);

            // A piece with zero jigsaws is a valid dead-end, not an error.
            if (jigsaws.isEmpty()) {
                src.sendSuccess(() ->
                    Component.literal("  " + entry.structure() + " — no jigsaw blocks (dead end)")
                        .withStyle(ChatFormatting.GRAY), false);
                continue;
            }

            for (StructureTemplate.JigsawBlockInfo j : jigsaws) {
                Identifier target = j.target();
                Identifier pool   = j.pool().identifier();
                // minecraft:empty is accepted for both target and pool, since a jigsaw set to it
                // does not link to anything.
                boolean targetOk = target.equals(EMPTY_REF) || knownNames.contains(target);
                boolean poolOk   = pool.equals(EMPTY_REF)   || knownPools.contains(pool);

                if (targetOk && poolOk) {
                    src.sendSuccess(() -> Component.literal("  " + entry.structure() + " ")
                        .append(Component.literal("[name=" + j.name() + " target=" + target + " pool=" + pool + "]")
                            .withStyle(ChatFormatting.GREEN)), false);
                } else {
                    // Counted once per jigsaw even when both target and pool fail, though each
                    // failure gets its own message.
                    warnings++;
                    if (!targetOk) {
                        src.sendFailure(Component.literal(
                            "  ! " + entry.structure() + " — target '" + target + "' has no matching jigsaw Name in any nawalo structure (typo?)"));
                    }
                    if (!poolOk) {
                        src.sendFailure(Component.literal(
                            "  ! " + entry.structure() + " — pool '" + pool + "' is not a loaded template pool or a current draft (typo, or save it first)"));
                    }
                }
            }
        }

        // Copied to a final local so the message lambdas can capture it.
        final int finalWarnings = warnings;
        if (finalWarnings == 0) {
            src.sendSuccess(() -> Component.literal("No issues found.").withStyle(ChatFormatting.GREEN), false);
        } else {
            src.sendSuccess(() -> Component.literal(finalWarnings + " issue(s) found — see above.").withStyle(ChatFormatting.RED), false);
        }
        // The callers turn this boolean into the 1 or 0 command result.
        return finalWarnings == 0;
    }

    /**
     * Static fields are initialised before any command method can run, so declaring this below
     * runValidation does not leave it null when used.
     */
    private static final Identifier EMPTY_REF = Identifier.parse("minecraft:empty");

    /**
     * Maps each nawalo structure resource path to a template id, so "structure/rooms/hall.nbt"
     * becomes nawalo:rooms/hall, sorted by path; this is the same mapping the pieces command uses.
     */
    private static List<Identifier> listNawaloStructureIds(MinecraftServer server) {
        // Every nawalo structure NBT, so jigsaw targets can be cross-referenced
        // across the whole mod, not just the pieces in the draft.
        return server.getResourceManager()
            .listResources("structure", id -> id.getNamespace().equals("nawalo") && id.getPath().endsWith(".nbt"))
            .keySet().stream()
            .map(id -> Identifier.parse("nawalo:" + id.getPath().replace("structure/", "").replace(".nbt", "")))
            .sorted(Comparator.comparing(Identifier::getPath))
            .toList();
    }
}
