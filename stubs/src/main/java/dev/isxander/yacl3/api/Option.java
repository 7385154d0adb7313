// Stand-in for YACL's Option (dev.isxander.yacl3.api.Option): one config option with its binding, controller and pending value.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public interface Option<T> {
    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    Component name();

    OptionDescription description();

    Binding<T> binding();

    Controller<T> controller();

    boolean available();

    void setAvailable(boolean available);

    /** The value shown in the screen, not yet written through the binding. */
    T pendingValue();

    /** Sets the pending value and tells the listeners. */
    void requestSet(T value);

    void addListener(BiConsumer<Option<T>, T> listener);

    final class Builder<T> {
        private Component name = Component.empty();
        private OptionDescription description = OptionDescription.of();
        private Binding<T> binding;
        private Function<Option<T>, ? extends Controller<T>> controller;
        private boolean available = true;

        private Builder() {
        }

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.binding = new Binding<>(defaultValue, getter, setter);
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controllerBuilder) {
            this.controller = option -> controllerBuilder.apply(option).build();
            return this;
        }

        public Builder<T> customController(Function<Option<T>, Controller<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Builder<T> available(boolean available) {
            this.available = available;
            return this;
        }

        public Option<T> build() {
            Objects.requireNonNull(binding, "binding");
            Objects.requireNonNull(controller, "controller");
            return new Impl<>(name, description, binding, controller, available);
        }
    }

    final class Impl<T> implements Option<T> {
        private final Component name;
        private final OptionDescription description;
        private final Binding<T> binding;
        private final Controller<T> controller;
        private final List<BiConsumer<Option<T>, T>> listeners = new ArrayList<>();
        private boolean available;
        private T pendingValue;

        private Impl(Component name, OptionDescription description, Binding<T> binding,
                     Function<Option<T>, ? extends Controller<T>> controller, boolean available) {
            this.name = name;
            this.description = description;
            this.binding = binding;
            this.available = available;
            this.pendingValue = binding.getValue();
            this.controller = controller.apply(this);
        }

        @Override public Component name() { return name; }
        @Override public OptionDescription description() { return description; }
        @Override public Binding<T> binding() { return binding; }
        @Override public Controller<T> controller() { return controller; }
        @Override public boolean available() { return available; }
        @Override public void setAvailable(boolean available) { this.available = available; }
        @Override public T pendingValue() { return pendingValue; }

        /**
         * Here a null value is stored like any other, while YACL's option rejects null with an
         * exception before it sets the pending value.
         */
        @Override
        public void requestSet(T value) {
            pendingValue = value;
            for (BiConsumer<Option<T>, T> listener : List.copyOf(listeners)) listener.accept(this, value);
        }

        @Override
        public void addListener(BiConsumer<Option<T>, T> listener) {
            listeners.add(listener);
        }
    }
}
