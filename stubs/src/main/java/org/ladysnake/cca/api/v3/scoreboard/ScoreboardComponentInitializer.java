// Stand-in for Cardinal Components' ScoreboardComponentInitializer (org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer): a
// "cardinal-components" entry point that registers scoreboard component factories.
package org.ladysnake.cca.api.v3.scoreboard;

public interface ScoreboardComponentInitializer {
    void registerScoreboardComponentFactories(ScoreboardComponentFactoryRegistry registry);
}
