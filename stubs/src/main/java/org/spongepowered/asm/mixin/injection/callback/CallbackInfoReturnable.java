// Stand-in for Mixin's CallbackInfoReturnable (org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable): a CallbackInfo that also keeps the target's return value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String id, boolean cancellable) {
        super(id, cancellable);
    }

    /** For injections at RETURN: {@code value} is what the target was about to return. */
    public CallbackInfoReturnable(String id, boolean cancellable, R value) {
        super(id, cancellable);
        this.returnValue = value;
    }

    public R getReturnValue() {
        return returnValue;
    }

    /** Sets the value the target returns, and cancels it (the target returns this value right away). */
    public void setReturnValue(R value) {
        cancel();
        this.returnValue = value;
    }
}
