// Stand-in for YACL's ColorControllerBuilder (dev.isxander.yacl3.api.controller.ColorControllerBuilder): a color picker for a Color option.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.impl.SimpleController;

import java.awt.Color;

public final class ColorControllerBuilder implements ControllerBuilder<Color> {
    private final Option<Color> option;

    private ColorControllerBuilder(Option<Color> option) {
        this.option = option;
    }

    public static ColorControllerBuilder create(Option<Color> option) {
        return new ColorControllerBuilder(option);
    }

    @Override
    public Controller<Color> build() {
        return new SimpleController<>(option, null, null, null);
    }
}
