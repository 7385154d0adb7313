// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player.AbstractClientPlayer): a player (the world stand-in's Player) in a client level, with its default skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player implements ClientAvatarEntity {
    /** The limb swing (the game keeps it on LivingEntity): eased toward 4x the horizontal distance moved each tick. */
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void tick() {
        float moved = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        super.tick();
        walkAnimation.update(Math.min(moved * 4.0F, 1.0F), 0.4F, 1.0F);
    }

    /**
     * Always the UUID's default skin; Minecraft prefers the skin in the player's info.
     */
    @Override
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(getUUID());
    }
}
