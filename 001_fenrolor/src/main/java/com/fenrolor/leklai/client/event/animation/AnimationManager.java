package com.fenrolor.leklai.client.event.animation;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.classweapon.presentation.CombatStanceAnimation;
import com.fenrolor.leklai.client.event.CameraEvent;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.animation.AnimationInstructionParser;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.fenrolor.leklai.common.component.cca.PlayerSitComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.AnimationInstructionPayloadC2S;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.QueuedAnimation;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.keyframe.event.CustomKeyFrameEvents;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.event.EventResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Manages client-side player animation layers (skill, CC, network, sit, stance, preview).
 * The local client predicts stance changes from animation instructions and forwards them to the server.
 */
@Environment(EnvType.CLIENT)
public class AnimationManager {
    // Animation layer IDs
    private static final Identifier SKILL_LAYER_ID = Leklai.id("skill");
    private static final Identifier CC_LAYER_ID = Leklai.id("cc");
    private static final Identifier NETWORK_LAYER_ID = Leklai.id("network");
    private static final Identifier SIT_LAYER_ID = Leklai.id("sit");
    private static final Identifier STANCE_IDLE_LAYER_ID = Leklai.id("stance");
    private static final Identifier STANCE_TRANSITION_LAYER_ID = Leklai.id("stance_transition");
	private static final Identifier PREVIEW_LAYER_ID = Leklai.id("preview");

	/**
	 * Layer order from lowest to highest priority: network, sit, stance idle, stance transition,
	 * skill, preview, CC.
	 */
	private static final int PRIORITY_NETWORK = 900;
    private static final int PRIORITY_SIT = 1000;
    private static final int PRIORITY_STANCE_IDLE = 1200;
    private static final int PRIORITY_STANCE_TRANSITION = 1300;
    private static final int PRIORITY_SKILL = 1500;
	private static final int PRIORITY_PREVIEW = 1600;
	private static final int PRIORITY_CC = 2000;
    /**
     * Per-player CC start/stop counter; see startCCAnimationScaled.
     */
    private static final Map<UUID, Integer> ccFadeGenerations = new HashMap<>();
    /** Per-player counter of remote skill animation starts/stops, so a stale fade-out can't stop a newer animation. */
    private static final Map<UUID, Integer> remoteFadeGenerations = new HashMap<>();
    /**
     * Weak keys let a preview controller be collected once nothing else holds it, even if
     * stopPreviewAnimation is never called.
     */
    private static final Set<AnimationController> previewControllers =
            Collections.newSetFromMap(new WeakHashMap<>());

    // Per-player state for bone-based root motion (body position transfer)
    private static final Map<UUID, Vec3> lastRootBonePos = new HashMap<>();
    // Per-player state: track which animation was active on the last tick
    private static final Map<UUID, Animation> lastActiveAnimation = new HashMap<>();
    // Per-player root motion state — transitions ACTIVE → FADING_BACK when CP curve
    // starts returning position to origin, prevents reverse root motion back
    private static final Map<UUID, RootMotionState> rootMotionState = new HashMap<>();

    private AnimationManager() {
    }

    /** ACTIVE = forward motion processing normally. FADING_BACK = CP returning to origin,
     * zero root motion contribution. */
    private enum RootMotionState {
        ACTIVE,
        FADING_BACK
    }

    private static Identifier sitAnimationId(String setName) {
        return buildAnimationId(setName, "sit");
    }

    private static Identifier standAnimationId(String setName) {
        return buildAnimationId(setName, "stand");
    }

    private static Identifier buildAnimationId(String setName, String pose) {
        // Null or blank set names use the default set. "ns:path" maps to ns:path/<pose>. The colon
        // needs at least one character on each side; otherwise the whole string becomes a path
        // under Leklai.id. Example: "calm" gives Leklai.id("calm/sit").
        String normalized = (setName == null || setName.isBlank()) ? SitAnimationStyles.defaultId() : setName;
        int namespaceSplit = normalized.indexOf(':');
        if (namespaceSplit > 0 && namespaceSplit < normalized.length() - 1) {
            String namespace = normalized.substring(0, namespaceSplit);
            String basePath = normalized.substring(namespaceSplit + 1);
            return Identifier.fromNamespaceAndPath(namespace, basePath + "/" + pose);
        }

        return Leklai.id(normalized + "/" + pose);
    }

    /** True while a sit/stand transition is running; blocks new sit toggles. */
    private static boolean inTransition = false;
	/** When true, tickBodyRootMotion clears tracked root state and applies no velocity. */
	private static boolean suppressRootMotion = false;
    /** Fade generation counter — prevents delayed fade-stop callbacks from clearing
     * suppressRootMotion on a newer animation's own fade. */
    private static int skillFadeGeneration = 0;

    private static @Nullable Animation resolveSitAnimation(Player player, String setName) {
        Animation animation = PlayerAnimResources.getAnimation(sitAnimationId(setName));
        if (animation != null) {
            return animation;
        }

        // No log when the default set itself was requested. The retry below can still return null,
        // and callers then skip the animation.
        if (!SitAnimationStyles.defaultId().equals(setName)) {
            Leklai.LOGGER.debug("Missing sit animation set '{}' for player {}, falling back to '{}'.",
                    setName, player.getName().getString(), SitAnimationStyles.defaultId());
        }
        return PlayerAnimResources.getAnimation(sitAnimationId(SitAnimationStyles.defaultId()));
    }

    private static @Nullable Animation resolveStandAnimation(Player player, String setName) {
        Animation animation = PlayerAnimResources.getAnimation(standAnimationId(setName));
        if (animation != null) {
            return animation;
        }

        if (!SitAnimationStyles.defaultId().equals(setName)) {
            Leklai.LOGGER.debug("Missing stand animation set '{}' for player {}, falling back to '{}'.",
                    setName, player.getName().getString(), SitAnimationStyles.defaultId());
        }
        return PlayerAnimResources.getAnimation(standAnimationId(SitAnimationStyles.defaultId()));
    }

    public static void register() {
        // Register separate layers for skill/cc/network/sit/stance/preview animations
	    PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                SKILL_LAYER_ID, PRIORITY_SKILL, AnimationManager::invoke
        );
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                CC_LAYER_ID, PRIORITY_CC, AnimationManager::invoke
        );
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                NETWORK_LAYER_ID, PRIORITY_NETWORK, AnimationManager::invoke
        );
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                SIT_LAYER_ID, PRIORITY_SIT, AnimationManager::invoke
        );
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                STANCE_IDLE_LAYER_ID, PRIORITY_STANCE_IDLE, AnimationManager::invoke
        );
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                STANCE_TRANSITION_LAYER_ID, PRIORITY_STANCE_TRANSITION, AnimationManager::invoke
        );
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                PREVIEW_LAYER_ID, PRIORITY_PREVIEW, AnimationManager::invoke
        );

        CustomKeyFrameEvents.CUSTOM_INSTRUCTION_KEYFRAME_EVENT.register((tick, controller, keyframe, data) -> {
            CustomInstructionKeyframeData eventKeyFrame = keyframe;
            // Preview controllers never drive stance prediction or send instructions to the
            // server.
            if (isPreviewController(controller)) {
                return EventResult.PASS;
            }
            AbstractClientPlayer local = Minecraft.getInstance().player;
            if (local == null) {
                return EventResult.PASS;
            }

            AnimationSyncChannel channel = null;
            PlayerAnimationController stanceTransitionController = getStanceTransitionController(local);
            if (stanceTransitionController != null
                    && stanceTransitionController.isActive()
                    // This must be instance-equal, not identifier-equal: if preview/skill animations reuse the
                    // same animation resource, identifier checks would misclassify them as stance transitions.
                    && stanceTransitionController == controller) {
                channel = AnimationSyncChannel.STANCE;
            }

            // Only the local player's stance transition layer forwards instructions; keyframes
            // from all other layers are ignored here.
            if (channel == null) {
                return EventResult.PASS;
            }

            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(local);
            if (stance != null) {
                // Matched case-insensitively and applied locally before the server sees it. Other
                // instructions are only forwarded.
                for (String instruction : AnimationInstructionParser.splitInstructions(eventKeyFrame.getInstructions())) {
                    if ("draw_weapon".equalsIgnoreCase(instruction)) {
                        stance.applyClientPredictedCombatDraw();
                    } else if ("sheath_weapon".equalsIgnoreCase(instruction)) {
                        stance.applyClientPredictedCombatSheathe();
                    }
                }
            }

            // The full instruction string is sent, even when the stance component is missing and
            // nothing was predicted.
            AnimationInstructionPayloadC2S.send(channel, eventKeyFrame.getInstructions());
            return EventResult.PASS;
        });
    }

	/**
	 * Starts an animation in the preview layer.
	 */
	public static void startPreviewAnimation(Avatar avatar, Identifier animationId, float speed, int startFromTick, int fadeInTicks) {
		if (avatar == null || animationId == null) {
			return;
		}
		try {
			PlayerAnimationController controller = getPreviewController(avatar);
			if (controller == null) {
				return;
			}
			previewControllers.add(controller);
			applySpeed(controller, speed);
			Animation anim = PlayerAnimResources.getAnimation(animationId);
			if (anim != null) {
                RawAnimation rawAnim = RawAnimation.begin().thenPlay(anim);
                // A fresh start with a fade uses the controller's own fade-in. Any seek, or no
                // fade, goes through the snapshot helper.
                if (startFromTick <= 0 && fadeInTicks > 0) {
                    controller.replaceAnimationWithFade(
                            AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD), rawAnim, false);
                } else {
                    // Negative ticks count as 0, and speed is floored at 0.01: tick 20 at speed 0
                    // seeks to 0.2.
                    float startAnimFrom = Math.max(0, startFromTick) * Math.max(0.01f, speed);
                    PalAnimHelper.replaceWithFadeSnapshot(controller,
                            AbstractFadeModifier.standardFadeIn(Math.max(0, fadeInTicks), EasingType.LINEAR),
                            rawAnim, false, startAnimFrom, true);
                }
			} else {
				controller.replaceAnimationWithFade(
						AbstractFadeModifier.standardFadeIn(Math.max(0, fadeInTicks), EasingType.EASE_OUT_QUAD),
						animationId);
			}
			controller.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
			controller.setFirstPersonConfiguration(new FirstPersonConfiguration(true, true, true, true, true));
		} catch (Exception e) {
			Leklai.LOGGER.warn("Failed to start preview animation: {}", animationId, e);
		}
	}

	/**
	 * Stops the preview animation.
	 */
	public static void stopPreviewAnimation(Avatar avatar) {
		if (avatar == null) {
			return;
		}
		PlayerAnimationController controller = getPreviewController(avatar);
		if (controller == null) {
			return;
		}
		clearSpeed(controller);
		controller.stop();
		previewControllers.remove(controller);
	}

	/**
	 * Computes the preview animation's root bone offset in blocks (1 block = 16 bone units).
	 * Returns null if no preview animation is active.
	 */
	public static @Nullable Vector3f computePreviewRootOffset(Avatar avatar) {
		if (avatar == null) {
			return null;
		}
		PlayerAnimationController controller = getPreviewController(avatar);
		if (controller == null || !controller.isActive()) {
			return null;
		}
		try {
			PlayerAnimBone rootBone = new PlayerAnimBone("root");
			controller.get3DTransform(rootBone);
			// Converts bone units to blocks: 8 units = 0.5 block.
			float invScale = 1.0f / 16.0f;
			return new Vector3f(
					rootBone.position.x * invScale,
					rootBone.position.y * invScale,
					rootBone.position.z * invScale
			);
		} catch (Exception ignored) {
			// A failed transform reads as no offset, the same as having no active preview.
			Leklai.LOGGER.debug("Failed to compute preview root offset for {}", avatar.getName().getString());
			return null;
		}
	}

	private static boolean isPreviewController(AnimationController controller) {
		return controller != null && previewControllers.contains(controller);
	}

	/**
	 * Starts an action/skill/emote animation on the local player's skill layer.
	 * @param speed Playback speed multiplier (1.0 = normal)
	 * @param startFromTick Tick to start from (0 = beginning)
	 * @param fadeInTicks Fade-in duration in ticks (0 = instant)
	 * @return true if animation started successfully, false otherwise
	 */
	public static boolean startCastActionAnimation(Identifier animationId, float speed, int startFromTick, int fadeInTicks) {
		var player = Minecraft.getInstance().player;
		if (player == null || animationId == null) {
			return false;
		}
		try {
            // Bumped on every start, resync included, so a pending fade-stop from
            // stopCastActionAnimation no longer clears suppression or stops this animation.
            skillFadeGeneration++;
            // NEW action animation: reset everything, root motion flows from animation.
            // Only on fresh starts (startFromTick == 0).
            // Resync (startFromTick > 0) must NOT restart the local player's animation.
            if (startFromTick == 0) {
                suppressRootMotion = false;
	            clearLocalSkillAnimationState(player);
	            PlayerAnimationController existing = getSkillController(player);
                // Removing leftover fade modifiers keeps a running fade-out from fading the new
                // animation.
                if (existing != null) {
                    clearSpeed(existing);
                    existing.removeModifierIf(m -> m instanceof AbstractFadeModifier);
                }
				// Entering a new action - immediately stop any combat-stance loop so the action can replace it.
				CombatStanceAnimation.stopStanceAnimationImmediate(player);
            }

			PlayerAnimationController controller = getSkillController(player);
			if (controller == null) {
                return false;
            }
			applySpeed(controller,  speed);

			Animation anim = PlayerAnimResources.getAnimation(animationId);
            if (anim == null) {
                controller.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(Math.max(0, fadeInTicks), EasingType.EASE_OUT_CUBIC),
                        animationId);
            } else if (fadeInTicks <= 0) {
                // Hold last frame after a finite finish so stance idle never bleeds through.
                // For startFromTick > 0 (resync), seek into the animation via a snapshot.
                // For startFromTick == 0, restart instantly.
                RawAnimation rawAnim = RawAnimation.begin().thenPlayAndHold(anim);
                // Resync with no fade: the same tick-times-speed seek, applied instantly.
                if (startFromTick > 0) {
                    PalAnimHelper.replaceWithFadeSnapshot(controller,
                            AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR),
                            rawAnim, false, startFromTick * speed, true);
                } else {
                    controller.replaceAnimationWithFade(
                            AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR), rawAnim, false);
                }
            } else if (startFromTick > 0) {
                // Resync style: seek to the given progress position, scaled by speed.
                RawAnimation rawAnim = RawAnimation.begin().thenPlayAndHold(anim);
                var fadeMod = AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD);
                // Seek position in animation time is the tick times speed: tick 10 at speed 1.5
                // starts at 15.
                float startAnimFrom = startFromTick * speed;
                PalAnimHelper.replaceWithFadeSnapshot(controller, fadeMod, rawAnim, false, startAnimFrom, true);
            } else {
                // Immediate replacement switch (normal animation flow)
                PalAnimHelper.replaceWithFadeSnapshot(controller,
                        AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_CUBIC),
                        RawAnimation.begin().thenPlayAndHold(anim), true, 0f, false);
            }
			controller.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
			controller.setFirstPersonConfiguration(new FirstPersonConfiguration(true, true, true, true, true));
			return true;
		} catch (Exception e) {
			Leklai.LOGGER.error("Failed to start action animation: {}", animationId, e);
			return false;
		}
	}

    /** Starts a CC animation on the CC layer and fades it out over its last 6 ticks. */
    public static void startCCAnimation(AbstractClientPlayer player, Identifier animationId) {
        // Plays at normal speed with no speed modifier applied.
        startCCAnimationScaled(player, animationId, 1f);
    }

    /** Starts a CC animation whose fade-out is timed for playback at {@code speed}. */
    private static void startCCAnimationScaled(AbstractClientPlayer player, Identifier animationId, float speed) {
        PlayerAnimationController c = getCCController(player);
        if (c == null) return;
        UUID uuid = player.getUUID();
        // Every CC start and stop bumps this per-player generation (the first value is 1). The
        // delayed callbacks below compare it with their captured value and do nothing once a newer
        // start or stop has happened.
        int gen = ccFadeGenerations.compute(uuid, (u, v) -> (v == null ? 0 : v) + 1);
        c.removeModifierIf(m -> m instanceof AbstractFadeModifier);
        Animation anim = PlayerAnimResources.getAnimation(animationId);
        if (anim != null) {
            RawAnimation rawAnim = RawAnimation.begin().thenPlay(anim);
            // Fades from nothing only when the layer is idle; otherwise the fade starts from the
            // pose currently shown.
            PalAnimHelper.replaceWithFadeSnapshot(c,
                    AbstractFadeModifier.standardFadeIn(3, EasingType.EASE_OUT_QUAD),
                    rawAnim, !c.isActive(), 0f, false);

            // Tick at which the fade-out starts at playback speed, leaving 6 ticks for the fade.
            // Length 40 at speed 2 gives 40 / 2 - 6 = 14. A speed of 0 or below counts as 1, and a
            // scaled length of 6 or less starts the fade at once.
            int fadeStartTick = Math.max(0, (int) (anim.length() / (speed > 0 ? speed : 1f)) - 6);
            ClientScheduler.schedule(fadeStartTick, () -> {
                if (ccFadeGenerations.getOrDefault(uuid, 0) != gen) return;
                if (!c.isActive()) return;
                boolean fading = liveAnimFadeOut(c, 6, () -> {
                    if (ccFadeGenerations.getOrDefault(uuid, 0) != gen) return;
                    c.stop();
                });
                // A false return means no fade was started, so the layer is stopped now instead.
                if (!fading) c.stop();
            });
        } else {
            c.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(3, EasingType.EASE_OUT_QUAD),
                    animationId);
        }
        c.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
    }

    /** Starts a CC animation the server sent for {@code player}, played at {@code speed}. */
    public static void startCCAnimation(Player player, Identifier animationId, float speed) {
        if (!(player instanceof AbstractClientPlayer clientPlayer) || animationId == null) return;
        startCCAnimationScaled(clientPlayer, animationId, speed);
        // Speed is applied after the start. The fade-out timing already divides by the same speed.
        PlayerAnimationController c = getCCController(clientPlayer);
        if (c != null) applySpeed(c, speed);
    }

    /**
     * Plays a skill animation of another player (sent by the server) on that player's network layer,
     * fading in over 3 ticks.
     */
    public static void startRemoteSkillAnimation(Player player, Identifier animationId, float speed) {
        if (!(player instanceof AbstractClientPlayer clientPlayer) || animationId == null) return;
        try {
            PlayerAnimationController controller = getNetworkController(clientPlayer);
            if (controller == null) return;
            // Bumping the generation makes any pending fade-out from stopRemoteSkillAnimation
            // stale, so it will not stop this new animation.
            remoteFadeGenerations.merge(player.getUUID(), 1, Integer::sum);
            applySpeed(controller, speed);
            startNetworkAnimation(controller, animationId, 3, 0);
            controller.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
        } catch (Exception e) {
            Leklai.LOGGER.warn("Failed to start remote skill animation {} for {}", animationId, player.getName().getString(), e);
        }
    }

    /** Stops another player's skill animation with a 6-tick fade-out. */
    public static void stopRemoteSkillAnimation(Player player) {
        if (!(player instanceof AbstractClientPlayer clientPlayer)) return;
        UUID uuid = player.getUUID();
        // Holds the value after this stop's increment. A later start or stop changes it and
        // cancels the callback below.
        int gen = remoteFadeGenerations.merge(uuid, 1, Integer::sum);
        PlayerAnimationController controller = getNetworkController(clientPlayer);
        if (controller == null) return;
        clearSpeed(controller);
        boolean fading = liveAnimFadeOut(controller, 6, () -> {
            if (remoteFadeGenerations.getOrDefault(uuid, 0) != gen) return;
            controller.stop();
        });
        // No fade could be started, so the network layer is stopped now.
        if (!fading) controller.stop();
    }

    /**
     * Plays a combat-stance transition (draw or sheathe) on the stance transition layer, replacing the
     * stance idle loop. Its instruction keyframes drive the stance change (see {@link #register()}).
     */
    public static void startStanceAnimation(Player player, Identifier animationId) {
        if (!(player instanceof AbstractClientPlayer clientPlayer) || animationId == null) return;
        PlayerAnimationController idle = getStanceIdleController(clientPlayer);
        // The idle loop is stopped first, so the transition replaces it rather than running
        // alongside it.
        if (idle != null) idle.stop();
        PlayerAnimationController controller = getStanceTransitionController(clientPlayer);
        if (controller == null) return;
        clearSpeed(controller);
        // Leftover fade modifiers are removed, and a 0-tick fade makes the switch instant.
        controller.removeModifierIf(m -> m instanceof AbstractFadeModifier);
        controller.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR), animationId);
        controller.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
    }

    /** Stops the CC animation with a 6-tick fade-out. */
    public static void stopCCAnimation(AbstractClientPlayer player) {
        UUID uuid = player.getUUID();
        // Bumped before the controller check, so any pending CC fade callback goes stale even
        // without a layer.
        int gen = ccFadeGenerations.compute(uuid, (u, v) -> (v == null ? 0 : v) + 1);
        PlayerAnimationController c = getCCController(player);
        if (c == null) return;
        clearSpeed(c);
        boolean fading = liveAnimFadeOut(c, 6, () -> {
            if (ccFadeGenerations.getOrDefault(uuid, 0) != gen) return;
            c.stop();
        });
        // No fade could be started, so the CC layer is stopped now.
        if (!fading) c.stop();
    }

	/**
	 * Immediately stops a cast animation with no fade-out.
	 */
	public static void stopCastActionAnimationImmediately() {
		var player = Minecraft.getInstance().player;
		if (player == null) return;
		clearLocalSkillAnimationState(player);
		// Bumping the generation disarms any pending fade-stop callback from
		// stopCastActionAnimation.
		skillFadeGeneration++;
		suppressRootMotion = false;
		PlayerAnimationController controller = getSkillController(player);
		if (controller != null) {
			clearSpeed(controller);
			controller.stop();
		}
	}

	/**
	 * Stops a skill/emote cast animation with a 12-tick fade-out, muting root motion meanwhile.
	 */
	public static void stopCastActionAnimation() {
        var player = Minecraft.getInstance().player;
        if (player == null) return;

        // 1. Mute root motion immediately — don't wait for animation to end
        clearLocalSkillAnimationState(player);
        // Set before the fade starts, so the root bone's travel during the fade moves nothing.
        suppressRootMotion = true;

        // 2. Clear speed modifier immediately
        PlayerAnimationController controller = getSkillController(player);
        if (controller == null) {
            // With no layer there is no fade callback to clear the flag, so it is cleared here.
            suppressRootMotion = false;
            return;
        }
		clearSpeed(controller);

        // 3. Fade out the live animation. Fall back to instant stop if the fade
        // could not be started.
        int gen = ++skillFadeGeneration;
        if (!PalAnimHelper.liveAnimFadeOut(controller, 12, () -> {
            // Stale fade cleanup — a newer animation owns suppressRootMotion now.
            // Only clear it if this fade-stop is still the current one.
            if (skillFadeGeneration != gen) {
                Leklai.LOGGER.debug("[SkillAnim] Stale fade-stop cancelled (gen={}, current={})",
                        gen, skillFadeGeneration);
                return;
            }
            suppressRootMotion = false;
            // Looked up again because the callback runs ticks later, and the player may be gone by
            // then.
            var newPlayer = Minecraft.getInstance().player;
            if (newPlayer == null) return;
            PlayerAnimationController ctrl = getSkillController(newPlayer);
            if (ctrl != null) ctrl.stop();
        })) {
            // The fade could not be started, so stop now and unmute, since no callback will do it.
            controller.stop();
            suppressRootMotion = false;
        }
	}

    public static void startSitAnimation(Player player) {
        if (player == null) {
            return;
        }

        if (!(player instanceof AbstractClientPlayer clientPlayer)) {
            return;
        }

        // One flag for every player this client animates. While it is set, no sit start or stop
        // runs for anyone.
        if (inTransition) {
            return;
        }

        final int fadeInTicks = 10; // 0.5 seconds fade

        try {
            PlayerAnimationController controller = getSitController(clientPlayer);
            if (controller == null) {
                return;
            }
            String setName = resolveSitAnimationSet(player);
            Animation sitAnim = resolveSitAnimation(player, setName);
            if (sitAnim == null) {
                return;
            }

            // Set only once the animation has resolved, so a missing animation never locks
            // toggles. It is released after fadeInTicks by the scheduler, or in the catch below.
            inTransition = true;

            RawAnimation rawAnim = RawAnimation.begin().thenPlay(sitAnim);
            controller.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD),
                    rawAnim,
                    true
            );

            CameraEvent.getInstance().enableBodyTrackingYOnlyIfLocal(player, controller);
            scheduleTransitionEnd(fadeInTicks);

        } catch (Exception e) {
            Leklai.LOGGER.error("Failed to start sit animation for {}", player.getName().getString(), e);
            inTransition = false;
        }
    }

    public static void stopSitAnimation(Player player) {
        if (!(player instanceof AbstractClientPlayer clientPlayer)) {
            return;
        }
        // Standing up never sets inTransition itself.
        if (inTransition) {
            return;
        }

        PlayerAnimationController controller = getSitController(clientPlayer);

        if (controller != null) {
            String setName = resolveSitAnimationSet(player);
            Animation standAnim = resolveStandAnimation(player, setName);
            if (standAnim != null) {
                // Fades from the current sit pose rather than from nothing.
                controller.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(8, EasingType.EASE_OUT_QUAD),
                        RawAnimation.begin().thenPlay(standAnim),
                        false
                );
            } else {
                controller.stop();
            }
        }
    }

    public static void toggleSit(Player player) {
        if (inTransition) {
            return;
        }

        // The direction comes from the sit component, not from what the layer is playing.
        boolean isSitting = LeklaiEntityComponents.PLAYER_SIT.get(player).isSitting();
        if (isSitting) {
            stopSitAnimation(player);
        } else {
            startSitAnimation(player);
        }
    }

    public static boolean isInSitTransition() {
        return inTransition;
    }

    private static void scheduleTransitionEnd(int ticks) {
        ClientScheduler.schedule(ticks, () -> inTransition = false);
    }

    private static IAnimation invoke(@NotNull Avatar player) {
        // Used for all seven layers registered in register().
        return new PlayerAnimationController(player, (controller, data, setter) -> PlayState.STOP);
    }

    /**
     * Bone-based root motion for the body: reads the skill layer's "root" bone every client tick
     * and turns its per-tick delta into player velocity, rotated by the player's yaw.
     * <p>
     * Only active while a skill animation is playing on the skill layer.
     */
    public static void tickBodyRootMotion(AbstractClientPlayer player) {
        // Only apply bone-based body root motion while a skill animation is playing
        PlayerAnimationController controller = getSkillController(player);
        // With no active skill animation, tracked state is dropped and the suppression flag is
        // cleared too, so a fade-out that ended without its callback cannot leave root motion
        // muted.
        if (controller == null || !controller.isActive()) {
            lastRootBonePos.remove(player.getUUID());
            lastActiveAnimation.remove(player.getUUID());
            rootMotionState.remove(player.getUUID());
            suppressRootMotion = false;
            return;
        }

        if (suppressRootMotion) {
            // Drop tracked state and apply no deltas while suppressed.
            lastRootBonePos.remove(player.getUUID());
            lastActiveAnimation.remove(player.getUUID());
            rootMotionState.remove(player.getUUID());
            return;
        }

        UUID uuid = player.getUUID();

        // Detect animation change: when a new animation starts, the last position from the
        // old animation must NOT be used as previous — it belongs to a different rest position.
        QueuedAnimation queued = controller.getCurrentAnimation();
        Animation currentAnim = (queued != null) ? queued.animation() : null;
        Animation previousAnim = lastActiveAnimation.get(uuid);
        // Compared by reference. A restart of the same animation still counts as a change, because
        // a fresh start clears lastActiveAnimation first, so the next tick compares against null.
        boolean animationChanged = (currentAnim != previousAnim);
        lastActiveAnimation.put(uuid, currentAnim);

        var rootBone = new PlayerAnimBone("root");
        controller.get3DTransform(rootBone);
        // Bone positions are in 16ths of a block: 8 units = 0.5 block.
        float boneX = rootBone.position.x / 16.0F;
        float boneY = rootBone.position.y / 16.0F;
        float boneZ = rootBone.position.z / 16.0F;

        Vec3 current = new Vec3(boneX, boneY, boneZ);

        // First tick after a new animation starts: establish rest position, no velocity
        if (animationChanged) {
            lastRootBonePos.put(uuid, current);
            rootMotionState.put(uuid, RootMotionState.ACTIVE);
            return;
        }

        // A missing baseline gives a zero delta, which the stationary check below drops.
        Vec3 previous = lastRootBonePos.getOrDefault(uuid, current);
        lastRootBonePos.put(uuid, current);

        float dX = (float) (current.x - previous.x);
        float dY = (float) (current.y - previous.y);
        float dZ = (float) (current.z - previous.z);

        // Skip negligible root bone movement
        boolean stationary = Math.abs(dX) < 0.001f && Math.abs(dY) < 0.001f && Math.abs(dZ) < 0.001f;
        // The baseline was already updated above, so dropped small deltas are lost rather than
        // summed over ticks.
        if (stationary) return;

        // CP return detection: once the CP curve starts pulling the character back to
        // the origin, mute root motion so the player isn't pulled backwards.
        double prevDistSq = previous.lengthSqr();
        double currDistSq = current.lengthSqr();
        // prevDistSq > 0.001 means farther than about 0.032 block from origin. Closer than that,
        // return detection is off.
        boolean movingTowardOrigin = currDistSq < prevDistSq && prevDistSq > 0.001;

        RootMotionState state = rootMotionState.getOrDefault(uuid, RootMotionState.ACTIVE);
        // Once FADING_BACK, every tick that gets closer to origin is dropped, however small. The
        // first tick that moves away again resumes ACTIVE and is applied.
        if (state == RootMotionState.FADING_BACK) {
            if (movingTowardOrigin) return; // already suppressing, skip
            // Moving away from origin again: allow forward root motion
            rootMotionState.put(uuid, RootMotionState.ACTIVE);
        }
        // The 0.95 factor needs squared distance to shrink by more than 5% (about 2.5% of the
        // distance) in one tick before muting. Example: prevDistSq 1.0 and currDistSq 0.96 stays
        // ACTIVE and the backward delta is applied. At 0.94 it switches to FADING_BACK.
        if (movingTowardOrigin && currDistSq < prevDistSq * 0.95) {
            rootMotionState.put(uuid, RootMotionState.FADING_BACK);
            return; // don't process backward movement
        }

        // Transform animation-relative delta to world-relative using pure body yaw
        float yawRad = (float) Math.toRadians(player.getYRot());
        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);

        // Rotates the bone delta by yaw. At yaw 0 this gives worldX = dX and worldZ = -dZ. At yaw
        // 90 (cos 0, sin 1) it gives worldX = dZ and worldZ = -dX.
        double worldX = dX * cosYaw + dZ * sinYaw;
        double worldZ = -dX * sinYaw - dZ * cosYaw;
        // An exactly zero vertical delta keeps the current vertical velocity, so gravity and jumps
        // carry on through flat parts of the animation.
        double worldY = (dY != 0.0f) ? dY : player.getDeltaMovement().y;

        // Velocity is only overwritten when some axis moves more than 0.01 block per tick. Deltas
        // between 0.001 and 0.01 still advance the baseline but move nothing.
        if (Math.abs(dX) > 0.01f || Math.abs(dY) > 0.01f || Math.abs(dZ) > 0.01f) {
            player.setDeltaMovement(worldX, worldY, worldZ);
            player.hurtMarked = true;
        }
    }

    public static @Nullable PlayerAnimationController getSkillController(AbstractClientPlayer player) {
        // Every layer is created by invoke, so this cast holds, and a null layer stays null.
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, SKILL_LAYER_ID);
        return (PlayerAnimationController) layer;
    }

    public static @Nullable PlayerAnimationController getCCController(AbstractClientPlayer player) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, CC_LAYER_ID);
        return (PlayerAnimationController) layer;
    }

    public static @Nullable PlayerAnimationController getNetworkController(AbstractClientPlayer player) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, NETWORK_LAYER_ID);
        return (PlayerAnimationController) layer;
    }

    public static @Nullable PlayerAnimationController getSitController(AbstractClientPlayer player) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, SIT_LAYER_ID);
        return (PlayerAnimationController) layer;
    }

    public static @Nullable PlayerAnimationController getStanceIdleController(AbstractClientPlayer player) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, STANCE_IDLE_LAYER_ID);
        return (PlayerAnimationController) layer;
    }

    public static @Nullable PlayerAnimationController getStanceTransitionController(AbstractClientPlayer player) {
        IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(player, STANCE_TRANSITION_LAYER_ID);
        return (PlayerAnimationController) layer;
    }

	/** Get the preview layer controller. */
	public static @Nullable PlayerAnimationController getPreviewController(Avatar avatar) {
		IAnimation layer = PlayerAnimationAccess.getPlayerAnimationLayer(avatar, PREVIEW_LAYER_ID);
		return (PlayerAnimationController) layer;
	}

    /**
     * Applies a speed modifier to an animation controller.
     * Delegates to {@link PalAnimHelper#applySpeed}.
     */
	public static void applySpeed(PlayerAnimationController controller, float speed) {
        PalAnimHelper.applySpeed(controller, speed);
    }

    /**
     * Clears any active speed modifier from an animation controller.
     * Delegates to {@link PalAnimHelper#clearSpeed}.
     */
    public static void clearSpeed(PlayerAnimationController controller) {
        PalAnimHelper.clearSpeed(controller);
    }

    /**
     * Live-animation fade-out: fades out a still-running animation as-is.
     * Delegates to {@link PalAnimHelper#liveAnimFadeOut}.
     */
    public static boolean liveAnimFadeOut(PlayerAnimationController ctrl, int fadeTicks, Runnable afterFade) {
        return PalAnimHelper.liveAnimFadeOut(ctrl, fadeTicks, afterFade);
    }

    /**
     * Replaces the running animation on the given controller with a new one using a fade.
     * Delegates to {@link PalAnimHelper#replaceWithFadeSnapshot}.
     */
    public static void startAnimationWithFade(PlayerAnimationController ctrl, AbstractFadeModifier fadeModifier,
	                                          RawAnimation animation, boolean fadeFromNothing) {
        PalAnimHelper.replaceWithFadeSnapshot(ctrl, fadeModifier, animation, fadeFromNothing, 0f, false);
	}

    /**
     * Starts an animation on the network layer with fade-in transition.
     */
    public static void startNetworkAnimation(PlayerAnimationController controller, Identifier animationId,
                                              int fadeInTicks, int startFromTick) {
        // Leftover fade modifiers, such as one from stopRemoteSkillAnimation, are removed so they
        // do not fade the new animation.
        controller.removeModifierIf(m -> m instanceof AbstractFadeModifier);
        Animation anim = PlayerAnimResources.getAnimation(animationId);
        if (anim != null) {
            RawAnimation rawAnim = RawAnimation.begin().thenPlayAndHold(anim);
            // Fades from nothing only when no animation is playing; otherwise it fades from the
            // current pose.
            boolean fadeFromNothing = !controller.isActive();
            PalAnimHelper.replaceWithFadeSnapshot(controller,
                    AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD),
                    rawAnim, fadeFromNothing, startFromTick, true);
        } else {
            controller.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD),
                    animationId);
        }
    }

    private static void clearLocalSkillAnimationState(AbstractClientPlayer player) {
        lastRootBonePos.remove(player.getUUID());
        lastActiveAnimation.remove(player.getUUID());
        rootMotionState.remove(player.getUUID());
    }

    private static String resolveSitAnimationSet(Player player) {
        PlayerSitComponent stance = LeklaiEntityComponents.PLAYER_SIT.getNullable(player);
        if (stance == null) {
            return SitAnimationStyles.defaultId();
        }

        String setName = stance.getSitAnimationStyles();
        if (setName == null || setName.isBlank()) {
            return SitAnimationStyles.defaultId();
        }
        return setName;
    }
}
