/*
 * Exercises the leklai class and leklai level class console commands through one player's class,
 * stat and skill components. It covers setting a class, reading it back, resource regeneration and
 * bounds, resetting, and refusal of the player's own run. The held helper turns the skill
 * component into a map from learned skill id to level, so two players' skill sets can be compared
 * with one equals. Each test builds its own TestGame, and one names the "leklai_jobs" data pack
 * that its table numbers come from.
 */
package com.fenrolor.leklai.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ClassCommandTest {
    /** Each skill the player holds, with its level. */
    static Map<Identifier, Integer> held(ServerPlayer player) {
        var skills = LeklaiEntityComponents.PLAYER_SKILL.get(player);
        // getLearnedSkills(true) supplies the ids, and toMap keys each id to its level from
        // getSkillLevel. Collectors.toMap throws IllegalStateException on a duplicate key, so the
        // list must not repeat an id.
        return skills.getLearnedSkills(true).stream().collect(Collectors.toMap(id -> id, skills::getSkillLevel));
    }

    @Test
    void setGivesTheClassItsBonusesTablesAndResource() {
        TestGame game = new TestGame("leklai_jobs");
        ServerPlayer alice = game.join("ClassAlice");
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        // 30 class exp come first so the player has class points to carry over. The class change
        // below expects 2 of them to remain.
        game.console("leklai level class add 30 ClassAlice");

        game.console("leklai class set leklai:swordman ClassAlice");
        assertEquals(Leklai.id("swordman"), cls.getCurrentClass().getId());
        assertEquals(1, cls.getClassLevel());
        assertEquals(2, cls.getClassPoints()); // kept across a class change
        assertEquals(60, cls.getClassExperienceToNext()); // first_class_job table
        assertEquals(3, stats.getStat(StatTypes.STRENGTH).getClassBonus());
        assertEquals(2, stats.getStat(StatTypes.VITALITY).getClassBonus());
        assertEquals("Rage", cls.getResourceType().displayName());

        game.console("leklai class get ClassAlice");
        // The summary line shows level over max level, then the points, then the resource name.
        assertTrue(game.consoleMessages().getLast().contains("Lv.1/50 | Points: 2 | Rage"));

        // back to novice: the swordman's bonuses go with it
        game.console("leklai class set leklai:novice ClassAlice");
        assertEquals(0, stats.getStat(StatTypes.STRENGTH).getClassBonus());
    }

    @Test
    void aNewPlayersManaRegeneratesEverySecond() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("ClassCai");
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);
        // A fresh player starts with an empty resource pool.
        assertEquals(0.0f, cls.getCurrentResource());
        // 20 ticks make one second, and one regeneration step adds 1.0.
        game.tick(20);
        assertEquals(1.0f, cls.getCurrentResource()); // resource_regen every resource_regen_rate seconds
        // 2400 more ticks (120 seconds) is far more than filling a 10-point pool needs at 1.0 per
        // second. The line therefore shows the capped maximum.
        game.tick(2400);
        game.console("leklai class get ClassCai");
        assertTrue(game.consoleMessages().getLast().endsWith("Mana: 10.0/10.0"));
    }

    @Test
    void unknownClassResourceBoundsResetAndPermission() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("ClassBea");
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);

        // An unknown id is reported by name, and the player keeps the novice class.
        game.console("leklai class set leklai:ghost ClassBea");
        assertEquals("Unknown class: leklai:ghost", game.consoleMessages().getLast());
        assertEquals(Leklai.id("novice"), cls.getCurrentClass().getId());

        game.console("leklai class resource 3.5 ClassBea");
        assertEquals(3.5f, cls.getCurrentResource());
        // 5000 is above the maximum, and the stored value is clamped to getMaxResource rather than
        // refused.
        game.console("leklai class resource 5000 ClassBea");
        assertEquals(cls.getMaxResource(), cls.getCurrentResource());

        var skills = LeklaiEntityComponents.PLAYER_SKILL.get(alice);
        // A raised skill level and a skill bound to slot 0 give the reset something to undo.
        skills.setSkillLevel(Leklai.id("novice_attack_1"), 3);
        skills.bindSkill(0, Leklai.id("novice_attack_1"));
        game.console("leklai level class add 30 ClassBea");
        game.console("leklai class reset ClassBea");
        assertEquals(1, cls.getClassLevel());
        assertEquals(0, cls.getClassPoints());
        assertEquals(held(game.join("ClassNew")), held(alice)); // a new Novice's Basic Skill and attacks, at level 1
        assertNull(skills.getBoundSkill(0));

        // Without operator rights the player's own run returns 0, and the resource stays at the
        // maximum set above.
        assertEquals(0, game.run(alice, "leklai class resource 1"));
        assertEquals(cls.getMaxResource(), cls.getCurrentResource());
    }
}
