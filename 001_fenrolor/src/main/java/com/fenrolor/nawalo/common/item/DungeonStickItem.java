/*
 * Opens a spawner's config screen when the stick is used on a block. On the server, a Nawalo
 * spawner block plays a shutter sound. The server then sends the player its current settings and
 * every known mob id, which the client uses to open SpawnerConfigScreen. Any other block gets a
 * red chat message and a failed use. The client only reports success and leaves all the work to
 * the server.
 */
package com.fenrolor.nawalo.common.item;

import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.nawalo.common.data.NawaloMobEntry;
import com.fenrolor.nawalo.common.network.client.OpenSpawnerConfigPayloadS2C;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.NonNull;

public class DungeonStickItem extends Item {

    public DungeonStickItem(Properties properties) {
        super(properties);
    }

    @Override
    public @NonNull InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // A use with no player passes, since the reply has to go to a player.
        if (player == null) return InteractionResult.PASS;

        // The client stops here; only the server reads the block entity and sends the packet.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockEntity be = level.getBlockEntity(context.getClickedPos());
        if (be instanceof NawaloSpawnerBlockEntity spawner) {
            // Ids are turned into strings and sorted in natural order, so the client gets a fixed
            // order; for example "minecraft:zombie" and "minecraft:husk" arrive as husk then
            // zombie.
            List<String> mobIds = NawaloMobEntry.ids().stream()
                    .map(Identifier::toString)
                    .sorted()
                    .toList();
            // May be null when no mob is set; the payload then carries an empty string instead.
            Identifier currentMob = spawner.getMobId();

            // A null player argument means every nearby player hears it, the user included.
            level.playSound(null, context.getClickedPos(),
                    SoundEvents.TRIAL_SPAWNER_CLOSE_SHUTTER, SoundSource.BLOCKS, 1.0f, 1.0f);

            // The cast holds because client-side calls returned above.
            ServerPlayNetworking.send((ServerPlayer) player, new OpenSpawnerConfigPayloadS2C(
                    context.getClickedPos(),
                    currentMob != null ? currentMob.toString() : "",
                    spawner.getCount(),
                    spawner.getRadius(),
                    spawner.getMaxWaves(),
                    spawner.getSpawnDelay(),
                    spawner.getCooldownTicks(),
                    mobIds
            ));
            return InteractionResult.SUCCESS;
        }

        // Reached for any block that is not a Nawalo spawner, including air with no block entity.
        player.sendSystemMessage(Component.literal("Right-click a nawalo:spawner block to configure it.")
                .withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }
}
