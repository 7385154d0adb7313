// Stand-in for Plateau's Tab2 (com.fenrolor.plateau.client.v2.ui.screen.Tab2): a tab whose page is one v2 component tree.
package com.fenrolor.plateau.client.v2.ui.screen;

import com.fenrolor.plateau.client.v1.ui.screen.Tab;
import com.fenrolor.plateau.client.v1.ui.screen.TabContext;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The component {@link #build} returns is mounted over the screen below the tab bar. */
public abstract class Tab2 extends Tab {
    protected Tab2(Identifier id, Component title, Identifier icon) {
        super(id, title, icon);
    }

    /** Builds the page's root component. */
    protected abstract BaseComponent<?> build(TabContext ctx);

    @Override
    protected final void buildWidgets(TabContext ctx) {
        BaseComponent<?> root = build(ctx);
        root.mount(0, ctx.contentStartY(), ctx.screenWidth(), Math.max(0, ctx.screenHeight() - ctx.contentStartY()));
        addWidget(root);
    }
}
