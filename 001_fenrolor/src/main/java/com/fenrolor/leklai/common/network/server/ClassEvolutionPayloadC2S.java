/*
 * Lets a client ask the server to switch the player's class. send builds the request on the
 * client, and Receiver on the server checks each condition again before calling setClass on the
 * player's class component. Any failed check returns silently, so a rejected request gets no
 * reply.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.playerclass.PlayerClassRegistry;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

/**
 * Evolves (or, with {@code transcend}, transcends) the player's class into {@code classId}, when the
 * class's requirements allow it from the current class and class level.
 */
public record ClassEvolutionPayloadC2S(Identifier classId, boolean transcend) implements CustomPacketPayload {
    public static final Type<ClassEvolutionPayloadC2S> ID = new Type<>(Leklai.id("class_evolution"));
    public static final StreamCodec<FriendlyByteBuf, ClassEvolutionPayloadC2S> CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, ClassEvolutionPayloadC2S::classId,
            ByteBufCodecs.BOOL, ClassEvolutionPayloadC2S::transcend,
            ClassEvolutionPayloadC2S::new
    );

    public static void send(Identifier classId, boolean transcend) {
        ClientPlayNetworking.send(new ClassEvolutionPayloadC2S(classId, transcend));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ClassEvolutionPayloadC2S> {

        @Override
        public void receive(ClassEvolutionPayloadC2S payload, ServerPlayNetworking.Context context) {
            PlayerClass target = PlayerClassRegistry.get(payload.classId());
            // An unknown id is dropped, and the transcend flag has to agree with the target class.
            // A normal evolution request cannot name a transcendent class, and a transcend request
            // cannot name a regular one.
            if (target == null || target.isTranscendent() != payload.transcend()) return;

            PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(context.player());
            PlayerClass current = classComponent.getCurrentClass();
            // A player with no class yet cannot evolve, and asking for the class already held is a
            // no-op.
            if (current == null || target == current) return;

            int classLevel = classComponent.getClassLevel();
            // The flag picks which rule of the target class applies. Both rules get the current
            // class and the class level, for example canEvolveFrom(current, 20) for a class level
            // 20 player.
            boolean allowed = payload.transcend()
                    ? target.canTranscendFrom(current, classLevel)
                    : target.canEvolveFrom(current, classLevel);
            if (!allowed) return;

            classComponent.setClass(target);
        }
    }
}
