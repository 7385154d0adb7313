package com.fenrolor.leklai.mixin.compat.playeranimcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.List;

import net.minecraft.world.entity.Avatar;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 72: player animation controllers get a "root" bone after the humanoid ones, the bone Leklai's root motion reads. */
class RootBoneRegistrationMixinTest {
    /** A player's animation controller, showing the bones it has registered. */
    public static class Controller extends PlayerAnimationController {
        public Controller(Avatar avatar) {
            super(avatar, (controller, data, setter) -> PlayState.STOP);
        }

        List<String> bones() {
            return List.copyOf(activeBones.keySet());
        }
    }

    @Test
    void registeringTheHumanoidBonesAddsTheRootBone() {
        TestGame game = new TestGame();
        game.join("BoneAlice");
        Controller controller = WovenMixin.weave(RootBoneRegistrationMixin.class, new Controller(game.client.player));
        // registerBones() ran in the constructor; the mixin's handler runs at its end.
        WovenMixin.call(controller, "registerRootBone", new CallbackInfo("registerBones", false));
        assertEquals(List.of("body", "head", "torso", "right_arm", "left_arm", "right_leg", "left_leg", "right_item", "left_item", "root"),
                controller.bones());
    }
}
