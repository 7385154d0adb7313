// Stand-in for Minecraft's ServerboundPlayerActionPacket (net.minecraft.network.protocol.game.ServerboundPlayerActionPacket): a player's action (such as swapping the held item to the offhand) sent to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class ServerboundPlayerActionPacket {
    private final Action action;

    /**
     * Ignores pos and direction; Minecraft keeps both.
     */
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
        this.action = action;
    }

    public Action getAction() { return action; }

    public enum Action {
        SWAP_ITEM_WITH_OFFHAND
    }
}
