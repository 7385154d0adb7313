// Stand-in for Minecraft's GsonHelper (net.minecraft.util.GsonHelper): typed reads from Gson JSON objects.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject parse(Reader reader) {
        JsonElement e = JsonParser.parseReader(reader);
        if (!e.isJsonObject()) throw new JsonParseException("Expected a JSON object");
        return e.getAsJsonObject();
    }

    public static JsonObject parse(String text) {
        return parse(new java.io.StringReader(text));
    }

    public static String getAsString(JsonObject o, String key) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        // A value that is not a string goes straight to Gson, so it throws Gson's exception, not
        // Minecraft's JsonSyntaxException.
        return o.get(key).getAsString();
    }

    public static String getAsString(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    public static float getAsFloat(JsonObject o, String key) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a float");
        return o.get(key).getAsFloat();
    }

    public static float getAsFloat(JsonObject o, String key, float fallback) {
        return o.has(key) ? o.get(key).getAsFloat() : fallback;
    }

    public static int getAsInt(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    public static boolean getAsBoolean(JsonObject o, String key, boolean fallback) {
        return o.has(key) ? o.get(key).getAsBoolean() : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
        return o.getAsJsonObject(key);
    }

    public static JsonArray getAsJsonArray(JsonObject o, String key, JsonArray fallback) {
        // A key holding a non-array gives the fallback here, whereas Minecraft throws a
        // JsonSyntaxException.
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : fallback;
    }
}
