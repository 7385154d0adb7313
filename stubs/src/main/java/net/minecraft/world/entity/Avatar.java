// Stand-in for Minecraft's Avatar (net.minecraft.world.entity.Avatar): a player-shaped living entity (players, mannequins) with shown skin parts.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    private final Set<PlayerModelPart> shownModelParts = EnumSet.allOf(PlayerModelPart.class);

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /**
     * This is always true here; the game reads the shown parts from synched data.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return shownModelParts.contains(part); }
}
