// Stand-in for Fabric API's FabricTagsProvider (net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider): writes the tags
// addTags() builds as data/<namespace>/tags/<registry>/<path>.json ({"values": [...]}).
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.impl.datagen.JsonFiles;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public abstract class FabricTagsProvider<T> implements DataProvider {
    private final FabricPackOutput output;
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> registriesFuture;
    private final Map<TagKey<T>, JsonArray> tags = new LinkedHashMap<>();

    public FabricTagsProvider(FabricPackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        this.output = output;
        this.registryKey = registryKey;
        this.registriesFuture = registriesFuture;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    /** The builder of {@code tag}, adding entries by key. */
    protected TagAppender<ResourceKey<T>> builder(TagKey<T> tag) {
        return new TagAppender<>(tag, ResourceKey::identifier);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput writer) {
        return registriesFuture.thenAccept(registries -> {
            tags.clear();
            addTags(registries);
            Path root = output.getOutputFolder(PackOutput.Target.DATA_PACK);
            String directory = "tags/" + JsonFiles.registryDirectory(registryKey.identifier());
            tags.forEach((tag, values) -> {
                JsonObject json = new JsonObject();
                json.add("values", values);
                JsonFiles.write(writer, JsonFiles.jsonPath(root, directory, tag.location()), json);
            });
        });
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.identifier();
    }

    /** Adds entries to one tag (the tag is written even when left empty). */
    public final class TagAppender<E> {
        private final JsonArray values;
        private final Function<E, Identifier> idOf;

        TagAppender(TagKey<T> tag, Function<E, Identifier> idOf) {
            this.values = tags.computeIfAbsent(tag, t -> new JsonArray());
            this.idOf = idOf;
        }

        public TagAppender<E> add(E element) {
            // The element's id is added with no check that it exists, whereas the game's tag
            // providers fail generation when a required element or tag reference is missing.
            values.add(idOf.apply(element).toString());
            return this;
        }

        /** Adds another tag's entries. */
        public TagAppender<E> addTag(TagKey<T> tag) {
            values.add("#" + tag.location());
            return this;
        }

        /** Adds another tag's entries, and loads even when that tag does not exist. */
        public TagAppender<E> addOptionalTag(TagKey<T> tag) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", "#" + tag.location());
            entry.addProperty("required", false);
            values.add(entry);
            return this;
        }

        /** Adds another tag's entries without checking here that it is defined. */
        public TagAppender<E> forceAddTag(TagKey<T> tag) {
            // Same as addTag in this stub, since nothing is checked here; in Fabric API
            // forceAddTag adds the tag without the existence check that addTag's entries get.
            return addTag(tag);
        }
    }

    /** Item tags. */
    public abstract static class ItemTagsProvider extends FabricTagsProvider<Item> {
        public ItemTagsProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
            super(output, Registries.ITEM, registriesFuture);
        }
    }

    /** Entity type tags, with entries added by entity type. */
    public abstract static class EntityTypeTagsProvider extends FabricTagsProvider<EntityType<?>> {
        public EntityTypeTagsProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
            super(output, Registries.ENTITY_TYPE, registriesFuture);
        }

        protected TagAppender<EntityType<?>> valueLookupBuilder(TagKey<EntityType<?>> tag) {
            return new TagAppender<>(tag, BuiltInRegistries.ENTITY_TYPE::getKey);
        }
    }
}
