/*
 * Tests what happens on join and on respawn. Joining applies the default novice class and its
 * resource, and, in a "leklai_jobs" game, gives the mining lifeskill. Dying and respawning keeps
 * the level, stats, and max health on the new entity, refills health and resource, and drops
 * temporary stat modifiers. Coming back from the End keeps the resource as it was.
 */
package com.fenrolor.leklai.common.event.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import org.junit.jupiter.api.Test;

class InitPlayerClassEventTest {
    @Test
    void joiningAppliesTheDefaultClassAndGivesTheDataPackLifeskills() {
        TestGame game = new TestGame("leklai_jobs");
        ServerPlayer alice = game.join("InitAlice");

        // At class level 1, the novice's resource attribute is 10.
        assertEquals(10.0, alice.getAttributeValue(LeklaiEntityAttributes.RESOURCE)); // novice's resource at level 1
        assertEquals(Leklai.id("novice"), LeklaiEntityComponents.PLAYER_CLASS.get(alice).getCurrentClass().getId());
        assertTrue(LeklaiEntityComponents.PLAYER_LIFESKILL.get(alice).hasSkill(Leklai.id("mining")));
    }

    @Test
    void respawnHealsReappliesClassAndStatsAndDropsTemporaryStatModifiers() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("InitBea");
        game.console("leklai level base set 5 InitBea");
        game.console("leklai stat set vit 10 InitBea");
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        // A temporary strength bonus as a save holds it (nothing else in the program adds one)
        TagValueOutput out = TagValueOutput.createWithContext(game.server.registryAccess());
        stats.writeData(out);
        CompoundTag saved = out.buildResult();
        CompoundTag blessing = new CompoundTag();
        blessing.putInt("blessing", 5);
        saved.getCompoundOrEmpty("Stats").getCompoundOrEmpty("strength").put("TemporaryModifiers", blessing);
        stats.readData(TagValueInput.create(game.server.registryAccess(), saved));
        assertEquals(5, stats.getStat(StatTypes.STRENGTH).totalTemporaryModifiers());
        // Max health is recorded before death, after the level 5 and vitality 10 changes, to
        // compare against the new entity.
        float maxHealth = alice.getMaxHealth();

        alice.hurtServer(alice.level(), alice.damageSources().fall(), 10_000);
        ServerPlayer reborn = game.respawn(alice);

        // Equal max health shows that class growth and vitality were applied again to the
        // respawned player.
        assertEquals(maxHealth, reborn.getMaxHealth(), 1e-4); // class growth and vitality on the new entity
        assertEquals(reborn.getMaxHealth(), reborn.getHealth(), 1e-4);
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(reborn);
        assertTrue(cls.getMaxResource() > 0);
        assertEquals(cls.getMaxResource(), cls.getCurrentResource());
        assertEquals(5, LeklaiEntityComponents.LIVING_LEVEL.get(reborn).getLevel());
        // The temporary strength bonus of 5 does not survive the death.
        assertEquals(0, LeklaiEntityComponents.LIVING_STAT.get(reborn).getStat(StatTypes.STRENGTH).totalTemporaryModifiers());

        LeklaiEntityComponents.PLAYER_CLASS.get(reborn).setCurrentResource(1.0F);
        // The second argument marks this as a return from the End rather than a death.
        ServerPlayer back = game.respawn(reborn, true); // back from the End: nothing was lost, nothing is refilled
        assertEquals(1.0F, LeklaiEntityComponents.PLAYER_CLASS.get(back).getCurrentResource(), 1e-4);
    }
}
