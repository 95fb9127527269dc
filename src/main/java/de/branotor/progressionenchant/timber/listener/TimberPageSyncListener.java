/*
 * Keeps timber page items current by running TimberPageUtil.refresh on them. When a player joins
 * or switches the held hotbar slot, every inventory slot and both hands are checked, and the
 * contents are written back. On each inventory click, only the cursor and the clicked item are
 * refreshed. refreshOne skips any item that is not a page.
 */
package de.branotor.progressionenchant.timber.listener;

import de.branotor.progressionenchant.timber.book.TimberPageUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class TimberPageSyncListener implements Listener {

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
        // Only clicks by players are handled.
        if (!(e.getWhoClicked() instanceof Player p)) return;

        refreshOne(e.getCursor());
        refreshOne(e.getCurrentItem());
    }

    /**
     * The whole contents array is written back with setContents, even when no item changed.
     * updateInventory then resends the inventory to the client.
     */
    private void refreshAll(Player p) {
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

        // Haupt- und Nebenhand zusätzlich aktualisieren
        ItemStack main = p.getInventory().getItemInMainHand();
        // Each hand is written back only when refresh reports a change.
        if (refreshOne(main)) p.getInventory().setItemInMainHand(main);

        ItemStack off = p.getInventory().getItemInOffHand();
        if (refreshOne(off)) p.getInventory().setItemInOffHand(off);

        p.updateInventory();
    }

    /**
     * Returns false for anything that is not a page, without calling refresh. Otherwise it returns
     * refresh's answer on whether the item changed.
     */
    private boolean refreshOne(ItemStack it) {
        if (!TimberPageUtil.isTimberPage(it)) return false;
        return TimberPageUtil.refresh(it);
    }
}
