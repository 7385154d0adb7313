// Stand-in for YACL's TickBoxControllerBuilder (dev.isxander.yacl3.api.controller.TickBoxControllerBuilder): a tick box for a boolean option.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.impl.SimpleController;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private final Option<Boolean> option;

    private TickBoxControllerBuilder(Option<Boolean> option) {
        this.option = option;
    }

    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder(option);
    }

    @Override
    public Controller<Boolean> build() {
        return new SimpleController<>(option, null, null, null);
    }
}
