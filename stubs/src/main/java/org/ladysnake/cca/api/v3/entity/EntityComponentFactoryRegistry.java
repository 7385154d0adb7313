// Stand-in for Cardinal Components' EntityComponentFactoryRegistry (org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry):
// which component each kind of entity gets, made by which factory, and (for players) what happens to it on respawn.
package org.ladysnake.cca.api.v3.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v8.component.CardinalComponent;

public interface EntityComponentFactoryRegistry {
    /** Makes the component of one entity. */
    @FunctionalInterface
    interface Factory<E, C> {
        C createComponent(E entity);
    }

    /** Entities of class {@code target} (and subclasses) get the component made by {@code factory}. */
    <C extends CardinalComponent, E extends Entity> void registerFor(Class<E> target, ComponentKey<C> key, Factory<E, ? extends C> factory);

    /** Players get the component made by {@code factory}; {@code respawnStrategy} says when it survives a respawn. */
    <C extends CardinalComponent> void registerForPlayers(ComponentKey<C> key, Factory<Player, ? extends C> factory, RespawnCopyStrategy respawnStrategy);

    <C extends CardinalComponent, E extends Entity> Registration<C, E> beginRegistration(Class<E> target, ComponentKey<C> key);

    /** A registration being set up; {@link #end} adds it. */
    interface Registration<C extends CardinalComponent, E extends Entity> {
        Registration<C, E> respawnStrategy(RespawnCopyStrategy strategy);

        void end(Factory<E, ? extends C> factory);
    }
}
