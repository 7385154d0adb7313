// Stand-in for Plateau's WidgetComponents (com.fenrolor.plateau.client.v2.ui.WidgetComponents): factories for the v2 widgets.
package com.fenrolor.plateau.client.v2.ui;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.widget.ButtonComponent;
import com.fenrolor.plateau.client.v2.ui.widget.CheckboxComponent;
import com.fenrolor.plateau.client.v2.ui.widget.DropdownComponent;
import com.fenrolor.plateau.client.v2.ui.widget.LabelComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SearchableDropdownComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SeparatorComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SliderButtonComponent;
import com.fenrolor.plateau.client.v2.ui.widget.SpacerComponent;
import com.fenrolor.plateau.client.v2.ui.widget.StringComponent;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class WidgetComponents {
    private WidgetComponents() {
    }

    public static ButtonComponent button(String label, Consumer<ButtonComponent> onPress) {
        return new ButtonComponent(Component.literal(label), onPress);
    }

    /** A label in the theme's primary text color. */
    public static LabelComponent label(String text) {
        return new LabelComponent(Component.literal(text), UITheme.current().text().primary());
    }

    public static LabelComponent label(String text, int color) {
        return new LabelComponent(Component.literal(text), color);
    }

    /** A text field showing {@code placeholder} while empty. */
    public static StringComponent string(String placeholder) {
        return new StringComponent(Component.literal(placeholder));
    }

    public static StringComponent string(Component placeholder) {
        return new StringComponent(placeholder);
    }

    public static SpacerComponent spacer(Sizing horizontal, Sizing vertical) {
        return new SpacerComponent(horizontal, vertical);
    }

    public static SeparatorComponent separator() {
        return new SeparatorComponent();
    }

    public static SliderButtonComponent slider(String label, double min, double max, double value) {
        return new SliderButtonComponent(label, min, max, value);
    }

    public static CheckboxComponent checkbox(String label, boolean checked) {
        return new CheckboxComponent(Component.literal(label), checked);
    }

    public static <T> DropdownComponent<T> dropdown(List<T> values, Function<T, Component> namer) {
        return new DropdownComponent<>(values, namer);
    }

    public static <T> SearchableDropdownComponent<T> searchableDropdown(List<T> values, Function<T, String> namer) {
        return new SearchableDropdownComponent<>(values, namer);
    }
}
