// Stand-in for Cardinal Components' ComponentKey (org.ladysnake.cca.api.v3.component.ComponentKey): finds a provider's (entity's,
// scoreboard's) component of this kind, made by the registered factory on first use; sync sends it to the client copy.
package org.ladysnake.cca.api.v3.component;

import java.util.NoSuchElementException;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v8.component.CardinalComponent;
import org.ladysnake.cca.internal.CardinalComponents;

public final class ComponentKey<C extends CardinalComponent> {
    private final Identifier id;
    private final Class<C> componentClass;

    ComponentKey(Identifier id, Class<C> componentClass) {
        this.id = id;
        this.componentClass = componentClass;
    }

    public Identifier getId() {
        return id;
    }

    public Class<C> getComponentClass() {
        return componentClass;
    }

    /** The provider's component; throws when no factory gives {@code provider} this component. */
    public C get(Object provider) {
        C component = getNullable(provider);
        if (component == null) throw new NoSuchElementException(provider + " has no component " + id);
        return component;
    }

    public @Nullable C getNullable(Object provider) {
        return componentClass.cast(CardinalComponents.of(provider).get(this));
    }

    /** Sends the provider's component (an AutoSyncedComponent) to the clients that see the provider. */
    public void sync(Object provider) {
        CardinalComponents.sync(this, provider, get(provider));
    }

    @Override
    public String toString() {
        return "ComponentKey[" + id + "]";
    }
}
