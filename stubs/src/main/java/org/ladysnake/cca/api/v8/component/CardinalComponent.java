// Stand-in for Cardinal Components' CardinalComponent (org.ladysnake.cca.api.v8.component.CardinalComponent): data attached to an
// entity or scoreboard, saved and loaded through its own writeData / readData.
package org.ladysnake.cca.api.v8.component;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface CardinalComponent {
    void readData(ValueInput input);

    void writeData(ValueOutput output);
}
