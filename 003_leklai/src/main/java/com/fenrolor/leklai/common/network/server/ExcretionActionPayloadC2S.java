/*
 * Defines the one-byte message a client sends to ask the server to perform an excretion action.
 * The file holds the client-side send helpers and a server-side receiver. The client calls
 * sendUrinate or sendDefecate, and CODEC writes and reads the single byte. Receiver then looks up
 * the sender's ExcretionComponent and dispatches on that byte.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.ExcretionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client-to-server excretion attempt, carrying one of two byte opcodes:
 * <ul>
 *   <li>{@code 0} = urinate</li>
 *   <li>{@code 1} = defecate</li>
 * </ul>
 * Server's receiver delegates to {@link ExcretionComponent#tryUrinate()} /
 * {@link ExcretionComponent#tryDefecate()} respectively.
 */
public record ExcretionActionPayloadC2S(byte action) implements class_8710 {

    public static final byte URINATE = 0;
    public static final byte DEFECATE = 1;

    public static final class_8710.class_9154<ExcretionActionPayloadC2S> ID =
            new class_8710.class_9154<>(Leklai.id("excretion_action"));

    /**
     * Pairs the single field codec with the action accessor and the canonical constructor.
     * Encoding writes just the action byte, and decoding rebuilds the record from that byte.
     */
    public static final class_9139<class_2540, ExcretionActionPayloadC2S> CODEC = class_9139.method_56434(
            class_9135.field_48548, ExcretionActionPayloadC2S::action,
            ExcretionActionPayloadC2S::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * These helpers send through ClientPlayNetworking, so they are meant to be called from the
     * client side only.
     */
    public static void sendUrinate() {
        ClientPlayNetworking.send(new ExcretionActionPayloadC2S(URINATE));
    }

    public static void sendDefecate() {
        ClientPlayNetworking.send(new ExcretionActionPayloadC2S(DEFECATE));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ExcretionActionPayloadC2S> {
        @Override
        public void receive(ExcretionActionPayloadC2S payload, ServerPlayNetworking.Context context) {
            ExcretionComponent comp = LeklaiEntityComponents.EXCRETION.get(context.player());
            // The case labels compile because URINATE and DEFECATE are constant bytes. Any other
            // value, such as 2 or -1, falls to default and leaves the component untouched.
            switch (payload.action()) {
                case URINATE -> comp.tryUrinate();
                case DEFECATE -> comp.tryDefecate();
                default -> { /* unknown opcode — ignore */ }
            }
        }
    }
}
