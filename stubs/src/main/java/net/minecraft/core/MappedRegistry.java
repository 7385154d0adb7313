// Stand-in for Minecraft's MappedRegistry (net.minecraft.core.MappedRegistry): a Registry kept in maps (id, key, value, numeric id, tags).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        // A null value passes these checks here and is stored, and only fails later when the
        // holder's value() throws; Minecraft's register rejects a null value at once with a
        // NullPointerException.
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = Holder.Reference.createStandAlone(this, entryKey);
        ref.bindValue(value);
        byId.add(ref);
        byLocation.put(entryKey.identifier(), ref);
        byKey.put(entryKey, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Gives an existing entry a new value (a data pack overriding a built-in entry); keeps its holder and numeric id. */
    public void replace(ResourceKey<T> entryKey, T value) {
        Holder.Reference<T> ref = byKey.get(entryKey);
        if (ref == null) throw new IllegalStateException("No entry " + entryKey + " to replace");
        byValue.remove(ref.value());
        ref.bindValue(value);
        byValue.put(value, ref);
    }

    /** Stops further registration. */
    public Registry<T> freeze() {
        frozen = true;
        return this;
    }

    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tagContents) {
        tagContents.forEach((t, c) -> tags.computeIfAbsent(t, k -> new HolderSet.Named<>(this, k)).bind(c));
        refreshHolderTags();
    }

    private void refreshHolderTags() {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (HolderSet.Named<T> set : tags.values()) {
            for (Holder<T> h : set) {
                if (h instanceof Holder.Reference<T> r) perHolder.computeIfAbsent(r, x -> new ArrayList<>()).add(set.key());
            }
        }
        for (Holder.Reference<T> r : byId) r.bindTags(perHolder.getOrDefault(r, List.of()));
    }

    @Override public Identifier getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().identifier();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public int getId(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? -1 : byId.indexOf(r);
    }

    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override public Optional<Holder.Reference<T>> get(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override public int size() { return byKey.size(); }

    @Override public boolean isEmpty() { return byKey.isEmpty(); }

    @Override public T getValue(ResourceKey<T> k) {
        Holder.Reference<T> r = byKey.get(k);
        return r == null ? null : r.value();
    }

    @Override public T getValue(Identifier id) {
        Holder.Reference<T> r = byLocation.get(id);
        return r == null ? null : r.value();
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byLocation.get(id)); }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }

    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override public boolean containsKey(Identifier id) { return byLocation.containsKey(id); }

    @Override public boolean containsKey(ResourceKey<T> k) { return byKey.containsKey(k); }

    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byKey.forEach((k, r) -> m.put(k, r.value()));
        return Collections.unmodifiableSet(m.entrySet());
    }

    @Override public Stream<Holder.Reference<T>> listElements() { return byId.stream(); }

    @Override public Stream<HolderSet.Named<T>> getTags() { return tags.values().stream(); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.direct(value);
    }

    @Override public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).collect(Collectors.toList()).iterator();
    }

    @Override public String toString() { return "Registry[" + key + " (" + byKey.size() + " entries)]"; }
}
