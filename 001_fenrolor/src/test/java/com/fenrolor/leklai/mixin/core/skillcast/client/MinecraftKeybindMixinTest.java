/*
 * Checks the handler that runs at the head of Minecraft.handleKeybinds in combat stance. In
 * stance, the inventory, hotbar and use clicks are drained, while attack stays pending and nothing
 * is cancelled. Once a bound skill is casting, the whole vanilla key handling is cancelled and the
 * attack click is drained too. A second test checks that a slot key clicked out of stance, where
 * it acts as a hotbar switch, does not turn into a cast when the weapon is drawn later.
 */
package com.fenrolor.leklai.mixin.core.skillcast.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class MinecraftKeybindMixinTest {
    @AfterEach
    void unloadAnimation() {
        PlayerAnimResources.getAnimations().remove(TestSkills.STRIKE_ANIMATION);
    }

    /** The mixin's handler at the head of Minecraft.handleKeybinds; returns whether it cancelled the vanilla keys. */
    private static boolean handleKeybinds(TestGame game) throws ReflectiveOperationException {
        // An anonymous subclass gives an instance of the mixin class, whose player and options
        // fields are set by hand before the handler runs.
        MinecraftKeybindMixin mixin = new MinecraftKeybindMixin() {};
        mixin.player = game.client.player;
        mixin.options = game.client.options;
        // The handler is looked up by exact name and its CallbackInfo parameter; the callback is
        // cancellable so the handler can cancel handleKeybinds.
        Method handler = MinecraftKeybindMixin.class.getDeclaredMethod("leklai$suppressVanillaKeybindsInCombatStance", CallbackInfo.class);
        handler.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("handleKeybinds", true);
        handler.invoke(mixin, ci);
        return ci.isCancelled();
    }

    /**
     * Drains every queued click of the key and reports whether there was at least one, which
     * leaves the key with nothing pending afterwards.
     */
    private static boolean pending(KeyMapping key) {
        boolean clicked = false;
        while (key.consumeClick()) clicked = true;
        return clicked;
    }

    @Test
    void combatStanceDrainsInventoryAndHotbarKeysAndACastBlocksTheVanillaKeys() throws ReflectiveOperationException {
        TestGame game = new TestGame("leklai_skills");
        TestSkills.inStance(game, "KeysAlice");
        PlayerAnimResources.getAnimations().put(TestSkills.STRIKE_ANIMATION, new Animation(8, new Animation.Keyframes()));
        SkillBindPayloadC2S.send(0, TestSkills.STRIKE);
        Options options = game.client.options;
        handleKeybinds(game); // as every tick before

        // All four keys are clicked before the handler runs, so each key's queue then shows
        // whether the handler drained it.
        for (KeyMapping key : List.of(options.keyInventory, options.keyHotbarSlots[2], options.keyAttack, options.keyUse)) {
            KeyMapping.click(key.getKey());
        }
        assertFalse(handleKeybinds(game));
        assertFalse(pending(options.keyInventory));
        assertFalse(pending(options.keyHotbarSlots[2]));
        assertFalse(pending(options.keyUse), "use is drained while the class weapon is drawn");
        assertTrue(pending(options.keyAttack));
        // Any click left on the third skill slot from those presses is drained so it cannot start
        // a cast on the next tick.
        pending(LeklaiKeyBindings.SKILL_SLOTS[2]);

        // Slot 0 holds the strike, and one tick starts its cast; the attack click after that must
        // be caught by the cancelled key handling.
        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[0].getKey());
        game.tick(1);
        KeyMapping.click(options.keyAttack.getKey());
        assertTrue(handleKeybinds(game), "the casting skill locks the vanilla keys");
        assertFalse(pending(options.keyAttack));
    }

    @Test
    void aSlotKeyPressedOutOfCombatStanceDoesNotCastOnDrawing() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.tester(game, "KeysBob");
        SkillBindPayloadC2S.send(0, TestSkills.STRIKE);
        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[0].getKey()); // key 1 out of stance: a hotbar switch
        game.tick(1);
        // Drawing the weapon plus one more tick must not turn the earlier click into a cast.
        TestSkills.drawWeapon(game, alice);
        game.tick(1);
        assertFalse(SkillRuntime.isCasting(alice.getUUID()));
    }
}
