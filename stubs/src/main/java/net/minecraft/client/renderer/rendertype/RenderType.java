// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer.rendertype.RenderType): a named render setup; draws nothing.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    private final String name;
    private final RenderSetup state;

    protected RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType create(String name, RenderSetup state) {
        return new RenderType(name, state);
    }

    public String name() { return name; }

    public RenderSetup state() { return state; }

    @Override
    public String toString() { return name; }
}
