// Stand-in for Minecraft's MouseButtonInfo (net.minecraft.client.input.MouseButtonInfo): which mouse button, with modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
