// Stand-in for Minecraft's ClientMannequin (net.minecraft.client.entity.ClientMannequin): a mannequin on the client, showing the default skin of its profile's UUID.
package net.minecraft.client.entity;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.Level;

public class ClientMannequin extends Mannequin implements ClientAvatarEntity {
    public ClientMannequin(Level level) {
        super(EntityType.MANNEQUIN, level);
    }

    @Override
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(getProfile().partialProfile().id());
    }
}
