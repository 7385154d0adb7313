// Stand-in for Minecraft's KeyboardHandler (net.minecraft.client.KeyboardHandler): keeps the clipboard text in memory.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { this.clipboard = text; }
}
