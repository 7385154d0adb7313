// Stand-in for Minecraft's SingletonArgumentInfo (net.minecraft.commands.synchronization.SingletonArgumentInfo): how to make an
// argument type that has no parameters (for describing it to clients).
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import net.minecraft.commands.CommandBuildContext;

import java.util.function.Function;
import java.util.function.Supplier;

public class SingletonArgumentInfo<A extends ArgumentType<?>> {
    private final Function<CommandBuildContext, A> constructor;

    private SingletonArgumentInfo(Function<CommandBuildContext, A> constructor) {
        this.constructor = constructor;
    }

    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> contextFree(Supplier<T> constructor) {
        return new SingletonArgumentInfo<>(ctx -> constructor.get());
    }

    /** A new argument type instance. */
    public A instantiate(CommandBuildContext context) { return constructor.apply(context); }
}
