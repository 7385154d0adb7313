// Stand-in for Cardinal Components' ScoreboardComponentFactoryRegistry (org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry):
// which components a scoreboard gets, made by which factory.
package org.ladysnake.cca.api.v3.scoreboard;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.scores.Scoreboard;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v8.component.CardinalComponent;

public interface ScoreboardComponentFactoryRegistry {
    /** Makes the component of one scoreboard; {@code server} is null on the client. */
    @FunctionalInterface
    interface Factory<C> {
        C createForScoreboard(Scoreboard scoreboard, @Nullable MinecraftServer server);
    }

    <C extends CardinalComponent> void registerScoreboardComponent(ComponentKey<C> key, Factory<? extends C> factory);
}
