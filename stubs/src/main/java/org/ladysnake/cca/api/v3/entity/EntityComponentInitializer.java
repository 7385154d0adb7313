// Stand-in for Cardinal Components' EntityComponentInitializer (org.ladysnake.cca.api.v3.entity.EntityComponentInitializer): a
// "cardinal-components" entry point that registers entity component factories.
package org.ladysnake.cca.api.v3.entity;

public interface EntityComponentInitializer {
    void registerEntityComponentFactories(EntityComponentFactoryRegistry registry);
}
