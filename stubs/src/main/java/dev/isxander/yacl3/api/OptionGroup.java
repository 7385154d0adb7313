// Stand-in for YACL's OptionGroup (dev.isxander.yacl3.api.OptionGroup): a named group of options in a category.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record OptionGroup(Component name, OptionDescription description, List<Option<?>> options) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Component name = Component.empty();
        private OptionDescription description = OptionDescription.of();
        private final List<Option<?>> options = new ArrayList<>();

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

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        /**
         * Here a group builds with no options at all, while YACL's builder throws when a group has
         * no options.
         */
        public OptionGroup build() {
            return new OptionGroup(name, description, List.copyOf(options));
        }
    }
}
