// Stand-in for Minecraft's InputWithModifiers (net.minecraft.client.input.InputWithModifiers): the modifier-key bits of an input event.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int MODIFIER_SHIFT = 1;
    int MODIFIER_CONTROL = 2;
    int MODIFIER_ALT = 4;

    int modifiers();

    default boolean hasShiftDown() { return (modifiers() & MODIFIER_SHIFT) != 0; }

    default boolean hasControlDown() { return (modifiers() & MODIFIER_CONTROL) != 0; }

    default boolean hasAltDown() { return (modifiers() & MODIFIER_ALT) != 0; }
}
