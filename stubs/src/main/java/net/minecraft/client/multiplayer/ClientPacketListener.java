// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer.ClientPacketListener): the client's connection; keeps the commands it was asked to send.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {
    private final List<String> sentCommands = new ArrayList<>();

    public void sendCommand(String command) {
        sentCommands.add(command);
    }

    public List<String> sentCommands() { return sentCommands; }
}
