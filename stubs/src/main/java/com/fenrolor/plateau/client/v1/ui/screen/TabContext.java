// Stand-in for Plateau's TabContext (com.fenrolor.plateau.client.v1.ui.screen.TabContext): the space a tab builds its widgets in.
package com.fenrolor.plateau.client.v1.ui.screen;

/** @param contentStartY first y below the tab bar */
public record TabContext(int screenWidth, int screenHeight, int contentStartY) {
}
