// Stand-in for Fabric API's EventFactory (net.fabricmc.fabric.api.event.EventFactory): builds events whose invoker is made from the listener array.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

import net.fabricmc.fabric.impl.base.event.ArrayBackedEvent;

public final class EventFactory {
    private EventFactory() {}

    /** {@code invokerFactory} turns the current listeners (in registration order) into the invoker. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }
}
