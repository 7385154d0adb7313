package com.fenrolor.leklai.mixin.compat.playeranimcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.mixin.accessor.PlayerAnimResourcesAccessor;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.entity.Avatar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Player animation controllers get a "root" bone after the humanoid ones, the bone Leklai's root motion reads; the
 * {@code .leklai} files of the resource packs are loaded as player animations.
 */
class RootBoneRegistrationMixinTest {
    /** A player's animation controller, showing the bones it has registered. */
    public static class Controller extends PlayerAnimationController {
        public Controller(Avatar avatar) {
            super(avatar, (controller, data, setter) -> PlayState.STOP);
        }

        List<String> bones() {
            // A copy, so the assertion sees the bones as they were at this call.
            return List.copyOf(activeBones.keySet());
        }
    }

    /** PlayerAnimResourcesAccessor as the mixin processor applies it: its accessor reads PlayerAnimResources' animations. */
    public interface AppliedResourcesAccessor {
        /**
         * The weave below puts this in place of PlayerAnimResourcesAccessor, reading the real
         * animation map.
         */
        static Map<Identifier, Animation> getAnimations() {
            return PlayerAnimResources.getAnimations();
        }
    }

    @Test
    void registeringTheHumanoidBonesAddsTheRootBone() {
        TestGame game = new TestGame();
        game.join("BoneAlice");
        Controller controller = WovenMixin.weave(RootBoneRegistrationMixin.class, new Controller(game.client.player));
        // registerBones() ran in the constructor; the mixin's handler runs at its end.
        WovenMixin.call(controller, "registerRootBone", new CallbackInfo("registerBones", false));
        // root comes last, after the nine humanoid bones.
        assertEquals(List.of("body", "head", "torso", "right_arm", "left_arm", "right_leg", "left_leg", "right_item", "left_item", "root"),
                controller.bones());
    }

    @Test
    void leklaiFilesInTheResourcePacksAreLoadedAsPlayerAnimations(@TempDir Path pack) throws IOException {
        // A .leklai file: "LEK1", class and name (each after its length), then the animation JSON after its length, XOR 0x6B.
        byte[] json = "{\"animations\": {\"test_swing\": {\"animation_length\": 0.5, \"timeline\": {\"0.25\": \"hit;\"}}}}"
                .getBytes(StandardCharsets.UTF_8);
        // Each byte of the JSON is XORed with 0x6B, which the loader has to undo.
        for (int i = 0; i < json.length; i++) json[i] ^= 0x6B;
        // 4 bytes "LEK1", a 2-byte length and 5 bytes "sword", a 2-byte length and 10 bytes
        // "test_swing", then a 4-byte length and the JSON. ByteBuffer writes big-endian by
        // default.
        ByteBuffer file = ByteBuffer.allocate(4 + 2 + 5 + 2 + 10 + 4 + json.length).put("LEK1".getBytes(StandardCharsets.UTF_8))
                .putShort((short) 5).put("sword".getBytes(StandardCharsets.UTF_8))
                .putShort((short) 10).put("test_swing".getBytes(StandardCharsets.UTF_8))
                .putInt(json.length).put(json);
        Path folder = Files.createDirectories(pack.resolve("assets/leklai/player_animations/sword"));
        Files.write(folder.resolve("test_swing.leklai"), file.array());

        // The mixin's handler at the tail of PlayerAnimResources' reload (it does not use the resources object itself).
        Object resources = WovenMixin.weave(PlayerAnimResourcesMixin.class, new Object(),
                Map.of(PlayerAnimResourcesAccessor.class, AppliedResourcesAccessor.class));
        WovenMixin.call(resources, "leklai$loadLeklaiAnimations", new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(pack)),
                new CallbackInfo("onResourceManagerReload", false));
        // Removed so the static animation map doesn't keep the test animation for other tests.
        Animation swing = PlayerAnimResources.getAnimations().remove(Leklai.id("test_swing"));
        // The length is in ticks: 0.5 s × 20 = 10.
        assertEquals(10F, swing.length(), "0.5 s");
        // The instruction at the 0.25 keyframe of the timeline.
        assertEquals("hit;", swing.keyFrames().customInstructions()[0].getInstructions());
    }
}
