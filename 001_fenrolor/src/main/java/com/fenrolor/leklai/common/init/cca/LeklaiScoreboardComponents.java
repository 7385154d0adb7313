/*
 * Registers the party-data component on the scoreboard instead of on entities. A single instance
 * is therefore shared across the server rather than stored per player, and PARTY_DATA is the key
 * other code uses to reach it.
 */
package com.fenrolor.leklai.common.init.cca;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerPartyDataComponent;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer;

public final class LeklaiScoreboardComponents implements ScoreboardComponentInitializer {

    /**
     * Keyed by the party_data id; getOrCreate returns the existing key if that id is already
     * registered.
     */
    public static final ComponentKey<PlayerPartyDataComponent> PARTY_DATA =
            ComponentRegistry.getOrCreate(Leklai.id("party_data"), PlayerPartyDataComponent.class);

    @Override
    public void registerScoreboardComponentFactories(ScoreboardComponentFactoryRegistry registry) {
        registry.registerScoreboardComponent(PARTY_DATA, PlayerPartyDataComponent::new);
    }
}
