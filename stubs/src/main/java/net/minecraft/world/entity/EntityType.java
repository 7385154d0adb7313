// Stand-in for Minecraft's EntityType (net.minecraft.world.entity.EntityType): a kind of entity with its factory, category, size and name; the vanilla types the mod names are registered.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Entity kinds with factory, category, size and translation key. Every vanilla mob here is
 * registered at the same 0.6 by 1.95 size and is built as an anonymous Mob, not its own class. In
 * the game, sizes and classes differ per type.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Mannequin> MANNEQUIN = register("mannequin", Mannequin::create, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Mob> ALLAY = register("allay", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> ARMADILLO = register("armadillo", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    /**
     * The game files axolotls under AXOLOTLS, not CREATURE.
     */
    public static final EntityType<Mob> AXOLOTL = register("axolotl", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    /**
     * The game files bats under AMBIENT, not CREATURE.
     */
    public static final EntityType<Mob> BAT = register("bat", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> BEE = register("bee", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> BLAZE = register("blaze", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> BOGGED = register("bogged", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> BREEZE = register("breeze", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> CAVE_SPIDER = register("cave_spider", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * The game files cod, salmon, pufferfish and tropical fish under WATER_AMBIENT, not
     * WATER_CREATURE.
     */
    public static final EntityType<Mob> COD = register("cod", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> CREEPER = register("creeper", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> DOLPHIN = register("dolphin", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> DROWNED = register("drowned", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ELDER_GUARDIAN = register("elder_guardian", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ENDERMAN = register("enderman", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ENDERMITE = register("endermite", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> EVOKER = register("evoker", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> GHAST = register("ghast", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * The game files glow squid under UNDERGROUND_WATER_CREATURE.
     */
    public static final EntityType<Mob> GLOW_SQUID = register("glow_squid", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> GUARDIAN = register("guardian", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> HOGLIN = register("hoglin", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> HUSK = register("husk", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ILLUSIONER = register("illusioner", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * The game files iron golems and snow golems under MISC, not CREATURE.
     */
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> PARROT = register("parrot", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> PHANTOM = register("phantom", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> PIGLIN = register("piglin", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> PIGLIN_BRUTE = register("piglin_brute", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> PILLAGER = register("pillager", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> PUFFERFISH = register("pufferfish", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> RAVAGER = register("ravager", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SALMON = register("salmon", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> SHULKER = register("shulker", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SILVERFISH = register("silverfish", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON = register("skeleton", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON_HORSE = register("skeleton_horse", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> SLIME = register("slime", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SNOW_GOLEM = register("snow_golem", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> SPIDER = register("spider", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SQUID = register("squid", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> STRAY = register("stray", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> STRIDER = register("strider", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> TROPICAL_FISH = register("tropical_fish", EntityType::createMob, MobCategory.WATER_CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> TURTLE = register("turtle", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> VEX = register("vex", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> VINDICATOR = register("vindicator", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> WARDEN = register("warden", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> WITCH = register("witch", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> WITHER = register("wither", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ZOGLIN = register("zoglin", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ZOMBIE = register("zombie", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ZOMBIE_HORSE = register("zombie_horse", EntityType::createMob, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Mob> ZOMBIE_VILLAGER = register("zombie_villager", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin", EntityType::createMob, MobCategory.MONSTER, 0.6F, 1.95F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String descriptionId;
    private Component description;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.scalable(width, height), "entity.minecraft." + name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), type);
    }

    private static Mob createMob(EntityType<Mob> type, Level level) {
        return new Mob(type, level) { };
    }

    /** Makes a new entity of this type in the level (not yet added to it); null when this type has no factory. */
    public T create(Level level, EntitySpawnReason reason) {
        // This stub makes no feature-flag check, unlike the game, which gives null for a type not
        // enabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    public Holder<EntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this); }

    public boolean is(TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public String getDescriptionId() { return descriptionId; }

    public Component getDescription() {
        if (description == null) description = Component.translatable(descriptionId);
        return description;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Builds an entity type for a mod. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            Identifier id = key.identifier();
            return new EntityType<>(factory, category, dimensions, "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
        }
    }
}
