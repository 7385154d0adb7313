// Stand-in for Cardinal Components' internals (org.ladysnake.cca.internal): the registered factories, the components of each provider
// (made on first lookup, kept while the provider lives), sync to the client copy, respawn copy and ticking.
package org.ladysnake.cca.internal;

import com.google.common.collect.MapMaker;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.scores.Scoreboard;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.CommonTickingComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;
import org.ladysnake.cca.api.v3.entity.EntityComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.entity.EntityComponentInitializer;
import org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry;
import org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer;
import org.ladysnake.cca.api.v8.component.CardinalComponent;

public final class CardinalComponents {
    /** Entry point keys under which fabric.mod.json lists component initializers. */
    private static final List<String> ENTRYPOINTS = List.of("cardinal-components", "cardinal-components-entity", "cardinal-components-scoreboard");

    private record EntityRegistration(Class<? extends Entity> target, ComponentKey<?> key,
                                      EntityComponentFactoryRegistry.Factory<Entity, ? extends CardinalComponent> factory,
                                      RespawnCopyStrategy respawnStrategy) {}

    private static final List<EntityRegistration> ENTITY_FACTORIES = new ArrayList<>();
    private static final Map<ComponentKey<?>, ScoreboardComponentFactoryRegistry.Factory<? extends CardinalComponent>> SCOREBOARD_FACTORIES = new LinkedHashMap<>();
    private static final Set<Class<?>> INITIALIZERS = new HashSet<>();
    /** Components of each provider, compared by identity, dropped with the provider. */
    private static final Map<Object, Components> COMPONENTS = new MapMaker().weakKeys().makeMap();
    private static volatile boolean started;

    private CardinalComponents() {}

    /** The components of one provider, in the order their keys were registered. */
    public static final class Components {
        private final Map<ComponentKey<?>, CardinalComponent> byKey = new LinkedHashMap<>();

        public @Nullable CardinalComponent get(ComponentKey<?> key) {
            synchronized (this) {
                return byKey.get(key);
            }
        }

        public List<CardinalComponent> all() {
            synchronized (this) {
                return new ArrayList<>(byKey.values());
            }
        }

        private void put(ComponentKey<?> key, CardinalComponent component) {
            synchronized (this) {
                byKey.put(key, component);
            }
        }
    }

    // ---- registration ----

    private static final EntityComponentFactoryRegistry ENTITY_REGISTRY = new EntityComponentFactoryRegistry() {
        @Override
        public <C extends CardinalComponent, E extends Entity> void registerFor(Class<E> target, ComponentKey<C> key, Factory<E, ? extends C> factory) {
            addEntityFactory(target, key, factory, RespawnCopyStrategy.LOSSLESS_ONLY);
        }

        @Override
        public <C extends CardinalComponent> void registerForPlayers(ComponentKey<C> key, Factory<Player, ? extends C> factory, RespawnCopyStrategy respawnStrategy) {
            addEntityFactory(Player.class, key, factory, respawnStrategy);
        }

        @Override
        public <C extends CardinalComponent, E extends Entity> Registration<C, E> beginRegistration(Class<E> target, ComponentKey<C> key) {
            return new Registration<>() {
                private RespawnCopyStrategy strategy = RespawnCopyStrategy.LOSSLESS_ONLY;

                @Override
                public Registration<C, E> respawnStrategy(RespawnCopyStrategy strategy) {
                    this.strategy = strategy;
                    return this;
                }

                @Override
                public void end(Factory<E, ? extends C> factory) {
                    addEntityFactory(target, key, factory, strategy);
                }
            };
        }
    };

    private static final ScoreboardComponentFactoryRegistry SCOREBOARD_REGISTRY = new ScoreboardComponentFactoryRegistry() {
        @Override
        public <C extends CardinalComponent> void registerScoreboardComponent(ComponentKey<C> key, Factory<? extends C> factory) {
            synchronized (CardinalComponents.class) {
                if (SCOREBOARD_FACTORIES.containsKey(key)) throw new IllegalStateException("Scoreboard component " + key.getId() + " is already registered");
                SCOREBOARD_FACTORIES.put(key, factory);
            }
        }
    };

    @SuppressWarnings("unchecked")
    private static synchronized void addEntityFactory(Class<? extends Entity> target, ComponentKey<?> key,
                                                      EntityComponentFactoryRegistry.Factory<?, ? extends CardinalComponent> factory,
                                                      RespawnCopyStrategy strategy) {
        for (EntityRegistration r : ENTITY_FACTORIES) {
            if (r.key == key && r.target == target) {
                throw new IllegalStateException("Component " + key.getId() + " is already registered for " + target.getName());
            }
        }
        ENTITY_FACTORIES.add(new EntityRegistration(target, key, (EntityComponentFactoryRegistry.Factory<Entity, ? extends CardinalComponent>) factory, strategy));
    }

    /** Runs a component initializer (entity and/or scoreboard); each initializer class runs once. */
    public static synchronized void initialize(Object initializer) {
        if (!INITIALIZERS.add(initializer.getClass())) return;
        if (initializer instanceof EntityComponentInitializer entity) entity.registerEntityComponentFactories(ENTITY_REGISTRY);
        if (initializer instanceof ScoreboardComponentInitializer scoreboard) scoreboard.registerScoreboardComponentFactories(SCOREBOARD_REGISTRY);
    }

    /** First use: runs the initializers the mods declare and hooks respawn copy and ticking into the game's events. */
    private static void start() {
        if (started) return;
        synchronized (CardinalComponents.class) {
            if (started) return;
            started = true;
            startNow();
        }
    }

    private static void startNow() {
        for (String key : ENTRYPOINTS) {
            for (Object initializer : FabricLoader.getInstance().getEntrypoints(key, Object.class)) initialize(initializer);
        }
        ServerPlayerEvents.COPY_FROM.register(CardinalComponents::copyOnRespawn);
        ServerTickEvents.END_SERVER_TICK.register(CardinalComponents::tickServer);
        ClientTickEvents.END_CLIENT_TICK.register(CardinalComponents::tickClient);
    }

    // ---- lookup ----

    /** The components of {@code provider}, made by the registered factories the first time it is looked up. */
    public static Components of(Object provider) {
        start();
        Components components = COMPONENTS.get(provider);
        if (components != null) return components;
        synchronized (CardinalComponents.class) {
            components = COMPONENTS.get(provider);
            if (components != null) return components;
            components = new Components();
            COMPONENTS.put(provider, components);
            if (provider instanceof Entity entity) createEntityComponents(entity, components);
            else if (provider instanceof Scoreboard scoreboard) createScoreboardComponents(scoreboard, components);
            return components;
        }
    }

    private static void createEntityComponents(Entity entity, Components components) {
        Set<ComponentKey<?>> keys = new LinkedHashSet<>();
        for (EntityRegistration r : ENTITY_FACTORIES) keys.add(r.key);
        for (ComponentKey<?> key : keys) {
            EntityRegistration r = registrationFor(entity.getClass(), key);
            if (r != null) components.put(key, r.factory.createComponent(entity));
        }
    }

    /** The most specific registration of {@code key} that applies to entities of {@code entityClass}. */
    private static @Nullable EntityRegistration registrationFor(Class<?> entityClass, ComponentKey<?> key) {
        EntityRegistration best = null;
        for (EntityRegistration r : ENTITY_FACTORIES) {
            if (r.key != key || !r.target.isAssignableFrom(entityClass)) continue;
            if (best == null || best.target.isAssignableFrom(r.target)) best = r;
        }
        return best;
    }

    private static void createScoreboardComponents(Scoreboard scoreboard, Components components) {
        MinecraftServer server = scoreboard instanceof ServerScoreboard serverScoreboard ? serverScoreboard.getServer() : null;
        for (Map.Entry<ComponentKey<?>, ScoreboardComponentFactoryRegistry.Factory<? extends CardinalComponent>> e : SCOREBOARD_FACTORIES.entrySet()) {
            components.put(e.getKey(), e.getValue().createForScoreboard(scoreboard, server));
        }
    }

    // ---- save / load ----

    /** What {@code component} saves with writeData. */
    public static CompoundTag save(CardinalComponent component, HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(registries);
        component.writeData(output);
        return output.buildResult();
    }

    /** Loads {@code tag} into {@code component} with readData. */
    public static void load(CardinalComponent component, CompoundTag tag, HolderLookup.Provider registries) {
        component.readData(TagValueInput.create(registries, tag));
    }

    // ---- sync ----

    /**
     * Sends an entity's component to the clients that see the entity (the entity itself when a player, and the players
     * tracking it): for each, the component writes its sync packet; the client of this process reads it into its own copy
     * (the component of the client level's entity with the same id).
     */
    public static void sync(ComponentKey<?> key, Object provider, CardinalComponent component) {
        if (!(component instanceof AutoSyncedComponent synced)) {
            throw new IllegalArgumentException("Component " + key.getId() + " is not an AutoSyncedComponent");
        }
        // Only entities on a server level are synced, and any other provider returns with nothing
        // sent; Cardinal Components also syncs scoreboard components to all players.
        if (!(provider instanceof Entity entity) || !(entity.level() instanceof ServerLevel level)) return;
        List<ServerPlayer> recipients = new ArrayList<>();
        if (entity instanceof ServerPlayer self) recipients.add(self);
        recipients.addAll(PlayerLookup.tracking(entity));
        for (ServerPlayer recipient : recipients) {
            if (!synced.shouldSyncWith(recipient)) continue;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
            synced.writeSyncPacket(buf, recipient);
            // Every recipient's packet is written, but only the client running in this process
            // reads it, straight from this buffer; Cardinal Components sends it over the network,
            // so in this stub remote clients get nothing.
            if (LocalConnection.isLocalClient(recipient)) applyOnClient(key, entity.getId(), buf);
        }
    }

    private static void applyOnClient(ComponentKey<?> key, int entityId, RegistryFriendlyByteBuf buf) {
        Minecraft client = LocalConnection.client();
        if (client == null || client.level == null) return;
        Entity copy = client.level.getEntity(entityId);
        if (copy == null) return;
        CardinalComponent component = key.getNullable(copy);
        if (component instanceof AutoSyncedComponent synced) synced.applySyncPacket(buf);
    }

    // ---- respawn ----

    private static void copyOnRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        Components old = COMPONENTS.get(oldPlayer);
        if (old == null) return;
        for (Map.Entry<ComponentKey<?>, CardinalComponent> e : snapshot(old).entrySet()) {
            EntityRegistration r = registrationFor(newPlayer.getClass(), e.getKey());
            if (r == null || !r.respawnStrategy.shouldCopy(alive)) continue;
            CardinalComponent target = e.getKey().getNullable(newPlayer);
            if (target != null) load(target, save(e.getValue(), oldPlayer.level().registryAccess()), newPlayer.level().registryAccess());
        }
    }

    private static Map<ComponentKey<?>, CardinalComponent> snapshot(Components components) {
        synchronized (components) {
            return new LinkedHashMap<>(components.byKey);
        }
    }

    // ---- ticking ----

    /** Each server tick: the server-ticking components of the server's live entities and of its scoreboard. */
    private static void tickServer(MinecraftServer server) {
        // Only providers already looked up through of() are in COMPONENTS, so an entity whose
        // components were never asked for gets no ticks; they tick here at the end of the server
        // tick, whereas Cardinal Components ticks entity components with the entity's own tick.
        for (Map.Entry<Object, Components> e : new ArrayList<>(COMPONENTS.entrySet())) {
            Object provider = e.getKey();
            boolean ticks = provider instanceof Entity entity
                    ? !entity.isRemoved() && entity.level() instanceof ServerLevel level && level.getServer() == server
                    : provider == server.getScoreboard();
            if (!ticks) continue;
            for (CardinalComponent component : e.getValue().all()) {
                if (component instanceof ServerTickingComponent ticking) ticking.serverTick();
            }
        }
    }

    /** Each client tick: the both-sides ticking components of the client's live entities. */
    private static void tickClient(Minecraft client) {
        for (Map.Entry<Object, Components> e : new ArrayList<>(COMPONENTS.entrySet())) {
            if (!(e.getKey() instanceof Entity entity) || entity.isRemoved() || !entity.level().isClientSide()) continue;
            for (CardinalComponent component : e.getValue().all()) {
                if (component instanceof CommonTickingComponent ticking) ticking.clientTick();
            }
        }
    }
}
