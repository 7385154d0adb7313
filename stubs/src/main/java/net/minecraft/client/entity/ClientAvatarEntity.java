// Stand-in for Minecraft's ClientAvatarEntity (net.minecraft.client.entity.ClientAvatarEntity): a client-side player-like entity with a skin.
package net.minecraft.client.entity;

import net.minecraft.world.entity.player.PlayerSkin;

public interface ClientAvatarEntity {
    PlayerSkin getSkin();
}
