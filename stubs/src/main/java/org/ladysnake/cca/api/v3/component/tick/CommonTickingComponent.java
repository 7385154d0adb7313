// Stand-in for Cardinal Components' CommonTickingComponent (org.ladysnake.cca.api.v3.component.tick.CommonTickingComponent): ticked
// on both sides (server tick and client tick) through the same tick().
package org.ladysnake.cca.api.v3.component.tick;

public interface CommonTickingComponent extends ServerTickingComponent {
    void tick();

    @Override
    default void serverTick() {
        tick();
    }

    default void clientTick() {
        tick();
    }
}
