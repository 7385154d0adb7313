/*
 * Declares the dungeon_slots component key and registers a DungeonSlotComponent on the scoreboard
 * through Cardinal Components' scoreboard initializer.
 */
package com.fenrolor.nawalo.common.init.cca;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.DungeonSlotComponent;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer;

public final class NawaloScoreboardComponents implements ScoreboardComponentInitializer {

    public static final ComponentKey<DungeonSlotComponent> DUNGEON_SLOTS = ComponentRegistry.getOrCreate(
            Nawalo.id("dungeon_slots"),
            DungeonSlotComponent.class
    );

    @Override
    public void registerScoreboardComponentFactories(ScoreboardComponentFactoryRegistry registry) {
        // The constructor reference is the factory, so each scoreboard gets its own
        // DungeonSlotComponent.
        registry.registerScoreboardComponent(DUNGEON_SLOTS, DungeonSlotComponent::new);
    }
}
