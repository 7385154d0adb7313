// Stand-in for Minecraft's DefaultPlayerSkin (net.minecraft.client.resources.DefaultPlayerSkin): the default skins, chosen from a player's UUID.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final List<PlayerSkin> DEFAULT_SKINS = new ArrayList<>();

    static {
        // Slim and wide skins alternate per name here, while Minecraft lists every slim skin
        // first, so the same UUID may get a different skin.
        for (String name : NAMES) {
            DEFAULT_SKINS.add(create(name, PlayerModelType.SLIM, "slim"));
            DEFAULT_SKINS.add(create(name, PlayerModelType.WIDE, "wide"));
        }
    }

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin create(String name, PlayerModelType model, String folder) {
        Identifier id = Identifier.withDefaultNamespace("entity/player/" + folder + "/" + name);
        return PlayerSkin.insecure(new ClientAsset.ResourceTexture(id), null, null, model);
    }

    public static PlayerSkin get(UUID uuid) {
        return DEFAULT_SKINS.get(Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.size()));
    }
}
