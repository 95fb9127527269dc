/*
 * Passes armor-enchant books and pages to their helpers' refresh methods whenever a player joins,
 * switches held slot, or clicks in an inventory. Join and slot changes walk the whole inventory
 * and both hands and write them back. A click only hands the cursor and the clicked item to the
 * helpers.
 */
package de.branotor.progressionenchant.armorenchant.listener;

import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantPageUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps ArmorEnchant books/pages always in the latest format.
 */
public final class ArmorEnchantItemSyncListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        refreshAll(e.getPlayer());
    }

    @EventHandler
    public void onHeld(PlayerItemHeldEvent e) {
        refreshAll(e.getPlayer());
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        refreshOne(e.getCursor());
        refreshOne(e.getCurrentItem());
    }

    /**
     * The content array is written back with setContents. After that, both hand items are read
     * again from the inventory and written back if their refresh returns true. A final
     * updateInventory sends the state to the client.
     */
    private void refreshAll(Player p) {
        // Inventory
        ItemStack[] contents = p.getInventory().getContents();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                ItemStack it = contents[i];
                if (refreshOne(it)) {
                    contents[i] = it;
                }
            }
            p.getInventory().setContents(contents);
        }

        ItemStack main = p.getInventory().getItemInMainHand();
        if (refreshOne(main)) p.getInventory().setItemInMainHand(main);
        ItemStack off = p.getInventory().getItemInOffHand();
        if (refreshOne(off)) p.getInventory().setItemInOffHand(off);

        p.updateInventory();
    }

    /**
     * Pages are tested before books. The helper's boolean is returned, and any other item returns
     * false.
     */
    private boolean refreshOne(ItemStack it) {
        if (ArmorEnchantPageUtil.isArmorEnchantPage(it)) return ArmorEnchantPageUtil.refresh(it);
        if (ArmorEnchantBookUtil.isArmorEnchantBook(it)) return ArmorEnchantBookUtil.refresh(it);
        return false;
    }
}
