// Stand-in for Minecraft's PlayerModelType (net.minecraft.world.entity.player.PlayerModelType): slim or wide arms.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"),
    WIDE("default");

    private final String id;

    PlayerModelType(String id) {
        this.id = id;
    }

    public String id() { return id; }
}
