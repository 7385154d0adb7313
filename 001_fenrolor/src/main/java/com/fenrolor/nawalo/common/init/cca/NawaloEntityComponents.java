/*
 * Declares the player_dungeon component key and has Cardinal Components attach a fresh
 * PlayerDungeonComponent to every Player through this entity initializer.
 */
package com.fenrolor.nawalo.common.init.cca;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.PlayerDungeonComponent;

import net.minecraft.world.entity.player.Player;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;

public final class NawaloEntityComponents implements EntityComponentInitializer {

    public static final ComponentKey<PlayerDungeonComponent> PLAYER_DUNGEON = ComponentRegistry.getOrCreate(
            Nawalo.id("player_dungeon"),
            PlayerDungeonComponent.class
    );

    @Override
    public void registerEntityComponentFactories(EntityComponentFactoryRegistry registry) {
        // ALWAYS_COPY carries the component's data over to the new player object on every respawn,
        // death included, so dungeon state survives dying.
        registry.beginRegistration(Player.class, PLAYER_DUNGEON)
                .respawnStrategy(RespawnCopyStrategy.ALWAYS_COPY)
                .end(PlayerDungeonComponent::new);
    }
}
