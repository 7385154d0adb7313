package com.fenrolor.leklai.client.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.renderer.DissolveRenderer;
import com.fenrolor.leklai.client.renderer.state.ClassWeaponRenderData;
import com.fenrolor.leklai.client.screen.ClassWeaponStyleEditorScreen;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.mixin.core.classweapon.client.AvatarRendererMixin;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;

import java.util.Set;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Class-weapon styles load from client resources and pick how the stowed class weapon shows on the back. */
class ClassWeaponStyleLoaderTest {
    private static final Identifier HEAVY = Leklai.id("heavy/greatsword");
    private static final Identifier PLAIN = Leklai.id("plain");

    /** Extracts the player's render state as the game does: the renderer's own extraction, then AvatarRendererMixin's. */
    private static AvatarRenderState extract(AvatarRenderer<AbstractClientPlayer> woven, AbstractClientPlayer player) {
        AvatarRenderState state = woven.createRenderState(player, 0F);
        WovenMixin.call(woven, "leklai$extractClassWeaponRenderState", player, state, 0F, new CallbackInfo("extractRenderState", false));
        return state;
    }

    @SuppressWarnings("unchecked")
    @Test
    void aStowedClassWeaponShowsOnTheBackWithItsStyle() {
        TestGame game = new TestGame("jclient");
        ServerPlayer alice = game.join("StyleAlice");
        ClassWeaponStyleLoader loader = ClassWeaponStyleLoader.INSTANCE;
        assertEquals(Set.of(HEAVY, PLAIN, ClassWeaponStyleLoader.DEFAULT_STYLE), Set.copyOf(loader.getAllStyleIds()), "broken.json and bad_syntax.json do not parse");
        // An item a style lists beats a style's tag; unknown item ids in a style are dropped; anything else is default.
        assertEquals(PLAIN, loader.resolveStyleId(new ItemStack(Items.MACE)), "mace is in the heavy tag but plain lists it");
        assertEquals(HEAVY, loader.resolveStyleId(new ItemStack(Items.DIAMOND_SWORD)), "by the style's item tag");
        assertEquals(ClassWeaponStyleLoader.DEFAULT_STYLE, loader.resolveStyleId(new ItemStack(Items.IRON_SWORD)), "only broken.json named it");
        assertEquals(1, loader.getItemsForStyle(HEAVY).size());
        assertEquals(ClassWeaponStyleLoader.DEFAULT_STYLE, loader.getProfile(Leklai.id("missing")).styleId());

        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).swapWeapon(new ItemStack(Items.NETHERITE_SWORD));
        AbstractClientPlayer self = game.client.player;
        AvatarRenderer<AbstractClientPlayer> renderer = WovenMixin.weave(AvatarRendererMixin.class,
                (AvatarRenderer<AbstractClientPlayer>) game.client.getEntityRenderDispatcher().getRenderer(self));
        AvatarRenderState state = extract(renderer, self);
        ClassWeaponRenderData data = ClassWeaponRenderData.get(state);
        assertEquals(HEAVY, data.profile().styleId(), "the weapon synced to the client goes on the back with its style");
        assertEquals(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, data.profile().itemDisplayContext());
        assertEquals(0.5F, data.profile().renderTransform().translateX(), 1e-6, "translation is written in 1/16 blocks");
        assertFalse(data.itemState().isEmpty());

        // The layer LeklaiClient added to the player renderer draws it: the style's dissolve keeps it present. (A frame in
        // the middle of a fade goes through the ItemStackRenderState accessor mixins, which only run woven: the state
        // starts here as faded in.)
        DissolveRenderer.DissolveState dissolve = DissolveRenderer.getOrCreate(state.id);
        dissolve.wasPresent = true;
        dissolve.progress = 1F;
        PoseStack pose = new PoseStack();
        renderer.submit(state, pose, null, new CameraRenderState());
        assertTrue(dissolve.wasPresent);
        assertEquals(1F, dissolve.progress);
        assertTrue(pose.isEmpty(), "the layer pops what it pushes");

        // Gone once the slot is emptied.
        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).clearWeapon();
        state = extract(renderer, self);
        assertNull(ClassWeaponRenderData.get(state));
        renderer.submit(state, pose, null, new CameraRenderState());
        assertFalse(dissolve.wasPresent);
    }

    /** Clicks the first text drawn that reads {@code label}, as a player clicks what the screen shows. */
    private static void click(ClassWeaponStyleEditorScreen editor, String label) {
        RecordingGraphics graphics = new RecordingGraphics();
        editor.extractRenderState(graphics, 0, 0, 0F);
        RecordingGraphics.Drawn text = graphics.texts.stream().filter(t -> t.what().equals(label)).findFirst().orElseThrow();
        editor.mouseClicked(new MouseButtonEvent(text.x() + 2, text.y() + 2, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0)), false);
    }

    @Test
    void theEditorsCopiedJsonKeepsTheItemDisplayContext() {
        TestGame game = new TestGame("jclient");
        game.client.getWindow().setSize(854, 960); // tall enough that the settings tab shows its last dropdown
        ClassWeaponStyleEditorScreen editor = new ClassWeaponStyleEditorScreen(null);
        game.client.setScreen(editor);
        click(editor, "Settings");
        click(editor, "fixed"); // the first style, plain, shows at the fixed display context
        click(editor, "third_person_right_hand");
        click(editor, "Copy JSON");
        game.client.setScreen(null);
        game.client.getWindow().setSize(854, 480);
        ClassWeaponPresentationProfile copied = ClassWeaponPresentationProfile.CODEC
                .parse(JsonOps.INSTANCE, JsonParser.parseString(game.client.keyboardHandler.getClipboard())).getOrThrow();
        assertEquals(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, copied.itemDisplayContext());
    }
}
