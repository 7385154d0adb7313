/*
 * Declares every custom network payload to Fabric and attaches a handler to each. init registers
 * 17 clientbound and 12 serverbound play-phase payload types, pairing each ID with its CODEC, and
 * then calls registerServerReceiver to bind one Receiver per serverbound ID. The nested Client
 * class binds receivers for the 17 clientbound IDs, but init never calls it, so client-side setup
 * has to call it separately. On both sides the type registration has to come first, because
 * Fabric's receiver registration refuses an ID that has no registered payload type.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.common.network.client.AddElementalDamagePayloadS2C;
import com.fenrolor.leklai.common.network.client.AddTextParticlePayloadS2C;
import com.fenrolor.leklai.common.network.client.AddTrailPayloadS2C;
import com.fenrolor.leklai.common.network.client.AnimationPlaybackPayloadS2C;
import com.fenrolor.leklai.common.network.client.AnimationSnapPayloadS2C;
import com.fenrolor.leklai.common.network.client.CameraShakePayloadS2C;
import com.fenrolor.leklai.common.network.client.CubeSparkPayloadS2C;
import com.fenrolor.leklai.common.network.client.CutsceneCameraPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendCooldownPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendGlowFlashPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendLightPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendPartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.SendPartySyncPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendStunSyncPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendSwordTrailPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendToastPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendToggleStatePayloadS2C;
import com.fenrolor.leklai.common.network.server.AnimationInstructionPayloadC2S;
import com.fenrolor.leklai.common.network.server.ClassEvolutionPayloadC2S;
import com.fenrolor.leklai.common.network.server.IncreaseStatsPayloadC2S;
import com.fenrolor.leklai.common.network.server.SetSitAnimationStylesPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillActionPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;
import com.fenrolor.leklai.common.network.server.SwapClassWeaponInventoryPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleSitPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleStancePayloadC2S;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Static-only holder. The private constructor blocks instantiation, so everything is reached
 * through init and Client.registerClientReceiver.
 */
public final class LeklaiPayloads {
    private LeklaiPayloads() {}

    /**
     * Must run exactly once during common initialization, on both client and server, before any
     * payload is sent. Fabric's PayloadTypeRegistry rejects a second registration of the same ID,
     * and the codecs registered here are what encode and decode every packet listed below. Adding
     * a payload means registering it here under the right direction, then binding its receiver in
     * registerServerReceiver or Client.registerClientReceiver.
     */
    public static void init() {
        // S2C
        PayloadTypeRegistry.clientboundPlay()
                .register(SendToastPayloadS2C.ID, SendToastPayloadS2C.CODEC);
        // Clientbound types go through clientboundPlay, so they may only travel from server to
        // client during the play phase. Sending one before its line here has run fails, because no
        // codec is known for its ID.
        PayloadTypeRegistry.clientboundPlay()
                .register(SendCooldownPayloadS2C.ID, SendCooldownPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(AddElementalDamagePayloadS2C.ID, AddElementalDamagePayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(CameraShakePayloadS2C.ID, CameraShakePayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(AnimationPlaybackPayloadS2C.ID, AnimationPlaybackPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(AnimationSnapPayloadS2C.ID, AnimationSnapPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendPartySyncPayloadS2C.ID, SendPartySyncPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendPartyInvitePayloadS2C.ID, SendPartyInvitePayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(AddTrailPayloadS2C.ID, AddTrailPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendSwordTrailPayloadS2C.ID, SendSwordTrailPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(CubeSparkPayloadS2C.ID, CubeSparkPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendGlowFlashPayloadS2C.ID, SendGlowFlashPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendLightPayloadS2C.ID, SendLightPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendToggleStatePayloadS2C.ID, SendToggleStatePayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(SendStunSyncPayloadS2C.ID, SendStunSyncPayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(AddTextParticlePayloadS2C.ID, AddTextParticlePayloadS2C.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(CutsceneCameraPayloadS2C.ID, CutsceneCameraPayloadS2C.CODEC);

        // C2S
        PayloadTypeRegistry.serverboundPlay()
                .register(IncreaseStatsPayloadC2S.ID, IncreaseStatsPayloadC2S.CODEC);
        // Serverbound types use serverboundPlay. A payload registered under the wrong direction
        // would have no codec on the side that receives it.
        PayloadTypeRegistry.serverboundPlay()
                .register(ToggleStancePayloadC2S.ID, ToggleStancePayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(AnimationInstructionPayloadC2S.ID, AnimationInstructionPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(ToggleSitPayloadC2S.ID, ToggleSitPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SwapClassWeaponInventoryPayloadC2S.ID, SwapClassWeaponInventoryPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SetSitAnimationStylesPayloadC2S.ID, SetSitAnimationStylesPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SkillCastPayloadC2S.ID, SkillCastPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SkillBindPayloadC2S.ID, SkillBindPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SkillActionPayloadC2S.ID, SkillActionPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(ClassEvolutionPayloadC2S.ID, ClassEvolutionPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SkillInterruptPayloadC2S.ID, SkillInterruptPayloadC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay()
                .register(SkillReleasePayloadC2S.ID, SkillReleasePayloadC2S.CODEC);
        // Receivers are bound only after all serverbound types exist, because
        // registerGlobalReceiver checks that each ID already has a registered payload type.
        registerServerReceiver();
    }

    /**
     * Binds one Receiver instance per serverbound ID, matching the 12 serverbound registrations in
     * init one for one. registerGlobalReceiver returns false when a handler is already bound to
     * that ID, and that result is ignored here, so a repeated call would leave the first handlers
     * in place.
     */
    private static void registerServerReceiver() {
        ServerPlayNetworking.registerGlobalReceiver(
                IncreaseStatsPayloadC2S.ID,
                new IncreaseStatsPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(
                ToggleStancePayloadC2S.ID,
                new ToggleStancePayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(
                AnimationInstructionPayloadC2S.ID,
                new AnimationInstructionPayloadC2S.Receiver());
        ServerPlayNetworking.registerGlobalReceiver(
                ToggleSitPayloadC2S.ID,
                new ToggleSitPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SwapClassWeaponInventoryPayloadC2S.ID,
                new SwapClassWeaponInventoryPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SetSitAnimationStylesPayloadC2S.ID,
                new SetSitAnimationStylesPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SkillCastPayloadC2S.ID,
                new SkillCastPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SkillBindPayloadC2S.ID,
                new SkillBindPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SkillActionPayloadC2S.ID,
                new SkillActionPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                ClassEvolutionPayloadC2S.ID,
                new ClassEvolutionPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SkillInterruptPayloadC2S.ID,
                new SkillInterruptPayloadC2S.Receiver()
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SkillReleasePayloadC2S.ID,
                new SkillReleasePayloadC2S.Receiver()
        );
    }

    /**
     * Client-only half of the setup. The Environment annotation marks this class for the client,
     * and ClientPlayNetworking belongs to Fabric's client API, so nothing running on a dedicated
     * server should touch it.
     */
    @Environment(EnvType.CLIENT)
    public static class Client {
        /**
         * Binds a Receiver to each of the 17 clientbound IDs registered in init, one call per ID,
         * in the same order. It depends on init having already run in the same game instance,
         * since a receiver cannot be attached to an ID that has no registered payload type. Every
         * call has the same shape, the ID first and a new Receiver second, so that pairing is what
         * to check when editing.
         */
        public static void registerClientReceiver() {
            ClientPlayNetworking.registerGlobalReceiver(
                    SendToastPayloadS2C.ID,
                    new SendToastPayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    SendCooldownPayloadS2C.ID,
                    new SendCooldownPayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    AddElementalDamagePayloadS2C.ID,
                    new AddElementalDamagePayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    CameraShakePayloadS2C.ID,
                    new CameraShakePayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    AnimationPlaybackPayloadS2C.ID,
                    new AnimationPlaybackPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    AnimationSnapPayloadS2C.ID,
                    new AnimationSnapPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendPartySyncPayloadS2C.ID,
                    new SendPartySyncPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendPartyInvitePayloadS2C.ID,
                    new SendPartyInvitePayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    AddTrailPayloadS2C.ID,
                    new AddTrailPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendSwordTrailPayloadS2C.ID,
                    new SendSwordTrailPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    CubeSparkPayloadS2C.ID,
                    new CubeSparkPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendGlowFlashPayloadS2C.ID,
                    new SendGlowFlashPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendLightPayloadS2C.ID,
                    new SendLightPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendToggleStatePayloadS2C.ID,
                    new SendToggleStatePayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    SendStunSyncPayloadS2C.ID,
                    new SendStunSyncPayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    AddTextParticlePayloadS2C.ID,
                    new AddTextParticlePayloadS2C.Receiver()
            );

            ClientPlayNetworking.registerGlobalReceiver(
                    CutsceneCameraPayloadS2C.ID,
                    new CutsceneCameraPayloadS2C.Receiver()
            );
        }
    }
}
