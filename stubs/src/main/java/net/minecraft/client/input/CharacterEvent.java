// Stand-in for Minecraft's CharacterEvent (net.minecraft.client.input.CharacterEvent): a typed character (code point) and modifiers.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
