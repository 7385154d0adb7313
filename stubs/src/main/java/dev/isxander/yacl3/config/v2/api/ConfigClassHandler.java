// Stand-in for YACL's ConfigClassHandler (dev.isxander.yacl3.config.v2.api.ConfigClassHandler): owns one config object and its serializer.
package dev.isxander.yacl3.config.v2.api;

import java.lang.reflect.Constructor;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final Identifier id;
    private final T instance;
    private final ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass, Identifier id, Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
        this.configClass = configClass;
        this.id = id;
        this.instance = newInstance(configClass);
        this.serializer = serializer.apply(this);
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    private static <T> T newInstance(Class<T> configClass) {
        try {
            Constructor<T> constructor = configClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Config class " + configClass.getName() + " needs a no-argument constructor", e);
        }
    }

    /** The config object: it holds the defaults until {@link #load()} reads the stored values into it. */
    public T instance() {
        return instance;
    }

    public Class<T> configClass() {
        return configClass;
    }

    public Identifier id() {
        return id;
    }

    /** Reads the stored config into {@link #instance()}; creates the file with the defaults when it is missing. */
    public boolean load() {
        return serializer.load();
    }

    public void save() {
        serializer.save();
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Identifier id;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        public Builder<T> id(Identifier id) {
            this.id = id;
            return this;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(serializer, "serializer");
            return new ConfigClassHandler<>(configClass, id, serializer);
        }
    }
}
