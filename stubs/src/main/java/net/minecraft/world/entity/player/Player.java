// Stand-in for Minecraft's Player (net.minecraft.world.entity.player.Player): a living entity with a profile, an inventory, a game mode and the messages it was sent.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private GameType gameMode = GameType.SURVIVAL;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    protected Component getTypeName() { return Component.literal(gameProfile.name()); }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    @Override
    public String getScoreboardName() { return gameProfile.name(); }

    public Scoreboard getScoreboard() { return level().getScoreboard(); }

    // ---- inventory and hands ----

    public Inventory getInventory() { return inventory; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    /** Throws the stack into the world as an item entity at the player's eyes; returns it (null for an empty stack). */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, false);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        // throwRandomly is ignored and the item gets no velocity, unlike vanilla, which throws it.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    /** Pick-up animation for an item taken from the ground: nothing to show here. */
    public void take(Entity entity, int amount) { }

    public void onItemPickup(ItemEntity item) { }

    public void awardStat(Stat<?> stat, int amount) { }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    // ---- game mode ----

    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        this.gameMode = mode;
        return true;
    }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    /** Whether the player may change blocks: not in adventure or spectator mode. */
    public boolean mayBuild() { return gameMode != GameType.ADVENTURE && gameMode != GameType.SPECTATOR; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    /**
     * Always true here; vanilla refuses when both share a team without friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return true; }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) overlayMessages.add(message); else systemMessages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** Stand-in only: the chat messages this player received, oldest first. */
    public List<Component> getReceivedMessages() { return systemMessages; }

    /** Stand-in only: the action-bar messages this player received, oldest first. */
    public List<Component> getReceivedOverlayMessages() { return overlayMessages; }

    // ---- food (kept only as exhaustion the game would spend) ----

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }
}
