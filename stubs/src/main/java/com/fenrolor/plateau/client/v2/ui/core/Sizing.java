// Stand-in for Plateau's Sizing (com.fenrolor.plateau.client.v2.ui.core.Sizing): how a component is sized along one axis.
package com.fenrolor.plateau.client.v2.ui.core;

public sealed interface Sizing permits Sizing.Fixed, Sizing.Content, Sizing.Fill {
    /** Exactly {@code value} pixels. */
    static Sizing fixed(int value) {
        return new Fixed(value);
    }

    /** As large as the component's content. */
    static Sizing content() {
        return new Content();
    }

    /** The space left over, shared with the other filling siblings by weight (weight 1). */
    static Sizing fill() {
        return new Fill(1);
    }

    static Sizing fill(int weight) {
        return new Fill(weight);
    }

    record Fixed(int value) implements Sizing {
    }

    record Content() implements Sizing {
    }

    record Fill(int weight) implements Sizing {
    }
}
