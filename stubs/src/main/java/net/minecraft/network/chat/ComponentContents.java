// Stand-in for Minecraft's ComponentContents (net.minecraft.network.chat.ComponentContents): what a component holds (literal text, a translation...).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Appends this content's text (without siblings) to the builder. */
    void appendText(StringBuilder sb);
}
