// Stand-in for Minecraft's MouseHandler (net.minecraft.client.MouseHandler): the cursor position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    public void setCursorPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
