/*
 * Checks that mobs appearing in the dungeon world are reshaped by their dungeon entry. A zombie or
 * skeleton inside a running instance gets a level, raised stats, a visible name and full health. A
 * type the dungeon does not list, or a mob placed outside every instance, is removed at once. A
 * zombie spawned in the overworld before entering is the baseline for the stat comparison and
 * shows that other worlds are untouched.
 */
package com.fenrolor.nawalo.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.nawalo.common.command.DungeonCommandTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class DungeonMobStatOverrideTest {
    /** A mob of the type appears in the level there, as a spawn does (ENTITY_LOAD). */
    static Mob appear(ServerLevel level, EntityType<Mob> type, double x, double y, double z) {
        // The mob is created with a spawn reason and joins through addFreshEntity below, so it
        // enters the level the way a spawned mob does and entity-load handlers see it.
        Mob mob = type.create(level, EntitySpawnReason.STRUCTURE);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    static int stat(Mob mob, StatTypes type) {
        return LeklaiEntityComponents.LIVING_STAT.get(mob).getStat(type).getCurrentValue();
    }

    @Test
    void dungeonMobsTakeTheirEntrysLevelStatsAndNameAndOthersAreSentAway() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("MsAlice");
        // Spawned in the overworld before the player enters, so its stats are the type's
        // unmodified values.
        Mob plain = game.spawn(EntityType.ZOMBIE, 0, 64, 0);
        DungeonCommandTest.enter(game, "test", alice);
        ServerLevel dungeon = alice.level();
        double x = alice.getX(), y = alice.getY(), z = alice.getZ();

        Mob zombie = appear(dungeon, EntityType.ZOMBIE, x + 3, y, z);
        assertFalse(zombie.isRemoved());
        assertEquals(3, LeklaiEntityComponents.LIVING_LEVEL.get(zombie).getLevel());
        // Stats are compared as offsets from the plain zombie, so the test holds whatever the base
        // stats are.
        assertEquals(stat(plain, StatTypes.STRENGTH) + 6, stat(zombie, StatTypes.STRENGTH));
        assertEquals(stat(plain, StatTypes.VITALITY) + 8, stat(zombie, StatTypes.VITALITY));
        assertEquals(stat(plain, StatTypes.LUCK) + 1, stat(zombie, StatTypes.LUCK));
        assertTrue(zombie.getMaxHealth() > plain.getMaxHealth());
        // Health is raised to the new maximum rather than left at the lower vanilla value.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        assertEquals("Zombie Warrior", zombie.getCustomName().getString());
        assertTrue(zombie.isCustomNameVisible());
        assertEquals("Skeleton Archer", appear(dungeon, EntityType.SKELETON, x - 3, y, z).getCustomName().getString());

        assertTrue(appear(dungeon, EntityType.CREEPER, x, y, z + 3).isRemoved());          // not in the dungeon's mobs
        // The same type the dungeon allows, but placed far enough along x that it lies in no
        // instance, so it is still removed.
        assertTrue(appear(dungeon, EntityType.ZOMBIE, x + 1024 * 301, y, z).isRemoved()); // in no instance

        assertEquals(1, LeklaiEntityComponents.LIVING_LEVEL.get(plain).getLevel());      // the overworld is left alone
        assertNull(plain.getCustomName());
        game.run(alice, "dungeon leave");
        DungeonCommandTest.settle(game);
    }
}
