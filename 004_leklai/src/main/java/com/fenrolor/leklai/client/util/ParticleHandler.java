package com.fenrolor.leklai.client.util;

import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.particle.CubeSparkEffect;
import com.fenrolor.leklai.common.network.client.AddTextParticlePayloadS2C;
import com.fenrolor.leklai.common.network.client.CubeSparkPayloadS2C;
import com.fenrolor.plateau.client.impl.network.AddEmitterParticlePayloadS2C;
import com.fenrolor.plateau.client.impl.network.AddParticlePayloadS2C;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1297;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ParticleHandler {
    private static final int WHITE = 0xFF_FF_FF_FF;
    private static final int RED = 0xFF_FF_1C_1C;

    public static void sendText(class_1297 target, class_1297 me, class_2561 text, int color, float maxSize, float yPos) {
        if (target == null || me.method_73183().method_8608()) return;
        if (me instanceof class_3222 servp) AddTextParticlePayloadS2C.send(servp,target.method_5628(), text, color, maxSize, yPos);
        PlayerLookup.tracking(me).forEach(p -> AddTextParticlePayloadS2C.send(p, target.method_5628(), text, color, maxSize, yPos));
    }
    public static void sendEmitter(class_1297 target, class_1297 me, class_2396<?> particleType) {
        if (target == null || me.method_73183().method_8608()) return;
        if (me instanceof class_3222 servp) AddEmitterParticlePayloadS2C.send(servp,target.method_5628(),particleType);
        PlayerLookup.tracking(me).forEach(p -> AddEmitterParticlePayloadS2C.send(p, target.method_5628(),particleType));
    }
    public static void sendParticle(class_1297 me, class_2394 particle, class_243 pos, class_243 velocity, boolean overrideLimiter, boolean alwaysShow) {
        if (me.method_73183().method_8608()) return;
        byte config = 0;
        if (overrideLimiter) {
            config |= 0x01;
        }
        if (alwaysShow) {
            config |= 0x02;
        }
        byte finalConfig = config;
        if (me instanceof class_3222 servPlayer) AddParticlePayloadS2C.send(servPlayer, particle, pos, velocity, finalConfig);
        PlayerLookup.tracking(me).forEach(p -> AddParticlePayloadS2C.send(p, particle, pos, velocity, finalConfig));
    }
    public static void sendParticle(class_1297 me, class_2394 particle, class_243 pos, class_243 velocity) {sendParticle(me, particle, pos, velocity, false, false);}
    public static void sendParticle(class_1297 target, class_1297 me, class_2394 particle) {sendParticle(me, particle, target.method_73189(), class_243.field_1353, false, false);}

    public static void sendCritical(class_1297 target, class_1297 me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, class_2561.method_43471("leklai.text.critical"), LeklaiClientConfig.getInstance().critDamageColor.getRGB(), -0.055f, -0.045f);
    }

    public static void sendMissing(class_1297 target, class_1297 me, boolean isPlayer) {
        if(!LeklaiClientConfig.getInstance().missingIndicator) return;
        sendText(target, me, class_2561.method_43471("leklai.text.missing"), isPlayer ? WHITE : RED, -0.045f, -0.085f);
    }
    public static void sendBackAttack(class_1297 target, class_1297 me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, class_2561.method_43471("leklai.text.back"), WHITE, -0.035f, 0.3f);
    }
    public static void sendDownAttack(class_1297 target, class_1297 me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, class_2561.method_43471("leklai.text.down"), WHITE, -0.035f, 0.3f);
    }
    public static void sendImmune(class_1297 target, class_1297 me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, class_2561.method_43471("leklai.text.immune"), WHITE, -0.035f, -0.1f);
    }
    public static void sendStun(class_1297 target, class_1297 me) {
        if(!LeklaiClientConfig.getInstance().damageCritIndicator) return;
        sendText(target, me, class_2561.method_43471("leklai.text.stun"), WHITE, -0.055f, 0.845f);
    }



    public static void sendCubeSpark(class_3218 world, class_243 position, int particleCount,
                                     CubeSparkEffect effect) {
        PlayerLookup.around(world, position, 256.0).forEach(player ->
                CubeSparkPayloadS2C.send(player, position, particleCount, effect)
        );
    }

    public static void sendCubeSparkBurst(class_3218 world, class_243 position, int particleCount,
                                          float speed, float scale, List<Integer> colors) {
        CubeSparkEffect effect = CubeSparkEffect.burst(speed, scale, colors);
        sendCubeSpark(world, position, particleCount, effect);
    }
    public static void sendCubeSparkTrail(class_3218 world, class_243 position, class_243 velocity,
                                          int particleCount, float trailFade, float scale, List<Integer> colors) {
        CubeSparkEffect effect = CubeSparkEffect.trail(velocity, trailFade, scale, colors);
        sendCubeSpark(world, position, particleCount, effect);
    }

    public static void sendCubeSparkDirectional(class_3218 world, class_243 position, class_243 velocity,
                                                int particleCount, float interval, float scale, List<Integer> colors) {
        CubeSparkEffect effect = CubeSparkEffect.directional(velocity, interval, scale, colors);
        sendCubeSpark(world, position, particleCount, effect);
    }
}
