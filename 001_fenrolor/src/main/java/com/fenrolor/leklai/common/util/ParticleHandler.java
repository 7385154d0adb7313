/*
 * Sends custom particle, floating-text and cube-spark payloads from the server to clients. The
 * entity-bound senders return early when `me` is in a client-side level. Otherwise they send once
 * directly to `me` if it is a ServerPlayer, then send the same payload to every player returned by
 * PlayerLookup.tracking(me). The indicator helpers each check one LeklaiClientConfig flag and then
 * call sendText with a fixed translation key, color, size and vertical offset. Cube sparks are
 * addressed by position instead of by entity, reaching every player PlayerLookup.around finds
 * within 256.0 of that point.
 */
package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.particle.CubeSparkEffect;
import com.fenrolor.leklai.common.network.client.AddTextParticlePayloadS2C;
import com.fenrolor.leklai.common.network.client.CubeSparkPayloadS2C;
import com.fenrolor.plateau.client.impl.network.AddEmitterParticlePayloadS2C;
import com.fenrolor.plateau.client.impl.network.AddParticlePayloadS2C;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ParticleHandler {
    /**
     * Both colors are packed as 0xAARRGGBB with a full alpha byte and are passed as sendText's
     * color argument; sendMissing chooses between them.
     */
    private static final int WHITE = 0xFF_FF_FF_FF;
    private static final int RED = 0xFF_FF_1C_1C;

    public static void sendText(Entity target, Entity me, Component text, int color, float maxSize, float yPos) {
        // A null target has no id for the text to attach to, so nothing is sent, and the side
        // check turns the call into a no-op when it runs in a client-side level.
        if (target == null || me.level().isClientSide()) return;
        // The acting player gets its own copy directly, and the players tracking it get theirs
        // from the loop below, so both the actor and the onlookers see the text.
        if (me instanceof ServerPlayer serverPlayer) AddTextParticlePayloadS2C.send(serverPlayer,target.getId(), text, color, maxSize, yPos);
        PlayerLookup.tracking(me).forEach(p -> AddTextParticlePayloadS2C.send(p, target.getId(), text, color, maxSize, yPos));
    }
    public static void sendEmitter(Entity target, Entity me, ParticleType<?> particleType) {
        if (target == null || me.level().isClientSide()) return;
        if (me instanceof ServerPlayer serverPlayer) AddEmitterParticlePayloadS2C.send(serverPlayer,target.getId(),particleType);
        PlayerLookup.tracking(me).forEach(p -> AddEmitterParticlePayloadS2C.send(p, target.getId(),particleType));
    }
    public static void sendParticle(Entity me, ParticleOptions particle, Vec3 pos, Vec3 velocity, boolean overrideLimiter, boolean alwaysShow) {
        if (me.level().isClientSide()) return;
        // Packs the two flags into one byte: bit 0x01 is overrideLimiter and bit 0x02 is
        // alwaysShow, so passing both gives 0x03 and passing neither gives 0.
        byte config = 0;
        if (overrideLimiter) {
            config |= 0x01;
        }
        if (alwaysShow) {
            config |= 0x02;
        }
        // `config` is reassigned above, so it is not effectively final; the lambda below can only
        // capture this unchanging copy.
        byte finalConfig = config;
        if (me instanceof ServerPlayer serverPlayer) AddParticlePayloadS2C.send(serverPlayer, particle, pos, velocity, finalConfig);
        PlayerLookup.tracking(me).forEach(p -> AddParticlePayloadS2C.send(p, particle, pos, velocity, finalConfig));
    }
    /**
     * Both shorter overloads leave both flags off, so the config byte they send is 0.
     */
    public static void sendParticle(Entity me, ParticleOptions particle, Vec3 pos, Vec3 velocity) {sendParticle(me, particle, pos, velocity, false, false);}
    /**
     * Spawns at the target's current position with Vec3.ZERO velocity; target is dereferenced
     * here, so it must be non-null.
     */
    public static void sendParticle(Entity target, Entity me, ParticleOptions particle) {sendParticle(me, particle, target.position(), Vec3.ZERO, false, false);}

    public static void sendCritical(Entity target, Entity me) {
        // Each indicator helper returns without sending anything when its config flag is off.
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, Component.translatable("leklai.text.critical"), LeklaiClientConfig.getInstance().critDamageColor.getRGB(), -0.055f, -0.045f);
    }

    public static void sendMissing(Entity target, Entity me, boolean isPlayer) {
        if(!LeklaiClientConfig.getInstance().missingIndicator) return;
        // A player target gets WHITE text and any other target gets RED.
        sendText(target, me, Component.translatable("leklai.text.missing"), isPlayer ? WHITE : RED, -0.045f, -0.085f);
    }
    public static void sendBackAttack(Entity target, Entity me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        // The back, down and air helpers share the same size and offset and differ only in their
        // translation key and, for air, the flag they check.
        sendText(target, me, Component.translatable("leklai.text.back"), WHITE, -0.035f, 0.3f);
    }
    public static void sendDownAttack(Entity target, Entity me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, Component.translatable("leklai.text.down"), WHITE, -0.035f, 0.3f);
    }
    public static void sendAirAttack(Entity target, Entity me) {
        // Gated on damageIndicator, unlike the crit, back, down, immune and stun helpers, which
        // all check damageCritIndicator.
        if(!LeklaiClientConfig.getInstance().damageIndicator) return;
        sendText(target, me, Component.translatable("leklai.text.air"), WHITE, -0.035f, 0.3f);
    }
    public static void sendImmune(Entity target, Entity me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, Component.translatable("leklai.text.immune"), WHITE, -0.035f, -0.1f);
    }
    public static void sendStun(Entity target, Entity me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, Component.translatable("leklai.text.stun"), WHITE, -0.055f, 0.845f);
    }



    /**
     * Takes a ServerLevel rather than an entity, so there is no client-side check here; one
     * payload goes to each player within the 256.0 radius of position.
     */
    public static void sendCubeSpark(ServerLevel world, Vec3 position, int particleCount,
                                     CubeSparkEffect effect) {
        PlayerLookup.around(world, position, 256.0).forEach(player ->
                CubeSparkPayloadS2C.send(player, position, particleCount, effect)
        );
    }

    public static void sendCubeSparkBurst(ServerLevel world, Vec3 position, int particleCount,
                                          float speed, float scale, List<Integer> colors) {
        // The burst, trail and directional wrappers only build the matching CubeSparkEffect and
        // delegate to sendCubeSpark.
        sendCubeSpark(world, position, particleCount, CubeSparkEffect.burst(speed, scale, colors));
    }
    public static void sendCubeSparkTrail(ServerLevel world, Vec3 position, Vec3 velocity,
                                          int particleCount, float trailFade, float scale, List<Integer> colors) {
        sendCubeSpark(world, position, particleCount, CubeSparkEffect.trail(velocity, trailFade, scale, colors));
    }

    public static void sendCubeSparkDirectional(ServerLevel world, Vec3 position, Vec3 velocity,
                                                int particleCount, float interval, float scale, List<Integer> colors) {
        sendCubeSpark(world, position, particleCount, CubeSparkEffect.directional(velocity, interval, scale, colors));
    }
}
