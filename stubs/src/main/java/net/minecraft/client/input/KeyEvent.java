// Stand-in for Minecraft's KeyEvent (net.minecraft.client.input.KeyEvent): a key press with its key code, scancode and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
