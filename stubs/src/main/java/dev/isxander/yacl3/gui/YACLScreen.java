// Stand-in for YACL's YACLScreen (dev.isxander.yacl3.gui.YACLScreen): the screen generated from a YetAnotherConfigLib.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.client.gui.screens.Screen;

public class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;
    protected final Screen parent;

    /**
     * Shows nothing, and closing goes to no screen rather than back to parent as in YACL.
     */
    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }
}
