// Stand-in for PlayerAnimator's PlayerAnimationFactory (com.zigythebird.playeranim.api.PlayerAnimationFactory): the registered animation-layer factories, by id with a priority.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(Avatar avatar);

    final class FactoryHolder {
        public record Entry(Identifier id, int priority, PlayerAnimationFactory factory) {
        }

        private final List<Entry> factories = new ArrayList<>();

        public void registerFactory(Identifier id, int priority, PlayerAnimationFactory factory) {
            factories.removeIf(e -> e.id().equals(id));
            factories.add(new Entry(id, priority, factory));
            factories.sort(Comparator.comparingInt(Entry::priority));
        }

        public Entry get(Identifier id) {
            for (Entry e : factories) if (e.id().equals(id)) return e;
            return null;
        }

        public List<Entry> entries() { return factories; }
    }
}
