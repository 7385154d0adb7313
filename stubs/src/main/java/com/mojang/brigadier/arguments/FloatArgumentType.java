// Stand-in for brigadier's FloatArgumentType (com.mojang.brigadier.arguments.FloatArgumentType): a float argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min) {
        return new FloatArgumentType(min, Float.MAX_VALUE);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage(
                    "Float must not be less than " + minimum + ", found " + value), reader.getString(), start);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage(
                    "Float must not be more than " + maximum + ", found " + value), reader.getString(), start);
        }
        return value;
    }

    /**
     * Always prints both bounds, so floatArg(0) shows as float(0.0, 3.4028235E38). Brigadier's own
     * drops a bound left at its extreme and shows float(0.0).
     */
    @Override
    public String toString() {
        return "float(" + minimum + ", " + maximum + ")";
    }
}
