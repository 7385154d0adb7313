package com.fenrolor.leklai.client.compat.modmenu;

import com.fenrolor.leklai.client.LeklaiConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Mod Menu's entry point: its Configure button opens Leklai's settings screen. */
@Environment(EnvType.CLIENT)
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu hands over the parent screen, and buildScreen returns the settings screen to
        // open on top of it.
        return LeklaiConfigScreen::buildScreen;
    }
}
