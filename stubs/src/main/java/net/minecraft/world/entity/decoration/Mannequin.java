// Stand-in for Minecraft's Mannequin (net.minecraft.world.entity.decoration.Mannequin): a player-shaped entity showing a profile's skin.
package net.minecraft.world.entity.decoration;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;

public class Mannequin extends Avatar {
    protected static final EntityDataAccessor<ResolvableProfile> DATA_PROFILE = SynchedEntityData.defineId(Mannequin.class, EntityDataSerializers.RESOLVABLE_PROFILE);
    private static final ResolvableProfile DEFAULT_PROFILE = ResolvableProfile.createResolved(new GameProfile(new UUID(0L, 0L), ""));

    public Mannequin(EntityType<Mannequin> type, Level level) {
        super(type, level);
    }

    /** A mannequin for the level (the client's kind on a client level). */
    public static Mannequin create(EntityType<Mannequin> type, Level level) {
        return level.isClientSide() ? new net.minecraft.client.entity.ClientMannequin(level) : new Mannequin(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PROFILE, DEFAULT_PROFILE);
    }

    public ResolvableProfile getProfile() { return entityData.get(DATA_PROFILE); }
}
