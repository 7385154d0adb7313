// Stand-in for Blaze3D's Lighting (com.mojang.blaze3d.platform.Lighting): remembers which lighting setup was chosen; sets no GL state.
package com.mojang.blaze3d.platform;

public class Lighting implements AutoCloseable {
    private Entry current;

    public void setupFor(Entry entry) {
        // Only records the entry, unlike the game, which also binds its light buffer.
        this.current = entry;
    }

    public Entry current() { return current; }

    @Override
    public void close() {
    }

    public enum Entry {
        LEVEL
    }
}
