// Stand-in for Minecraft's KeyMapping (net.minecraft.client.KeyMapping): a named key binding with its key, category, held state and pending click count; all mappings are kept by name.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = key;
        this.category = category;
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public static Collection<KeyMapping> all() { return Collections.unmodifiableCollection(ALL.values()); }

    public static KeyMapping get(String name) { return ALL.get(name); }

    /** A press of the given key: counts a click on every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) {
            if (m.key.equals(key)) m.clickCount++;
        }
    }

    /** The given key goes down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL.values()) {
            if (m.key.equals(key)) m.setDown(down);
        }
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public InputConstants.Key getKey() { return key; }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { this.isDown = down; }

    /** True once per click received since the last calls. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public record Category(Identifier id) {
        private static final List<Category> SORT_ORDER = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            if (SORT_ORDER.contains(category)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            SORT_ORDER.add(category);
            return category;
        }
    }
}
