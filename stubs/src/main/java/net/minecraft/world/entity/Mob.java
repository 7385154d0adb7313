// Stand-in for Minecraft's Mob (net.minecraft.world.entity.Mob): a living entity that can be spawned, kept persistent and have a target; no AI.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;

public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;
    private LivingEntity target;
    private EntitySpawnReason spawnReason;
    private final PathNavigation navigation = new PathNavigation();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Marks how the mob was spawned; returns the group data unchanged (no vanilla spawn equipment). */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        this.spawnReason = reason;
        return groupData;
    }

    public void setPersistenceRequired() { this.persistenceRequired = true; }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    public PathNavigation getNavigation() { return navigation; }
}
