package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ToggleSitPayloadC2S() implements class_8710 {
    public static final class_8710.class_9154<ToggleSitPayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("toggle_sit"));
    public static final class_9139<class_2540, ToggleSitPayloadC2S> CODEC =
            class_9139.method_56431(new ToggleSitPayloadC2S());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void send() {
        ClientPlayNetworking.send(new ToggleSitPayloadC2S());
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ToggleSitPayloadC2S> {
        @Override
        public void receive(ToggleSitPayloadC2S payload, ServerPlayNetworking.Context context) {
            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(context.player());
            stance.toggleSit();
        }
    }
}
