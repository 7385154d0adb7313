// Stand-in for Minecraft's IdentifierArgument (net.minecraft.commands.arguments.IdentifierArgument): reads an Identifier ("ns:path").
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;

public class IdentifierArgument implements ArgumentType<Identifier> {
    /**
     * A fixed English message; Minecraft's comes from a translation key.
     */
    public static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

    public static IdentifierArgument id() { return new IdentifierArgument(); }

    public static Identifier getId(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Identifier.class); }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowedInIdentifier(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            return Identifier.parse(text);
        } catch (IdentifierException e) {
            reader.setCursor(start);
            throw ERROR_INVALID.create();
        }
    }

    private static boolean isAllowedInIdentifier(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
