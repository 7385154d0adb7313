// Stand-in for Fabric Loader's FabricLoader (net.fabricmc.loader.api.FabricLoader): the mods present in this run
// (read from the fabric.mod.json files on the class path), their entry points, and the game/config folders.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** One fabric.mod.json found on the class path. */
    private record Mod(String id, Set<String> provides, Map<String, List<String>> entrypoints) {}

    private volatile List<Mod> mods;
    /** Entry point objects, made once per declared value. */
    private final Map<String, Object> entrypointObjects = new LinkedHashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** True when a mod with this id (or providing it) has a fabric.mod.json on the class path. */
    public boolean isModLoaded(String id) {
        for (Mod mod : mods()) {
            if (mod.id.equals(id) || mod.provides.contains(id)) return true;
        }
        return false;
    }

    /** Development runs are flagged with -Dfabric.development=true, as with the real loader. */
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** The game folder: -Dfabric.gameDir if set, else the working directory. */
    public Path getGameDir() {
        String dir = System.getProperty("fabric.gameDir");
        return (dir != null ? Path.of(dir) : Path.of("")).toAbsolutePath().normalize();
    }

    /** {@code <game folder>/config}, created when missing. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /**
     * The entry points declared under {@code key} in the fabric.mod.json files ("main", "client", "fabric-datagen",
     * "cardinal-components", ...), instantiated: {@code "a.b.C"} (no-argument constructor) or {@code "a.b.C::member"}
     * (static field, or static no-argument method). Each declared object is made once.
     */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods()) {
            for (String value : mod.entrypoints.getOrDefault(key, List.of())) {
                Object object = entrypointObjects.get(value);
                if (object == null) {
                    object = instantiate(value);
                    entrypointObjects.put(value, object);
                }
                out.add(type.cast(object));
            }
        }
        return out;
    }

    private static Object instantiate(String value) {
        try {
            int sep = value.indexOf("::");
            ClassLoader loader = contextLoader();
            if (sep < 0) {
                Class<?> cls = Class.forName(value, true, loader);
                var ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            }
            Class<?> cls = Class.forName(value.substring(0, sep), true, loader);
            String member = value.substring(sep + 2);
            for (Field f : cls.getDeclaredFields()) {
                if (f.getName().equals(member) && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f.get(null);
                }
            }
            Method m = cls.getDeclaredMethod(member);
            m.setAccessible(true);
            return m.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A failure comes out of this stub as IllegalStateException. The Fabric loader wraps
            // it in its EntrypointException.
            throw new IllegalStateException("Could not create entry point " + value, e);
        }
    }

    private static ClassLoader contextLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FabricLoader.class.getClassLoader();
    }

    private List<Mod> mods() {
        List<Mod> list = mods;
        if (list == null) {
            synchronized (this) {
                if (mods == null) mods = scan();
                list = mods;
            }
        }
        return list;
    }

    private static List<Mod> scan() {
        Map<String, Mod> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> urls = contextLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    Mod mod = read(json);
                    if (mod != null) found.putIfAbsent(mod.id, mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Collections.unmodifiableList(new ArrayList<>(found.values()));
    }

    private static Mod read(JsonObject json) {
        // A file without an id is skipped here. The Fabric loader rejects such a file.
        if (!json.has("id")) return null;
        String id = json.get("id").getAsString();
        Set<String> provides = new LinkedHashSet<>();
        if (json.has("provides")) {
            for (JsonElement e : json.getAsJsonArray("provides")) provides.add(e.getAsString());
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> values = new ArrayList<>();
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    // Only "value" is read here, and an "adapter" entry is ignored. The Fabric
                    // loader uses "adapter" to pick the language adapter.
                    values.add(v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString());
                }
                entrypoints.put(e.getKey(), values);
            }
        }
        return new Mod(id, provides, entrypoints);
    }
}
