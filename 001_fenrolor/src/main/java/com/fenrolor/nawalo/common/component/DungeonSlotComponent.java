/*
 * Keeps a single counter on the scoreboard: the next dungeon slot index, saved and loaded with the
 * scoreboard's component data. Callers read it with nextSlotIndex and push it forward with
 * raiseNextSlotIndex.
 */
package com.fenrolor.nawalo.common.component;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.scores.Scoreboard;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v8.component.CardinalComponent;

/**
 * Scoreboard {@link CardinalComponent} holding the next free dungeon slot index.
 * The index only ever grows.
 */
public final class DungeonSlotComponent implements CardinalComponent {

    private int nextSlotIndex;

    public DungeonSlotComponent(Scoreboard scoreboard, @Nullable MinecraftServer server) {}

    public int nextSlotIndex() {
        return nextSlotIndex;
    }

    public void raiseNextSlotIndex(int atLeast) {
        // Never lowers the index. With 5 stored, raising to 3 keeps 5, while raising to 7 stores
        // 7.
        if (atLeast > nextSlotIndex) nextSlotIndex = atLeast;
    }

    @Override
    public void readData(ValueInput input) {
        nextSlotIndex = input.getIntOr("nextSlotIndex", 0);
    }

    @Override
    public void writeData(ValueOutput output) {
        output.putInt("nextSlotIndex", nextSlotIndex);
    }
}
