// Stand-in for Minecraft's CreativeModeInventoryScreen (net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen): the creative inventory's selected tab, destroy slot, item-picker menu and slot wrappers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;
    private Slot destroyItemSlot;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.imageHeight = 136;
        this.imageWidth = 195;
    }

    /**
     * Only records the tab; Minecraft's version also refills the item grid and swaps the slots for
     * the chosen tab.
     */
    protected void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
    }

    public static CreativeModeTab selectedTab() { return selectedTab; }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu(Player player) {
            super(null, 0);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }

        @Override
        public boolean stillValid(Player player) { return true; }
    }

    /** A slot shown at another position that reads, writes and checks through its target slot. */
    public static class SlotWrapper extends Slot {
        public final Slot target;

        public SlotWrapper(Slot target, int index, int x, int y) {
            // The index argument is ignored and the target's own container slot is used; Minecraft
            // passes the given index instead.
            super(target.container, target.getContainerSlot(), x, y);
            this.target = target;
        }

        @Override
        public ItemStack getItem() { return target.getItem(); }

        @Override
        public void set(ItemStack stack) { target.set(stack); }

        @Override
        public boolean mayPlace(ItemStack stack) { return target.mayPlace(stack); }

        @Override
        public boolean mayPickup(Player player) { return target.mayPickup(player); }

        @Override
        public Identifier getNoItemIcon() { return target.getNoItemIcon(); }
    }
}
