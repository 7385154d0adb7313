// Stand-in for Minecraft's ComponentSerialization (net.minecraft.network.chat.ComponentSerialization): STREAM_CODEC writes a component (contents, style, siblings) as one JSON string and reads it back equal.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ComponentSerialization {
    private static final int MAX_LENGTH = 262144;

    /**
     * This stub writes the whole component as one JSON string, read back with a 262144-character
     * limit; Minecraft's STREAM_CODEC sends the component as an NBT tag through its registry-aware
     * codec, so the bytes written here differ from the game's.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> buf.writeUtf(toJson(component).toString(), MAX_LENGTH),
            buf -> fromJson(JsonParser.parseString(buf.readUtf(MAX_LENGTH)).getAsJsonObject()));

    private ComponentSerialization() {}

    private static JsonObject toJson(Component component) {
        JsonObject json = new JsonObject();
        switch (component.getContents()) {
            case PlainTextContents plain -> json.addProperty("text", plain.text());
            case TranslatableContents translatable -> {
                json.addProperty("translate", translatable.getKey());
                if (translatable.getFallback() != null) json.addProperty("fallback", translatable.getFallback());
                JsonArray with = new JsonArray();
                for (Object arg : translatable.getArgs()) with.add(argToJson(arg));
                json.add("with", with);
            }
            // Only plain text and translations are handled here; any other contents, such as the
            // keybind, score, selector or NBT contents that Minecraft's codec writes, throw
            // IllegalArgumentException in this stub.
            default -> throw new IllegalArgumentException("Cannot serialize component contents " + component.getContents());
        }
        // This stub's Style has no click or hover event, so neither is written or read back, while
        // Minecraft's component serialization also carries both.
        Style style = component.getStyle();
        if (style.getColor() != null) json.addProperty("color", style.getColor().serialize());
        if (style.getShadowColor() != null) json.addProperty("shadow_color", style.getShadowColor());
        // Style's flags are tri-state (unset inherits); its getters only answer true/false, so unset is read off withXxx(null).
        addFlag(json, "bold", style.isBold(), style.withBold(null).equals(style));
        addFlag(json, "italic", style.isItalic(), style.withItalic(null).equals(style));
        addFlag(json, "underlined", style.isUnderlined(), style.withUnderlined(null).equals(style));
        addFlag(json, "strikethrough", style.isStrikethrough(), style.withStrikethrough(null).equals(style));
        addFlag(json, "obfuscated", style.isObfuscated(), style.withObfuscated(null).equals(style));
        if (style.getInsertion() != null) json.addProperty("insertion", style.getInsertion());
        if (!style.withFont(null).equals(style) && style.getFont() instanceof FontDescription.Resource font) {
            json.addProperty("font", font.id().toString());
        }
        if (!component.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : component.getSiblings()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    private static void addFlag(JsonObject json, String name, boolean value, boolean unset) {
        if (!unset) json.addProperty(name, value);
    }

    private static MutableComponent fromJson(JsonObject json) {
        MutableComponent component;
        if (json.has("translate")) {
            JsonArray with = json.getAsJsonArray("with");
            Object[] args = with.isEmpty() ? TranslatableContents.NO_ARGS : new Object[with.size()];
            for (int i = 0; i < with.size(); i++) args[i] = argFromJson(with.get(i));
            String fallback = json.has("fallback") ? json.get("fallback").getAsString() : null;
            component = MutableComponent.create(new TranslatableContents(json.get("translate").getAsString(), fallback, args));
        } else {
            component = MutableComponent.create(PlainTextContents.create(json.get("text").getAsString()));
        }
        Style style = Style.EMPTY;
        if (json.has("color")) style = style.withColor(parseColor(json.get("color").getAsString()));
        if (json.has("shadow_color")) style = style.withShadowColor(json.get("shadow_color").getAsInt());
        if (json.has("bold")) style = style.withBold(json.get("bold").getAsBoolean());
        if (json.has("italic")) style = style.withItalic(json.get("italic").getAsBoolean());
        if (json.has("underlined")) style = style.withUnderlined(json.get("underlined").getAsBoolean());
        if (json.has("strikethrough")) style = style.withStrikethrough(json.get("strikethrough").getAsBoolean());
        if (json.has("obfuscated")) style = style.withObfuscated(json.get("obfuscated").getAsBoolean());
        if (json.has("insertion")) style = style.withInsertion(json.get("insertion").getAsString());
        if (json.has("font")) style = style.withFont(new FontDescription.Resource(Identifier.parse(json.get("font").getAsString())));
        component.setStyle(style);
        if (json.has("extra")) {
            for (JsonElement sibling : json.getAsJsonArray("extra")) component.append(fromJson(sibling.getAsJsonObject()));
        }
        return component;
    }

    /** "#RRGGBB", or the name of a ChatFormatting color (as TextColor.serialize writes them). */
    private static TextColor parseColor(String color) {
        return color.startsWith("#") ? TextColor.fromRgb(Integer.parseInt(color.substring(1), 16))
                : TextColor.fromLegacyFormat(ChatFormatting.getByName(color));
    }

    /** A translation argument: a component, or a primitive tagged with its type so that it reads back equal. */
    private static JsonElement argToJson(Object arg) {
        JsonObject json = new JsonObject();
        switch (arg) {
            case Component component -> { return toJson(component); }
            case Boolean b -> json.addProperty("bool", b);
            case Integer i -> json.addProperty("int", i);
            case Long l -> json.addProperty("long", l);
            case Float f -> json.addProperty("float", f);
            case Double d -> json.addProperty("double", d);
            default -> { return new JsonPrimitive(String.valueOf(arg)); }
        }
        return json;
    }

    private static Object argFromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return json.getAsString();
        JsonObject obj = json.getAsJsonObject();
        if (obj.has("bool")) return obj.get("bool").getAsBoolean();
        if (obj.has("int")) return obj.get("int").getAsInt();
        if (obj.has("long")) return obj.get("long").getAsLong();
        if (obj.has("float")) return obj.get("float").getAsFloat();
        if (obj.has("double")) return obj.get("double").getAsDouble();
        return fromJson(obj);
    }
}
