// Stand-in for YACL's GsonConfigSerializerBuilder (dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder): JSON/JSON5 file serializer.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.ConfigSerializer;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class GsonConfigSerializerBuilder<T> {
    private final ConfigClassHandler<T> handler;
    private Path path;
    private boolean json5;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> handler) {
        this.handler = handler;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> handler) {
        return new GsonConfigSerializerBuilder<>(handler);
    }

    /** The file the config lives in (default: {@code <config dir>/<id namespace>.json} or {@code .json5}). */
    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    /** JSON5 files are read leniently: comments, unquoted names, single quotes and trailing commas are accepted. */
    public GsonConfigSerializerBuilder<T> setJson5(boolean json5) {
        this.json5 = json5;
        return this;
    }

    public ConfigSerializer<T> build() {
        Path file = path != null ? path
                : FabricLoader.getInstance().getConfigDir().resolve(handler.id().getNamespace() + (json5 ? ".json5" : ".json"));
        return new GsonSerializer<>(handler, file, json5);
    }

    private static final class GsonSerializer<T> implements ConfigSerializer<T> {
        private final ConfigClassHandler<T> handler;
        private final Path file;
        private final boolean json5;
        private final Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .registerTypeHierarchyAdapter(Color.class, new ColorAdapter())
                .create();

        private GsonSerializer(ConfigClassHandler<T> handler, Path file, boolean json5) {
            this.handler = handler;
            this.file = file;
            this.json5 = json5;
        }

        /**
         * Both modes write plain pretty-printed JSON through Gson here, so a JSON5 file gets no
         * JSON5-specific output, unlike YACL, whose JSON5 mode writes through a JSON5 writer.
         */
        @Override
        public void save() {
            JsonObject json = new JsonObject();
            T config = handler.instance();
            for (Field field : entries(handler.configClass())) {
                try {
                    json.add(field.getName(), gson.toJsonTree(field.get(config), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read config field " + field, e);
                }
            }
            try {
                if (file.getParent() != null) Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    gson.toJson(json, writer);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write config " + file, e);
            }
        }

        @Override
        public boolean load() {
            if (!Files.exists(file)) {
                save();
                return true;
            }
            JsonElement root;
            try {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                JsonReader jsonReader = new JsonReader(new StringReader(json5 ? withoutTrailingCommas(text) : text));
                jsonReader.setStrictness(json5 ? Strictness.LENIENT : Strictness.LEGACY_STRICT);
                root = JsonParser.parseReader(jsonReader);
            } catch (IOException | JsonParseException e) {
                return false;
            }
            if (!root.isJsonObject()) return false;
            JsonObject json = root.getAsJsonObject();
            T config = handler.instance();
            boolean complete = true;
            for (Field field : entries(handler.configClass())) {
                if (!json.has(field.getName())) {
                    complete = false;
                    continue;
                }
                try {
                    field.set(config, gson.fromJson(json.get(field.getName()), field.getGenericType()));
                } catch (IllegalAccessException | JsonParseException | IllegalArgumentException e) {
                    complete = false;
                }
            }
            if (!complete) save(); // write back the fields that were missing or unreadable, with their current values
            return true;
        }

        /** Drops each comma that is followed (past blanks and comments) by a closing brace or bracket. */
        private static String withoutTrailingCommas(String text) {
            StringBuilder out = new StringBuilder(text.length());
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (text.startsWith("//", i) || text.startsWith("/*", i)) {
                    int end = text.startsWith("//", i) ? text.indexOf('\n', i) : text.indexOf("*/", i + 2);
                    end = end < 0 ? text.length() : end + (text.startsWith("//", i) ? 0 : 2);
                    out.append(text, i, end);
                    i = end;
                } else if (c == '"' || c == '\'') {
                    int end = i + 1;
                    while (end < text.length() && text.charAt(end) != c) end += text.charAt(end) == '\\' ? 2 : 1;
                    end = Math.min(end + 1, text.length());
                    out.append(text, i, end);
                    i = end;
                } else if (c == ',' && closesNext(text, i + 1)) {
                    i++;
                } else {
                    out.append(c);
                    i++;
                }
            }
            return out.toString();
        }

        private static boolean closesNext(String text, int from) {
            int i = from;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (text.startsWith("//", i)) {
                    int nl = text.indexOf('\n', i);
                    i = nl < 0 ? text.length() : nl + 1;
                } else if (text.startsWith("/*", i)) {
                    int close = text.indexOf("*/", i + 2);
                    i = close < 0 ? text.length() : close + 2;
                } else {
                    return c == '}' || c == ']';
                }
            }
            return false;
        }

        private static java.util.List<Field> entries(Class<?> configClass) {
            java.util.List<Field> fields = new java.util.ArrayList<>();
            for (Field field : configClass.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!field.isAnnotationPresent(SerialEntry.class) || Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                field.setAccessible(true);
                fields.add(field);
            }
            return fields;
        }
    }

    /** java.awt.Color is kept as its ARGB integer. */
    private static final class ColorAdapter extends TypeAdapter<Color> {
        @Override
        public void write(JsonWriter out, Color value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(value.getRGB());
        }

        @Override
        public Color read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new Color((int) in.nextLong(), true);
        }
    }
}
