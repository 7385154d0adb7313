/*
 * Supplies a named, ordered list of info entries for registration.
 */
package com.fenrolor.leklai.client.screen.registry;

import java.util.List;

public interface PlayerInfoProvider {
    String name();

    List<PlayerInfoRegistry.InfoEntry> getEntries();
}
