// Stand-in for Mod Menu's ModMenuApi (com.terraformersmc.modmenu.api.ModMenuApi): a mod's `modmenu` entry point,
// which gives the factory of the mod's settings screen (opened from the mod list's Configure button).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * This is abstract in this stub; in Mod Menu it is a default that gives a factory returning
     * null.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
