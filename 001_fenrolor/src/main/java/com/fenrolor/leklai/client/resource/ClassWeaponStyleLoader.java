/*
 * Loads weapon presentation profiles from JSON files under class_weapon_styles on each resource
 * reload and decides which style an item stack uses. A reload parses every file into a profile, an
 * optional item tag binding and an optional list of item bindings, gathers them in fresh maps and
 * only then copies them into the live maps. resolve and resolveStyleId pick a style from an
 * explicit item binding first, then from the first matching tag, then fall back to the default
 * style. The patch methods edit the live maps directly, and the next reload replaces those edits.
 */
package com.fenrolor.leklai.client.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.data.ClassWeaponMountPoint;
import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.data.ClassWeaponSwayPreset;
import com.fenrolor.leklai.client.data.ClassWeaponTransform;
import com.fenrolor.leklai.client.data.DissolveConfig;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class ClassWeaponStyleLoader implements ResourceManagerReloadListener {
    public static final Identifier DEFAULT_STYLE = Leklai.id("default");
    /**
     * Returned by getProfile when neither the requested style nor a default entry exists, and put
     * back after a reload when no JSON file defines the default style.
     */
    private static final ClassWeaponPresentationProfile FALLBACK_PROFILE = new ClassWeaponPresentationProfile(
            DEFAULT_STYLE,
            ClassWeaponMountPoint.BODY,
            ClassWeaponTransform.DEFAULT,
            ClassWeaponSwayPreset.DEFAULT,
            ItemDisplayContext.FIXED,
            ClassWeaponPresentationProfile.DEFAULT_DRAW_ANIMATION,
            ClassWeaponPresentationProfile.DEFAULT_SHEATH_ANIMATION,
            DissolveConfig.DEFAULT,
            null
    );

    public static final ClassWeaponStyleLoader INSTANCE = new ClassWeaponStyleLoader();

    private final String STYLE_DIRECTORY = "class_weapon_styles";
    /**
     * Live style id to profile map; the constructor and each reload put a default entry in it.
     */
    private final Map<Identifier, ClassWeaponPresentationProfile> profiles = new ConcurrentHashMap<>();
    /**
     * One style per tag; several tags may point at the same style.
     */
    private final Map<TagKey<Item>, Identifier> tagStyleMappings = new ConcurrentHashMap<>();
    /**
     * Item id to style id; an explicit item binding here beats any tag binding in resolveStyleId.
     */
    private final Map<Identifier, Identifier> itemStyleOverrides = new ConcurrentHashMap<>();

    private ClassWeaponStyleLoader() {
        // Seeded so getProfile and resolve return the fallback before the first reload has run.
        this.profiles.put(DEFAULT_STYLE, FALLBACK_PROFILE);
    }

    /**
     * Returns null when the key is absent, blank after trimming, or not a valid identifier, so the
     * file then gets no tag binding; for example " mymod:swords " becomes the tag mymod:swords.
     */
    private static @Nullable TagKey<Item> parseItemTag(JsonObject root) {
        if (!root.has("item_tag")) return null;
        String raw = root.get("item_tag").getAsString().trim();
        if (raw.isEmpty()) return null;
        try {
            Identifier tagId = Identifier.tryParse(raw);
            return tagId != null ? TagKey.create(Registries.ITEM, tagId) : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Skips non-primitive entries, unparseable ids and ids missing from the item registry; the
     * LinkedHashMap drops duplicates while keeping file order, and a missing or non-array "items"
     * gives an empty result.
     */
    private static Iterable<Identifier> parseItemOverrides(JsonObject root) {
        if (!root.has("items") || !root.get("items").isJsonArray()) return Collections.emptyList();
        JsonArray items = root.getAsJsonArray("items");
        Map<Identifier, Identifier> unique = new LinkedHashMap<>();
        for (JsonElement element : items) {
            if (!element.isJsonPrimitive()) continue;
            try {
                Identifier id = Identifier.tryParse(element.getAsString());
                if (id != null && BuiltInRegistries.ITEM.get(id).isPresent()) unique.put(id, id);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return unique.keySet();
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        Map<Identifier, ClassWeaponPresentationProfile> nextProfiles = new LinkedHashMap<>();
        Map<TagKey<Item>, Identifier> nextTagMappings = new LinkedHashMap<>();
        Map<Identifier, Identifier> nextItemOverrides = new HashMap<>();

        // Each file is handled on its own; a caught exception ends the remaining steps for that
        // file only, so a profile put before the failure stays while its tag and item bindings are
        // not added.
        resourceManager.listResources(STYLE_DIRECTORY, path -> path.getPath().endsWith(".json")).forEach((resourceId, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                Identifier styleId = styleIdFromResource(resourceId);

                // withId replaces whatever id the JSON holds with the one taken from the file
                // path.
                nextProfiles.put(styleId, ClassWeaponPresentationProfile.CODEC.parse(JsonOps.INSTANCE, root).getOrThrow().withId(styleId));

                TagKey<Item> tag = parseItemTag(root);
                // When two files name the same tag or item, the file visited later overwrites the
                // earlier binding.
                if (tag != null) nextTagMappings.put(tag, styleId);

                for (Identifier itemId : parseItemOverrides(root)) {
                    nextItemOverrides.put(itemId, styleId);
                }
            } catch (IOException | IllegalStateException | JsonParseException e) {
                Leklai.LOGGER.error("[ClassWeaponStyles] Failed to parse {}: {}", resourceId, e.getMessage());
            }
        });

        nextProfiles.putIfAbsent(DEFAULT_STYLE, FALLBACK_PROFILE);

        // Between clear and putAll a reader sees empty maps; getProfile then returns
        // FALLBACK_PROFILE and resolveStyleId returns DEFAULT_STYLE.
        this.profiles.clear();
        this.profiles.putAll(nextProfiles);
        this.tagStyleMappings.clear();
        this.tagStyleMappings.putAll(nextTagMappings);
        this.itemStyleOverrides.clear();
        this.itemStyleOverrides.putAll(nextItemOverrides);

        Leklai.LOGGER.info("[ClassWeaponStyles] Loaded {} style profiles", this.profiles.size());
    }

    public ClassWeaponPresentationProfile resolve(ItemStack stack) {
        return getProfile(resolveStyleId(stack));
    }

    /**
     * A read-only view of the live key set, so later reloads and patchProfile calls show through
     * it.
     */
    public Collection<Identifier> getAllStyleIds() {
        return Collections.unmodifiableSet(this.profiles.keySet());
    }


    /**
     * Replaces or adds a live profile; it lasts only until the next reload rebuilds the map from
     * resources.
     */
    public void patchProfile(Identifier styleId, ClassWeaponPresentationProfile profile) {
        this.profiles.put(styleId, profile);
    }


    /**
     * ConcurrentHashMap gives no iteration order, so when several tags point at this style, which
     * one is returned is not fixed.
     */
    public @Nullable TagKey<Item> getTagForStyle(Identifier styleId) {
        return this.tagStyleMappings.entrySet().stream()
                .filter(e -> e.getValue().equals(styleId))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    public List<Identifier> getItemsForStyle(Identifier styleId) {
        return this.itemStyleOverrides.entrySet().stream()
                .filter(e -> e.getValue().equals(styleId))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Removes every tag and item binding for the style first, then adds the new ones; putting a
     * tag or item that another style held moves it to this style.
     */
    public void patchBindings(Identifier styleId, @Nullable TagKey<Item> tag, List<Identifier> items) {
        this.tagStyleMappings.entrySet().removeIf(e -> e.getValue().equals(styleId));
        if (tag != null)
            this.tagStyleMappings.put(tag, styleId);
        this.itemStyleOverrides.entrySet().removeIf(e -> e.getValue().equals(styleId));
        for (Identifier item : items)
            this.itemStyleOverrides.put(item, styleId);
    }

    public ClassWeaponPresentationProfile getDefaultProfile() {
        return getProfile(DEFAULT_STYLE);
    }

    /**
     * Chain: the requested style, then the live default entry, then the constant fallback; it
     * never returns null.
     */
    public ClassWeaponPresentationProfile getProfile(Identifier styleId) {
        ClassWeaponPresentationProfile profile = this.profiles.get(styleId);
        if (profile != null) return profile;

        profile = this.profiles.get(DEFAULT_STYLE);
        return profile != null ? profile : FALLBACK_PROFILE;
    }

    /**
     * An empty stack skips lookups; otherwise an explicit item binding wins over any tag, and
     * DEFAULT_STYLE is used when neither matches.
     */
    public Identifier resolveStyleId(ItemStack stack) {
        if (stack.isEmpty()) return DEFAULT_STYLE;

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Identifier overrideStyle = this.itemStyleOverrides.get(itemId);
        if (overrideStyle != null) return overrideStyle;

        Identifier taggedStyle = resolveTaggedStyle(stack);
        if (taggedStyle != null) return taggedStyle;

        return DEFAULT_STYLE;
    }

    /**
     * Returns the first tag the stack belongs to in the map's unordered iteration, so an item in
     * two bound tags may resolve to either style.
     */
    private @Nullable Identifier resolveTaggedStyle(ItemStack stack) {
        for (Map.Entry<TagKey<Item>, Identifier> entry : this.tagStyleMappings.entrySet()) {
            if (stack.is(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    private Identifier styleIdFromResource(Identifier resourceId) {
        String path = resourceId.getPath();
        // Example: mymod:class_weapon_styles/swords/long.json drops the 20-character
        // "class_weapon_styles/" prefix and the ".json" suffix, giving mymod:swords/long.
        String rel = path.substring(STYLE_DIRECTORY.length() + 1, path.length() - ".json".length());
        return Identifier.fromNamespaceAndPath(resourceId.getNamespace(), rel);
    }
}
