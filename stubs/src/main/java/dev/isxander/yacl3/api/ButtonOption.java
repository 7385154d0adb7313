// Stand-in for YACL's ButtonOption (dev.isxander.yacl3.api.ButtonOption): an option shown as a button that runs an action.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.ControllerWidget;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

public interface ButtonOption extends Option<BiConsumer<YACLScreen, ButtonOption>> {
    static Builder createBuilder() {
        return new Builder();
    }

    /** The button's label. */
    Component text();

    /** Runs the button's action for {@code screen}. */
    default void press(YACLScreen screen) {
        pendingValue().accept(screen, this);
    }

    final class Builder {
        private Component name = Component.empty();
        private OptionDescription description = OptionDescription.of();
        private Component text = Component.empty();
        private BiConsumer<YACLScreen, ButtonOption> action;

        private Builder() {
        }

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder text(Component text) {
            this.text = text;
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            Objects.requireNonNull(action, "action");
            return new Impl(name, description, text, action);
        }
    }

    final class Impl implements ButtonOption {
        private final Component name;
        private final OptionDescription description;
        private final Component text;
        private final Binding<BiConsumer<YACLScreen, ButtonOption>> binding;
        private final Controller<BiConsumer<YACLScreen, ButtonOption>> controller;
        private boolean available = true;

        private Impl(Component name, OptionDescription description, Component text, BiConsumer<YACLScreen, ButtonOption> action) {
            this.name = name;
            this.description = description;
            this.text = text;
            this.binding = new Binding<>(action, () -> action, value -> { });
            this.controller = new ButtonController(this);
        }

        @Override public Component name() { return name; }
        @Override public OptionDescription description() { return description; }
        @Override public Component text() { return text; }
        @Override public Binding<BiConsumer<YACLScreen, ButtonOption>> binding() { return binding; }
        @Override public Controller<BiConsumer<YACLScreen, ButtonOption>> controller() { return controller; }
        @Override public boolean available() { return available; }
        @Override public void setAvailable(boolean available) { this.available = available; }
        @Override public BiConsumer<YACLScreen, ButtonOption> pendingValue() { return binding.getValue(); }
        @Override public void requestSet(BiConsumer<YACLScreen, ButtonOption> value) { }
        @Override public void addListener(BiConsumer<Option<BiConsumer<YACLScreen, ButtonOption>>, BiConsumer<YACLScreen, ButtonOption>> listener) { }
    }

    record ButtonController(ButtonOption option) implements Controller<BiConsumer<YACLScreen, ButtonOption>> {
        @Override
        public Component formatValue() {
            return option.text();
        }

        @Override
        public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
            return new ControllerWidget<>(this, screen, widgetDimension) {
                @Override
                public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
                    if (!isAvailable() || !getDimension().isPointInside((int) event.x(), (int) event.y())) return false;
                    playDownSound();
                    option.press(screen);
                    return true;
                }
            };
        }
    }
}
