// Stand-in for Minecraft's EntitySelector (net.minecraft.commands.arguments.selector.EntitySelector): a parsed player name, UUID or
// selector (@p nearest player, @a all players, @r random player, @s the source, @e all entities), resolved against the server.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class EntitySelector {
    private final String text;
    private final char selector;      // 'p', 'a', 'r', 's', 'e', or 0 for a name / UUID
    private final boolean single;
    private final boolean playersOnly;

    public EntitySelector(String text, char selector, boolean single, boolean playersOnly) {
        this.text = text;
        this.selector = selector;
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        switch (selector) {
            case 0 -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                if (p == null) {
                    try {
                        p = source.getServer().getPlayerList().getPlayer(UUID.fromString(text));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                if (p != null) out.add(p);
            }
            case 's' -> {
                if (source.getEntity() instanceof ServerPlayer p) out.add(p);
            }
            case 'p' -> {
                Vec3 pos = source.getPosition();
                all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(pos))).ifPresent(out::add);
            }
            case 'r' -> {
                if (!all.isEmpty()) out.add(all.get(source.getLevel() != null
                        ? source.getLevel().getRandom().nextInt(all.size()) : (int) (Math.random() * all.size())));
            }
            default -> out.addAll(all);
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        // No match and several matches both throw the no-player error; Minecraft reports several
        // matching players with an error of its own.
        if (players.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return players.getFirst();
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        // A name or UUID finds only online players here; Minecraft also finds other entities by
        // UUID.
        if (playersOnly || selector != 'e') return findPlayers(source);
        List<Entity> out = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) out.addAll(level.getAllEntities());
        return out;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> entities = findEntities(source);
        if (entities.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        if (entities.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return entities.getFirst();
    }

    @Override
    public String toString() { return text; }
}
