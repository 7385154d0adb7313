/*
 * Drives the spawner block entity through its states on a live TestGame. spawner places the block,
 * configures it through the client-to-server payload as the screen would, and reads the block
 * entity back. zombies and killZombies find and kill the living zombies near a position. The first
 * test walks WAITING_FOR_PLAYERS, ACTIVE, COOLDOWN and DEPLETED, ending with the block removed;
 * the second ties a dungeon spawner to the objectives read from the HUD helpers of
 * DungeonCommandTest.
 */
package com.fenrolor.nawalo.common.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity.SpawnerState;
import com.fenrolor.nawalo.common.command.DungeonCommandTest;
import com.fenrolor.nawalo.common.init.NawaloBlocks;
import com.fenrolor.nawalo.common.network.server.ConfigureSpawnerPayloadC2S;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class NawaloSpawnerBlockEntityTest {
    /** A spawner at {@code pos} set up from the client's screen: this many zombie warriors a wave, waves, rest between. */
    static NawaloSpawnerBlockEntity spawner(TestGame game, ServerPlayer player, BlockPos pos, int count, int waves, int rest) {
        player.level().setBlock(pos, NawaloBlocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        // The payload carries the position, the mob id, the per-wave count, the waves and the
        // rest; the other two numbers are fixed at 3 and 1 for every spawner these tests build.
        game.clientSend(player, new ConfigureSpawnerPayloadC2S(pos, "nawalo:zombie_warrior", count, 3, waves, 1, rest));
        // The configure payload is applied by the time clientSend returns, which the cast and the
        // tests' state checks rely on.
        return (NawaloSpawnerBlockEntity) player.level().getBlockEntity(pos);
    }

    static List<LivingEntity> zombies(ServerLevel level, BlockPos around) {
        // The block's unit box inflated by 20 on each side gives a 41-block cube; any living
        // zombie inside counts, whatever spawned it.
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(around).inflate(20),
                e -> e.getType() == EntityType.ZOMBIE && e.isAlive());
    }

    /** The player kills every zombie near the spawner with a blow. */
    static int killZombies(ServerPlayer player, BlockPos around) {
        List<LivingEntity> alive = zombies(player.level(), around);
        // A player-attack source credits the kill to the player, and 1000 damage kills in one
        // blow.
        for (LivingEntity zombie : alive) zombie.hurtServer(player.level(), player.level().damageSources().playerAttack(player), 1000);
        // Returns how many were found, which is how many were struck.
        return alive.size();
    }

    @Test
    void aSpawnerWakesForANearPlayerRunsItsWavesWithARestThenBreaks() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SpAlice");
        ServerLevel level = alice.level();
        BlockPos pos = new BlockPos(-100000, 64, 0);
        // An 11 × 11 stone-brick floor one block below the spawner, centred on it.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) level.setBlock(pos.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        // z = 20.5 puts the player about 20 blocks from the spawner, past the 14-block range.
        alice.teleportTo(pos.getX() + 0.5, 64, 20.5); // out of its 14 blocks
        NawaloSpawnerBlockEntity spawner = spawner(game, alice, pos, 2, 2, 60);

        game.tick(40);
        assertEquals(SpawnerState.WAITING_FOR_PLAYERS, spawner.getSpawnerState());
        assertEquals(0, zombies(level, pos).size());

        alice.teleportTo(pos.getX() + 0.5, 64, 8.5); // in range, but behind a wall
        // A 5-wide, 4-high wall at z + 5 stands between the spawner and the player at z = 8.5, so
        // a player in range but out of sight does not wake it.
        for (int x = -2; x <= 2; x++) for (int y = 0; y < 4; y++) level.setBlock(pos.offset(x, y, 5), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        game.tick(40);
        assertEquals(SpawnerState.WAITING_FOR_PLAYERS, spawner.getSpawnerState());
        for (int x = -2; x <= 2; x++) for (int y = 0; y < 4; y++) level.removeBlock(pos.offset(x, y, 5), false);
        // Once the wall is gone, 25 ticks are enough to wake the spawner and bring out its first
        // wave.
        game.tick(25);
        assertEquals(SpawnerState.ACTIVE, spawner.getSpawnerState());
        assertEquals(2, zombies(level, pos).size());
        game.tick(10);
        // Ten more ticks have passed and there are still only 2, the wave's count.
        assertEquals(2, killZombies(alice, pos)); // no more than the wave's count
        game.tick(1);
        // One tick after the wave is cleared, the spawner counts the wave and rests.
        assertEquals(SpawnerState.COOLDOWN, spawner.getSpawnerState());
        assertEquals(1, spawner.getWavesCompleted());
        // The rest was set to 60: after 59 ticks it still rests, and the 60th tick returns it to
        // waiting.
        game.tick(59);
        assertEquals(SpawnerState.COOLDOWN, spawner.getSpawnerState());
        game.tick(1);
        assertEquals(SpawnerState.WAITING_FOR_PLAYERS, spawner.getSpawnerState());

        // The player never left range, so the spawner wakes again without moving them.
        game.tick(25);
        assertEquals(SpawnerState.ACTIVE, spawner.getSpawnerState());
        assertEquals(2, killZombies(alice, pos));
        game.tick(1);
        // The second of two waves cleared reaches the configured count, so the spawner is spent
        // rather than resting.
        assertEquals(SpawnerState.DEPLETED, spawner.getSpawnerState());
        game.tick(25);
        // Within 25 ticks of depleting, the spawner removes its own block, and its block entity
        // goes with it.
        assertTrue(level.getBlockState(pos).isAir());
        assertNull(level.getBlockEntity(pos));
    }

    @Test
    void clearingADungeonSpawnerAndItsMobsCompletesTheObjectives() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SoAlice");
        DungeonCommandTest.enter(game, "test", alice);
        assertEquals(Nawalo.DUNGEON_WORLD, alice.level().dimension());
        BlockPos pos = alice.blockPosition().offset(4, 0, 4);
        // Five zombies in one wave with no rest, inside a freshly entered dungeon instance.
        NawaloSpawnerBlockEntity spawner = spawner(game, alice, pos, 5, 1, 0);

        int killed = 0;
        // Zombies may come out over several ticks, so kills are gathered in rounds of 10 ticks, at
        // most 20 rounds, and the HUD count is checked against the running total after each round.
        for (int i = 0; i < 20 && killed < 5; i++) {
            game.tick(10);
            killed += killZombies(alice, pos);
            if (killed < 5) assertEquals(List.of("OBJECTIVE", "Slay the Horde", killed + " / 5"), DungeonCommandTest.hud());
        }
        assertEquals(5, killed);
        // With the horde slain, the objective moves on to the spawner itself.
        assertEquals(List.of("OBJECTIVE", "Destroy the Spawner", "0 / 1"), DungeonCommandTest.hud());
        game.tick(1);
        // The single wave is done, so one tick later the spawner is spent.
        assertEquals(SpawnerState.DEPLETED, spawner.getSpawnerState());
        game.tick(25);
        assertTrue(alice.level().getBlockState(pos).isAir());
        // Removing the spawner block completes the last objective, and the panel offers to stay or
        // leave.
        assertEquals(List.of("OBJECTIVES COMPLETE", "Complete", "Stay and explore, or leave now.", "STAY", "LEAVE",
                "(Right Alt to interact)"), DungeonCommandTest.hud());

        DungeonCommandTest.clickHud(DungeonCommandTest.LEAVE[0], DungeonCommandTest.LEAVE[1]);
        assertEquals(Level.OVERWORLD, alice.level().dimension());
        assertEquals(List.of(), DungeonCommandTest.hud());
        // Lets the dungeon instances kept in static maps drain before the next test's game.
        DungeonCommandTest.settle(game);
    }
}
