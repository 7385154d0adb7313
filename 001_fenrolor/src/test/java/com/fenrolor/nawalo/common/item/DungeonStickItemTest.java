/*
 * Drives the dungeon stick end to end in one process. Using the stick on a spawner block opens the
 * client's configuration screen. The test reads and edits that screen's widgets with synthetic
 * mouse and key events before pressing Apply or Cancel, then checks the applied values on the
 * server's block entity. The second test sends the configure payload directly to show the server's
 * checks. Non-spawner targets, unknown mobs and players who may not build are refused, numbers
 * below their minimum are raised, and an empty mob id clears the spawner.
 */
package com.fenrolor.nawalo.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.nawalo.client.screen.SpawnerConfigScreen;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.nawalo.common.init.NawaloBlocks;
import com.fenrolor.nawalo.common.network.server.ConfigureSpawnerPayloadC2S;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.widget.ButtonComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SearchableDropdownComponent;
import com.fenrolor.plateau.client.v2.ui.widget.StringComponent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DungeonStickItemTest {
    /** The player right-clicks the block with the stick in hand. */
    static InteractionResult useStick(ServerPlayer player, BlockPos pos) {
        // A fresh stick is put in the main hand so the context's hand and item agree; the hit is
        // on the block's top face at its centre.
        ItemStack stick = new ItemStack(NawaloBlocks.DUNGEON_STICK);
        player.setItemInHand(InteractionHand.MAIN_HAND, stick);
        return stick.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    /** The screen's widgets of a kind, in layout order. */
    static <T> List<T> widgets(Screen screen, Class<T> kind) {
        List<T> out = new ArrayList<>();
        // Walks from the screen's top-level children. Each container's children are inserted at
        // the front of the queue, giving a depth-first walk in which a container's widgets follow
        // it directly. The tests' index-based lookups rely on this order.
        List<GuiEventListener> todo = new ArrayList<>(screen.children());
        while (!todo.isEmpty()) {
            GuiEventListener next = todo.removeFirst();
            if (kind.isInstance(next)) out.add(kind.cast(next));
            if (next instanceof BaseContainerComponent<?> c) todo.addAll(0, c.getChildren());
        }
        return out;
    }

    static void click(Screen screen, BaseComponent<?> widget) {
        // The click lands on the widget's centre, so it hits that widget whatever its size, as
        // long as nothing overlaps it.
        MouseButtonEvent event = new MouseButtonEvent(widget.x() + widget.width() / 2.0, widget.y() + widget.height() / 2.0,
                new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0));
        // Both press and release are sent, as a real click would; false marks it as not a double
        // click.
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    /** The player clicks the field, erases it and types {@code text}. */
    static void type(Screen screen, StringComponent field, String text) {
        click(screen, field);
        // One backspace per character already in the field empties it; this relies on the click
        // leaving the cursor at the end.
        for (int i = field.value().length(); i > 0; i--) screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_BACKSPACE, 0, 0));
        // Each UTF-16 char of the text is sent as its own typed character.
        text.chars().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    @Test
    void theStickOpensTheSpawnersScreenWhoseApplySetsTheSpawnerUp() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("StAlice");
        BlockPos pos = new BlockPos(4, 64, 4);
        // Placing the spawner block creates its block entity, which the assertions read directly
        // after each change.
        alice.level().setBlock(pos, NawaloBlocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        NawaloSpawnerBlockEntity spawner = (NawaloSpawnerBlockEntity) alice.level().getBlockEntity(pos);

        // The screen is checked right after the use returns, so opening it happens within this
        // call in the same process.
        assertEquals(InteractionResult.SUCCESS, useStick(alice, pos));
        Screen screen = assertInstanceOf(SpawnerConfigScreen.class, Minecraft.getInstance().screen);
        List<StringComponent> fields = widgets(screen, StringComponent.class); // count, radius, waves, delay, cooldown
        // Defaults for a spawner nobody has configured, in field order: count, radius, waves,
        // delay, cooldown.
        assertEquals(List.of("6", "6", "1", "40", "1200"), fields.stream().map(StringComponent::value).toList());
        // The mob dropdown already shows skeleton_archer before anything has been applied.
        assertEquals("nawalo:skeleton_archer", widgets(screen, SearchableDropdownComponent.class).getFirst().value());

        // Only count, waves and cooldown are edited. Radius and delay keep 6 and 40, and the check
        // below confirms they survive Apply.
        type(screen, fields.get(0), "4");
        type(screen, fields.get(2), "3");
        type(screen, fields.get(4), "100");
        click(screen, widgets(screen, ButtonComponent.class).getLast()); // Apply
        // Apply closes the screen; the spawner values below show its payload reached the server.
        assertNull(Minecraft.getInstance().screen);
        assertEquals(Nawalo.id("skeleton_archer"), spawner.getMobId());
        // The dungeon mob id is stored together with the vanilla entity type it maps to:
        // skeleton_archer gives minecraft:skeleton.
        assertEquals(Identifier.withDefaultNamespace("skeleton"), spawner.getEntityTypeId());
        assertEquals(List.of(4, 6, 3, 40, 100), List.of(spawner.getCount(), spawner.getRadius(), spawner.getMaxWaves(),
                spawner.getSpawnDelay(), spawner.getCooldownTicks()));

        useStick(alice, pos); // opens again on what was set
        fields = widgets(Minecraft.getInstance().screen, StringComponent.class);
        assertEquals(List.of("4", "6", "3", "40", "100"), fields.stream().map(StringComponent::value).toList());
        click(Minecraft.getInstance().screen, widgets(Minecraft.getInstance().screen, ButtonComponent.class).getFirst()); // Cancel
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void onlySpawnersAreConfiguredAndOnlyWithKnownMobs() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SwAlice");
        BlockPos stone = new BlockPos(0, 64, 0), pos = new BlockPos(2, 64, 0);
        alice.level().setBlock(stone, Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        alice.level().setBlock(pos, NawaloBlocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        NawaloSpawnerBlockEntity spawner = (NawaloSpawnerBlockEntity) alice.level().getBlockEntity(pos);

        // Stone bricks are no spawner: the use fails, the player is told which block to use, and
        // no screen opens.
        assertEquals(InteractionResult.FAIL, useStick(alice, stone));
        assertEquals("Right-click a nawalo:spawner block to configure it.", TestGame.messages(alice).getLast());
        assertNull(Minecraft.getInstance().screen);

        // An unknown mob id, and then a known mob aimed at the stone block, are both ignored; the
        // spawner keeps no mob and its default count of 6.
        game.clientSend(alice, new ConfigureSpawnerPayloadC2S(pos, "nawalo:ghost", 9, 9, 9, 9, 9));
        game.clientSend(alice, new ConfigureSpawnerPayloadC2S(stone, "nawalo:zombie_warrior", 9, 9, 9, 9, 9));
        assertNull(spawner.getMobId());
        assertEquals(6, spawner.getCount());
        // Numbers below their minimum are raised rather than rejected: count, radius and delay go
        // from 0 to 1, waves from -1 to 0, and cooldown from -5 to 0.
        game.clientSend(alice, new ConfigureSpawnerPayloadC2S(pos, "nawalo:zombie_warrior", 0, 0, -1, 0, -5));
        assertEquals(Nawalo.id("zombie_warrior"), spawner.getMobId());
        assertEquals(List.of(1, 1, 0, 1, 0), List.of(spawner.getCount(), spawner.getRadius(), spawner.getMaxWaves(),
                spawner.getSpawnDelay(), spawner.getCooldownTicks()));
        game.clientSend(alice, new ConfigureSpawnerPayloadC2S(pos, "", 2, 2, 2, 2, 2)); // no mob: cleared
        assertNull(spawner.getMobId());
        // Clearing the mob clears the stored entity type with it.
        assertNull(spawner.getEntityTypeId());
        alice.setGameMode(GameType.ADVENTURE); // may not build: refused
        game.clientSend(alice, new ConfigureSpawnerPayloadC2S(pos, "nawalo:zombie_warrior", 2, 2, 2, 2, 2));
        // Still null from the clear above, so the refused payload changed nothing.
        assertNull(spawner.getMobId());
    }
}
