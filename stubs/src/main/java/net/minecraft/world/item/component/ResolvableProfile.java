// Stand-in for Minecraft's ResolvableProfile (net.minecraft.world.item.component.ResolvableProfile): a player profile stored on an item or mannequin.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public final class ResolvableProfile {
    private final GameProfile profile;

    private ResolvableProfile(GameProfile profile) {
        this.profile = profile;
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }

    public GameProfile partialProfile() { return profile; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResolvableProfile r && r.profile.equals(profile);
    }

    @Override
    public int hashCode() { return profile.hashCode(); }
}
