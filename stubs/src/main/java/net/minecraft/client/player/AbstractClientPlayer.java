// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player.AbstractClientPlayer): a player (the world stand-in's Player) in a client level, with its default skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player implements ClientAvatarEntity {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(getUUID());
    }
}
