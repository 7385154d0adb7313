/*
 * Handles each block a player breaks by checking every lifeskill entry in the dynamic lifeskill
 * registry. An entry matches if the broken block's id is a key in its expSources map or its state
 * is in any tag of expSourceTags. Each matching lifeskill gets experience, so a block listed by
 * several lifeskills raises all of them.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Gives lifeskill EXP for a broken block that is one of the lifeskill's EXP sources (by block id or by tag).
 */
public final class LifeskillExpEvent implements PlayerBlockBreakEvents.After {
    @Override
    public void afterBlockBreak(@NonNull Level level, @NonNull Player player, @NonNull BlockPos pos, @NonNull BlockState state, @Nullable BlockEntity blockEntity) {
        // Only server players get experience; a client-side call ends here.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        PlayerLifeskillComponent lifeskills = LeklaiEntityComponents.PLAYER_LIFESKILL.get(serverPlayer);
        Registry<LifeskillData> registry = LeklaiDynamicRegistries.lifeskills(level.registryAccess());
        for (LifeskillData data : registry) {
            // An absent optional counts as no match, so a lifeskill may define sources only by id,
            // only by tags, or both.
            boolean bySource = data.expSources().map(sources -> sources.containsKey(blockId)).orElse(false);
            boolean byTag = data.expSourceTags().map(tags -> tags.stream().anyMatch(state::is)).orElse(false);
            if (bySource || byTag) {
                // The amount comes from getExpFor with the block id even when the match was made
                // only through a tag.
                lifeskills.addExperience(registry.getKey(data), data.getExpFor(blockId));
            }
        }
    }
}
