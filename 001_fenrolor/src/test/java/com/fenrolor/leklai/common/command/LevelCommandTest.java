package com.fenrolor.leklai.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LevelCommandTest {
    @Test
    void baseExpFromTheConsoleLevelsThePlayerByTheExpTable() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Alice");
        game.console("leklai level base add 600 Alice");
        var level = LeklaiEntityComponents.LIVING_LEVEL.get(alice);
        assertEquals(2, level.getLevel());
        assertEquals(600 - 548, level.getExperience());
    }
}
