// Stand-in for Cardinal Components' ServerTickingComponent (org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent): ticked on the server, once per server tick.
package org.ladysnake.cca.api.v3.component.tick;

import org.ladysnake.cca.api.v8.component.CardinalComponent;

public interface ServerTickingComponent extends CardinalComponent {
    void serverTick();
}
