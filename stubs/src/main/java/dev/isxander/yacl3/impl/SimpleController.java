// Part of the YACL stand-in (dev.isxander.yacl3): the controller the built-in controller builders make.
package dev.isxander.yacl3.impl;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.ControllerWidget;

/**
 * Shows an option's pending value.
 * @param min  lowest allowed value, or null when unbounded
 * @param max  highest allowed value, or null when unbounded
 * @param step slider step, or null for a field or a tick box
 */
public record SimpleController<T>(Option<T> option, T min, T max, T step) implements Controller<T> {
    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new ControllerWidget<>(this, screen, widgetDimension);
    }
}
