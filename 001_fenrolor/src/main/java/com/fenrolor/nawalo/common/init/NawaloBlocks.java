/*
 * Registers the spawner block, its block entity type, its block item, the dungeon stick item and a
 * creative tab with the built-in registries, all as static initializers that run when the class is
 * loaded. Calling the empty init() is what loads the class and triggers them. Static fields
 * initialize in the order written, so each registration can use the ones above it. The block
 * entity type and the block item need SPAWNER, and the tab needs both SPAWNER and DUNGEON_STICK.
 */
package com.fenrolor.nawalo.common.init;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.block.NawaloSpawnerBlock;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.nawalo.common.item.DungeonStickItem;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class NawaloBlocks {

    /**
     * Light level is read from the state's SPAWNER_STATE property, so the block's glow follows its
     * state. Strength 50 makes it slow to break. isViewBlocking never and noOcclusion stop it from
     * hiding neighbouring faces or blocking the view.
     */
    public static final NawaloSpawnerBlock SPAWNER = Registry.register(
            BuiltInRegistries.BLOCK,
            ResourceKey.create(Registries.BLOCK, Nawalo.id("spawner")),
            new NawaloSpawnerBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, Nawalo.id("spawner")))
                    .mapColor(MapColor.STONE)
                    .strength(50.0f)
                    .sound(SoundType.TRIAL_SPAWNER)
                    .lightLevel(state -> state.getValue(NawaloSpawnerBlock.SPAWNER_STATE).lightLevel())
                    .isViewBlocking(Blocks::never)
                    .noOcclusion())
    );

    /**
     * Must stay below SPAWNER: the builder binds this type to that block only, and if this line
     * came earlier SPAWNER would still be null here.
     */
    public static final BlockEntityType<NawaloSpawnerBlockEntity> SPAWNER_ENTITY_TYPE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Nawalo.id("spawner"),
            FabricBlockEntityTypeBuilder.create(NawaloSpawnerBlockEntity::new, SPAWNER).build()
    );

    // Item form of the spawner block
    static {
        // The item reuses the "spawner" id and is not kept in a field; the tab builds its stack
        // from SPAWNER, which resolves to this registered item.
        Registry.register(
                BuiltInRegistries.ITEM,
                Nawalo.id("spawner"),
                new BlockItem(SPAWNER, new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, Nawalo.id("spawner")))));
    }

    /**
     * One per stack, EPIC rarity, and an enchantment glint forced on through the glint override
     * component.
     */
    public static final DungeonStickItem DUNGEON_STICK = Registry.register(
            BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, Nawalo.id("dungeon_stick")),
            new DungeonStickItem(new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, Nawalo.id("dungeon_stick")))
                    .stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true))
    );

    /**
     * The icon supplier and displayItems lambdas run later, when the tab is built or shown, so
     * DUNGEON_STICK is set by then. The tab sits in the top row, column 0, and lists the spawner
     * and then the stick.
     */
    public static final CreativeModeTab DUNGEON_TOOLS = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Nawalo.id("dungeon_tools"),
            new CreativeModeTab.Builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.nawalo.dungeon_tools"))
                    .icon(() -> new ItemStack(DUNGEON_STICK))
                    .displayItems((params, output) -> {
                        output.accept(new ItemStack(SPAWNER));
                        output.accept(new ItemStack(DUNGEON_STICK));
                    })
                    .build()
    );

    /**
     * Empty on purpose; calling it only forces the static registrations above to run.
     */
    public static void init() {}
}
