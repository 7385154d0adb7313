/*
 * Declares every custom play-phase packet and wires each one to its handler. init() registers the
 * network codec of each server-to-client and client-to-server payload with the payload type
 * registry. It then attaches one server receiver for each client-to-server payload. The nested
 * client class attaches one client receiver for each server-to-client payload and is not reached
 * from init(). The lists run parallel: 15 outgoing types and 12 incoming types, each with exactly
 * one receiver on the side that reads it.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.common.network.client.AddElementalDamagePayloadS2C;
import com.fenrolor.leklai.common.network.client.AddTextParticlePayloadS2C;
import com.fenrolor.leklai.common.network.client.AddTrailPayloadS2C;
import com.fenrolor.leklai.common.network.client.CameraShakePayloadS2C;
import com.fenrolor.leklai.common.network.client.CubeSparkPayloadS2C;
import com.fenrolor.leklai.common.network.client.CutsceneCameraPayloadS2C;
import com.fenrolor.leklai.common.network.client.GlowFlashPayloadS2C;
import com.fenrolor.leklai.common.network.client.GrabSyncPayloadS2C;
import com.fenrolor.leklai.common.network.client.LightPayloadS2C;
import com.fenrolor.leklai.common.network.client.PartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.PartySyncPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendAnimationPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendCooldownPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendToastPayloadS2C;
import com.fenrolor.leklai.common.network.client.SwordTrailPayloadS2C;
import com.fenrolor.leklai.common.network.server.ClassEvolutionPayloadC2S;
import com.fenrolor.leklai.common.network.server.ExcretionActionPayloadC2S;
import com.fenrolor.leklai.common.network.server.GrabOffsetPayloadC2S;
import com.fenrolor.leklai.common.network.server.IncreaseStatsPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillActionPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillKeyframePayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleSitPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleStancePayloadC2S;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class LeklaiPayloads {
    /**
     * Both ends need the same codecs to encode and decode these payloads, so this runs on both
     * physical sides before any connection. A payload left out here has no codec on either end.
     */
    public static void init() {
        // Server-to-client types are encoded by the server and decoded by the client, so their
        // receivers live in Client below.
        PayloadTypeRegistry.playS2C().register(AddTextParticlePayloadS2C.ID,
                AddTextParticlePayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(SendToastPayloadS2C.ID,
                SendToastPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(SendCooldownPayloadS2C.ID,
                SendCooldownPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(AddElementalDamagePayloadS2C.ID,
                AddElementalDamagePayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(CameraShakePayloadS2C.ID,
                CameraShakePayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(SendAnimationPayloadS2C.ID,
                SendAnimationPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(PartySyncPayloadS2C.ID,
                PartySyncPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(PartyInvitePayloadS2C.ID,
                PartyInvitePayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(CutsceneCameraPayloadS2C.ID,
                CutsceneCameraPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(GrabSyncPayloadS2C.ID,
                GrabSyncPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(AddTrailPayloadS2C.ID,
                AddTrailPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(SwordTrailPayloadS2C.ID,
                SwordTrailPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(CubeSparkPayloadS2C.ID,
                CubeSparkPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(GlowFlashPayloadS2C.ID,
                GlowFlashPayloadS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(LightPayloadS2C.ID,
                LightPayloadS2C.CODEC);

        // Client-to-server types, each paired with a server receiver in registerPayloads(). A new
        // incoming payload needs an entry in both places.
        PayloadTypeRegistry.playC2S().register(IncreaseStatsPayloadC2S.ID,
                IncreaseStatsPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleStancePayloadC2S.ID,
                ToggleStancePayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleSitPayloadC2S.ID,
                ToggleSitPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(SkillCastPayloadC2S.ID,
                SkillCastPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(SkillBindPayloadC2S.ID,
                SkillBindPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(SkillActionPayloadC2S.ID,
                SkillActionPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(ClassEvolutionPayloadC2S.ID,
                ClassEvolutionPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(SkillInterruptPayloadC2S.ID,
                SkillInterruptPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(GrabOffsetPayloadC2S.ID,
                GrabOffsetPayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(SkillReleasePayloadC2S.ID,
                SkillReleasePayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(SkillKeyframePayloadC2S.ID,
                SkillKeyframePayloadC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(ExcretionActionPayloadC2S.ID,
                ExcretionActionPayloadC2S.CODEC);
        // Receivers are attached only after every type above is registered, since Fabric expects a
        // payload type to be known before a receiver is bound to its id.
        registerPayloads();
    }

    /**
     * Binds a fresh Receiver for each client-to-server id, in the same order as the type
     * registrations above. Each Receiver is a nested class of its payload and is created once
     * here, so that single instance handles the payload for every player.
     */
    private static void registerPayloads() {
        // The id ties this receiver to the codec registered in playC2S for the same payload, and
        // that codec decodes the packet before the Receiver is handed it.
        ServerPlayNetworking.registerGlobalReceiver(IncreaseStatsPayloadC2S.ID, new IncreaseStatsPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(ToggleStancePayloadC2S.ID, new ToggleStancePayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(ToggleSitPayloadC2S.ID, new ToggleSitPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(SkillCastPayloadC2S.ID, new SkillCastPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(SkillBindPayloadC2S.ID, new SkillBindPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(SkillActionPayloadC2S.ID, new SkillActionPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(ClassEvolutionPayloadC2S.ID, new ClassEvolutionPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(SkillInterruptPayloadC2S.ID, new SkillInterruptPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(GrabOffsetPayloadC2S.ID, new GrabOffsetPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(SkillReleasePayloadC2S.ID, new SkillReleasePayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(SkillKeyframePayloadC2S.ID, new SkillKeyframePayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(ExcretionActionPayloadC2S.ID, new ExcretionActionPayloadC2S.Receiver());
    }

    /**
     * Annotated for the client environment, so this nested class and the client networking it
     * calls exist only in a client run; a dedicated server never loads it.
     */
    @Environment(EnvType.CLIENT)
    public static class Client {
        /**
         * Binds a receiver for each of the 15 server-to-client types registered in init(). It
         * relies on init() having registered those types first, and nothing in this class calls
         * it.
         */
        public static void registerClientPayloads() {
            // Mirrors the server side: each receiver is bound to an id whose codec init()
            // registered in playS2C, and it receives the decoded payload. The order follows the
            // S2C registrations, so a missing pair shows up when the two lists are compared.
            ClientPlayNetworking.registerGlobalReceiver(AddTextParticlePayloadS2C.ID, new AddTextParticlePayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(SendToastPayloadS2C.ID, new SendToastPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(SendCooldownPayloadS2C.ID, new SendCooldownPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(AddElementalDamagePayloadS2C.ID, new AddElementalDamagePayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(CameraShakePayloadS2C.ID, new CameraShakePayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(SendAnimationPayloadS2C.ID, new SendAnimationPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(PartySyncPayloadS2C.ID, new PartySyncPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(PartyInvitePayloadS2C.ID, new PartyInvitePayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(CutsceneCameraPayloadS2C.ID, new CutsceneCameraPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(GrabSyncPayloadS2C.ID, new GrabSyncPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(AddTrailPayloadS2C.ID, new AddTrailPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(SwordTrailPayloadS2C.ID, new SwordTrailPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(CubeSparkPayloadS2C.ID, new CubeSparkPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(GlowFlashPayloadS2C.ID, new GlowFlashPayloadS2C.Receiver());
            ClientPlayNetworking.registerGlobalReceiver(LightPayloadS2C.ID, new LightPayloadS2C.Receiver());
        }
    }
}
