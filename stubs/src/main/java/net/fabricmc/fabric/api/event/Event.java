// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event): keeps the registered listeners; invoker() calls them all in order.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** The object that calls every registered listener, in registration order. */
    public final T invoker() {
        return invoker;
    }

    /**
     * There are no listener phases in this stub; the real Event also takes a phase when
     * registering and can order phases.
     */
    public abstract void register(T listener);
}
