/*
 * Loads class weapon style profiles from JSON files under class_weapon_styles on each resource
 * reload, and decides which profile an item stack should use. A reload parses every file into
 * fresh local maps: profile by style ID, item tag to style, and item ID to style. Only after every
 * file has been tried does it replace the contents of the live maps, so the previous reload's
 * entries are dropped as a whole rather than merged. Lookups go through the static INSTANCE:
 * resolveStyleId picks a style for a stack, and getProfile turns that ID into a profile.
 * getProfile falls back to the default style and then to the built-in FALLBACK_PROFILE.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.data.ClassWeaponMountPoint;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

/**
 * Registry for class weapon presentation profiles.
 */
public final class ClassWeaponPresentationRegistry implements ResourceManagerReloadListener {
    /**
     * Folder scanned on reload; styleIdFromResource also uses its length to cut this prefix from
     * each resource path.
     */
    private static final String STYLE_DIRECTORY = "class_weapon_styles";

    /**
     * Style ID returned for empty stacks and unmatched items. It is also the key that holds a
     * profile after construction and after each completed reload.
     */
    public static final Identifier DEFAULT_STYLE = Leklai.id("default");

    /**
     * Used when a style file omits the draw or sheath animation or gives a blank or invalid ID.
     */
    private static final Identifier DEFAULT_DRAW_ANIMATION =
        Leklai.id("combat_stance/draw_sword_back");
    private static final Identifier DEFAULT_SHEATH_ANIMATION =
        Leklai.id("combat_stance/sheath_sword_back");

    /**
     * Built-in profile for the default style. Its translation equals parseTransform's pixel
     * defaults divided by 16: 0.32, 5.44 and 3.68 become 0.02, 0.34 and 0.23. Its rotation, scale
     * and other fields also match the parse defaults, so a file with no transform gets the same
     * placement.
     */
    private static final ClassWeaponPresentationProfile FALLBACK_PROFILE = new ClassWeaponPresentationProfile(
            DEFAULT_STYLE,
            ClassWeaponMountPoint.BODY,
            new ClassWeaponTransform(0.02F, 0.34F, 0.23F, 4.0F, 180.0F, 8.0F, 0.96F, 0.96F, 0.96F),
            ClassWeaponSwayPreset.DEFAULT,
            ItemDisplayContext.FIXED,
            DEFAULT_DRAW_ANIMATION,
            DEFAULT_SHEATH_ANIMATION
    );

    /**
     * Only instance, since the constructor is private; the static lookups read its maps.
     */
    public static final ClassWeaponPresentationRegistry INSTANCE = new ClassWeaponPresentationRegistry();

    /**
     * Style ID to profile. ConcurrentHashMap lets lookups run during a reload without
     * concurrent-modification exceptions.
     */
    private final Map<Identifier, ClassWeaponPresentationProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Item tag to style ID; a stack matching a key gets that style unless an item override applies
     * first.
     */
    private final Map<TagKey<Item>, Identifier> tagStyleMappings = new ConcurrentHashMap<>();
    /**
     * Item registry ID to style ID, taken from each file's items list and checked before tags.
     */
    private final Map<Identifier, Identifier> itemStyleOverrides = new ConcurrentHashMap<>();

    /**
     * Seeds the default so lookups made before the first reload still find a profile.
     */
    private ClassWeaponPresentationRegistry() {
        this.profiles.put(DEFAULT_STYLE, FALLBACK_PROFILE);
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        Map<Identifier, ClassWeaponPresentationProfile> nextProfiles = new LinkedHashMap<>();
        Map<TagKey<Item>, Identifier> nextTagMappings = new LinkedHashMap<>();
        Map<Identifier, Identifier> nextItemOverrides = new HashMap<>();

        // Only .json files are read. A file that fails with one of the caught exceptions is logged
        // and skipped, but entries it already added stay. For example, its profile is kept when a
        // malformed item_tag array throws IllegalStateException afterwards.
        resourceManager.listResources(STYLE_DIRECTORY, path -> path.getPath().endsWith(".json")).forEach((resourceId, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                Identifier styleId = styleIdFromResource(resourceId);
                ClassWeaponPresentationProfile profile = parseProfile(styleId, root);
                // A later file with the same derived ID replaces the earlier profile.
                nextProfiles.put(styleId, profile);

                TagKey<Item> itemTag = parseItemTag(root);
                if (itemTag != null) {
                    // If two files name the same tag, the one processed later wins.
                    nextTagMappings.put(itemTag, styleId);
                }

                for (Identifier itemId : parseItemOverrides(root)) {
                    // Likewise, a later file claiming the same item replaces the earlier override.
                    nextItemOverrides.put(itemId, styleId);
                }
            } catch (IOException | IllegalStateException | JsonParseException | NumberFormatException exception) {
                Leklai.LOGGER.error("[ClassWeaponPresentation] Failed to parse {}: {}", resourceId, exception.getMessage());
            }
        });

        // A style file whose derived ID equals DEFAULT_STYLE replaces the built-in profile.
        // Otherwise the fallback is put back so the default key is present.
        nextProfiles.putIfAbsent(DEFAULT_STYLE, FALLBACK_PROFILE);

        // Each live map is cleared and then refilled, and between those calls a lookup can find it
        // empty. resolveStyleId then returns DEFAULT_STYLE and getProfile returns
        // FALLBACK_PROFILE.
        this.profiles.clear();
        this.profiles.putAll(nextProfiles);
        this.tagStyleMappings.clear();
        this.tagStyleMappings.putAll(nextTagMappings);
        this.itemStyleOverrides.clear();
        this.itemStyleOverrides.putAll(nextItemOverrides);

        Leklai.LOGGER.info("[ClassWeaponPresentation] Loaded {} style profiles", this.profiles.size());
    }

    /**
     * Returns the loaded default style, or FALLBACK_PROFILE if it is momentarily absent.
     */
    public static ClassWeaponPresentationProfile getDefaultProfile() {
        return getProfile(DEFAULT_STYLE);
    }

    /**
     * Unknown style IDs resolve to the default profile. The final FALLBACK_PROFILE check covers
     * the moment during a reload when the live map is empty.
     */
    public static ClassWeaponPresentationProfile getProfile(Identifier styleId) {
        ClassWeaponPresentationProfile profile = INSTANCE.profiles.get(styleId);
        if (profile != null) {
            return profile;
        }

        profile = INSTANCE.profiles.get(DEFAULT_STYLE);
        return profile != null ? profile : FALLBACK_PROFILE;
    }

    /**
     * Precedence is explicit item override, then item tag, then DEFAULT_STYLE; an empty stack
     * skips both lookups. For example, an item listed in one file's items that also carries
     * another file's tag gets the first file's style.
     */
    public static Identifier resolveStyleId(ItemStack stack) {
        if (stack.isEmpty()) {
            return DEFAULT_STYLE;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Identifier overrideStyle = INSTANCE.itemStyleOverrides.get(itemId);
        if (overrideStyle != null) {
            return overrideStyle;
        }

        Identifier taggedStyle = INSTANCE.resolveTaggedStyle(stack);
        if (taggedStyle != null) {
            return taggedStyle;
        }

        return DEFAULT_STYLE;
    }

    private @Nullable Identifier resolveTaggedStyle(ItemStack stack) {
        // ConcurrentHashMap iterates in no insertion order. When a stack carries several mapped
        // tags, the style returned is whichever matching entry is met first.
        for (Map.Entry<TagKey<Item>, Identifier> entry : this.tagStyleMappings.entrySet()) {
            if (stack.is(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Identifier styleIdFromResource(Identifier resourceId) {
        String path = resourceId.getPath();
        // Cuts the folder prefix plus its slash (20 characters) and the .json suffix, keeping the
        // namespace. For example, example:class_weapon_styles/heavy/greatsword.json becomes
        // example:heavy/greatsword.
        String relativePath = path.substring(STYLE_DIRECTORY.length() + 1, path.length() - ".json".length());
        return Identifier.fromNamespaceAndPath(resourceId.getNamespace(), relativePath);
    }

    /**
     * Each field is parsed on its own with its own default, so a file may set any subset of keys.
     * An empty object {} yields a profile equal to FALLBACK_PROFILE apart from its style ID.
     */
    private static ClassWeaponPresentationProfile parseProfile(Identifier styleId, JsonObject root) {
        ClassWeaponMountPoint mountPoint = parseMountPoint(root);
        ClassWeaponSwayPreset swayPreset = parseSwayPreset(root);
        ItemDisplayContext itemDisplayContext = parseItemDisplayContext(root);
        // A missing or non-object animations entry is replaced by an empty object, so both
        // animation IDs take their defaults.
        JsonObject animations = root.has("animations") && root.get("animations").isJsonObject()
                ? root.getAsJsonObject("animations")
                : new JsonObject();
        Identifier drawAnimation = parseIdentifier(animations, "draw", DEFAULT_DRAW_ANIMATION);
        Identifier sheathAnimation = parseIdentifier(animations, "sheath", DEFAULT_SHEATH_ANIMATION);
        JsonObject transformRoot = resolveDisplayTransform(root);

        ClassWeaponTransform transform = parseTransform(transformRoot);

        return new ClassWeaponPresentationProfile(
                styleId,
                mountPoint,
                transform,
                swayPreset,
                itemDisplayContext,
                drawAnimation,
                sheathAnimation
        );
    }

    private static ClassWeaponMountPoint parseMountPoint(JsonObject root) {
        if (!root.has("mount_point")) {
            return ClassWeaponMountPoint.BODY;
        }

        // Matching ignores case and surrounding spaces, so " body " gives BODY, and unknown names
        // fall back to BODY.
        String raw = root.get("mount_point").getAsString().trim().toUpperCase(Locale.ROOT);
        try {
            return ClassWeaponMountPoint.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return ClassWeaponMountPoint.BODY;
        }
    }

    private static ClassWeaponSwayPreset parseSwayPreset(JsonObject root) {
        if (!root.has("sway_preset")) {
            return ClassWeaponSwayPreset.DEFAULT;
        }

        // Same rule as mount points: "heavy" gives HEAVY, and an unknown name gives DEFAULT.
        String raw = root.get("sway_preset").getAsString().trim().toUpperCase(Locale.ROOT);
        try {
            return ClassWeaponSwayPreset.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return ClassWeaponSwayPreset.DEFAULT;
        }
    }

    private static ItemDisplayContext parseItemDisplayContext(JsonObject root) {
        // Absent, non-primitive or blank values give FIXED.
        if (!root.has("item_display_context") || !root.get("item_display_context").isJsonPrimitive()) {
            return ItemDisplayContext.FIXED;
        }

        String raw = root.get("item_display_context").getAsString().trim();
        if (raw.isEmpty()) {
            return ItemDisplayContext.FIXED;
        }

        // Both sides are normalized, so "third-person right hand", "thirdPersonRightHand" and
        // "THIRD_PERSON_RIGHT_HAND" all select THIRD_PERSON_RIGHT_HAND. Names matching no constant
        // give FIXED.
        String normalizedRaw = normalizeDisplayContextName(raw);
        for (ItemDisplayContext context : ItemDisplayContext.values()) {
            if (normalizeDisplayContextName(context.name()).equals(normalizedRaw)) {
                return context;
            }
        }

        return ItemDisplayContext.FIXED;
    }

    /**
     * Chooses the transform source by priority: display.sheathed, then
     * display.thirdperson_righthand, then a top-level transform object. Entries that are present
     * but not objects are skipped. With none found, an empty object makes every value default.
     */
    private static JsonObject resolveDisplayTransform(JsonObject root) {
        if (root.has("display") && root.get("display").isJsonObject()) {
            JsonObject display = root.getAsJsonObject("display");
            if (display.has("sheathed") && display.get("sheathed").isJsonObject()) {
                return display.getAsJsonObject("sheathed");
            }
            if (display.has("thirdperson_righthand") && display.get("thirdperson_righthand").isJsonObject()) {
                return display.getAsJsonObject("thirdperson_righthand");
            }
        }

        if (root.has("transform") && root.get("transform").isJsonObject()) {
            return root.getAsJsonObject("transform");
        }

        return new JsonObject();
    }

    /**
     * Rotation and scale are used as written, and only translation is divided. For example,
     * translation [8, 16, 0] becomes 0.5, 1.0 and 0.0.
     */
    private static ClassWeaponTransform parseTransform(JsonObject root) {
        float[] translation = parseVector(root, "translation", 0.32F, 5.44F, 3.68F);
        float[] rotation = parseVector(root, "rotation", 4.0F, 180.0F, 8.0F);
        float[] scale = parseScale(root);

        // Translation is given in pixels; convert to blocks.
        return new ClassWeaponTransform(
                translation[0] / 16.0F,
                translation[1] / 16.0F,
                translation[2] / 16.0F,
                rotation[0],
                rotation[1],
                rotation[2],
                scale[0],
                scale[1],
                scale[2]
        );
    }

    /**
     * scale may be one number for all axes, so 1.2 gives 1.2 on each, or a three-element array;
     * anything else gives 0.96 per axis. A non-numeric string throws NumberFormatException, which
     * skips the whole file.
     */
    private static float[] parseScale(JsonObject root) {
        if (!root.has("scale")) {
            return new float[]{0.96F, 0.96F, 0.96F};
        }

        JsonElement scale = root.get("scale");
        if (scale.isJsonPrimitive()) {
            float value = scale.getAsFloat();
            return new float[]{value, value, value};
        }

        return parseVector(root, "scale", 0.96F, 0.96F, 0.96F);
    }

    private static float[] parseVector(JsonObject root, String key, float defaultX, float defaultY, float defaultZ) {
        // All-or-nothing: a missing key, a non-array or an array without exactly three elements
        // gives all three defaults. So [1, 2] does not override just x and y.
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            return new float[]{defaultX, defaultY, defaultZ};
        }

        JsonArray array = root.getAsJsonArray(key);
        if (array.size() != 3) {
            return new float[]{defaultX, defaultY, defaultZ};
        }

        return new float[]{
                array.get(0).getAsFloat(),
                array.get(1).getAsFloat(),
                array.get(2).getAsFloat()
        };
    }

    /**
     * Lowercases and strips underscores, hyphens and spaces so display context names compare
     * loosely.
     */
    private static String normalizeDisplayContextName(String name) {
        return name.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "").replace(" ", "");
    }

    /**
     * Missing, blank or unparseable IDs give the fallback. Whether the animation is loaded is
     * checked later, in CombatStanceAnimationBridge.
     */
    private static Identifier parseIdentifier(JsonObject root, String key, Identifier fallback) {
        if (!root.has(key)) {
            return fallback;
        }

        String raw = root.get(key).getAsString().trim();
        if (raw.isEmpty()) {
            return fallback;
        }

        try {
            return Identifier.parse(raw);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Null means the file maps no tag: the key is absent, blank or not a valid ID. The tag's
     * existence is not checked, so an unknown tag simply matches no stack.
     */
    private static @Nullable TagKey<Item> parseItemTag(JsonObject root) {
        if (!root.has("item_tag")) {
            return null;
        }

        String raw = root.get("item_tag").getAsString().trim();
        if (raw.isEmpty()) {
            return null;
        }

        try {
            return TagKey.create(Registries.ITEM, Identifier.parse(raw));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Skips non-primitive entries, values that fail to parse and IDs not in the item registry, and
     * drops duplicates while keeping order. For example, ["minecraft:iron_sword", {},
     * "minecraft:iron_sword", "bad id!"] yields only minecraft:iron_sword.
     */
    private static Iterable<Identifier> parseItemOverrides(JsonObject root) {
        if (!root.has("items") || !root.get("items").isJsonArray()) {
            return Collections.emptyList();
        }

        JsonArray items = root.getAsJsonArray("items");
        Map<Identifier, Identifier> uniqueItems = new LinkedHashMap<>();
        for (JsonElement element : items) {
            if (!element.isJsonPrimitive()) {
                continue;
            }
            try {
                Identifier itemId = Identifier.parse(element.getAsString());
                if (BuiltInRegistries.ITEM.get(itemId).isPresent()) {
                    uniqueItems.put(itemId, itemId);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return uniqueItems.keySet();
    }
}
