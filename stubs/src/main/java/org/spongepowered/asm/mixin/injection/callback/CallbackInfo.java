// Stand-in for Mixin's CallbackInfo (org.spongepowered.asm.mixin.injection.callback.CallbackInfo): handed to an @Inject handler; keeps whether it cancelled the target.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String id;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String id, boolean cancellable) {
        this.id = id;
        this.cancellable = cancellable;
    }

    public String getId() {
        return id;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Asks the target method to return right away; only an injector declared cancellable may. */
    public void cancel() {
        if (!cancellable) {
            // Mixin throws its CancellationException here, not IllegalStateException.
            throw new IllegalStateException("The callback " + id + " is not cancellable");
        }
        cancelled = true;
    }
}
