package de.branotor.progressionenchant.sync;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Stellt PE-Enchants aus den ProgressionTools-Backups am Tool wieder her,
 * ohne dass der Spieler das Tool mehrfach wechseln muss.
 */
public class ToolSyncListener implements Listener {

    /**
     * Slots 0 to 8 are the hotbar, so the newly selected slot is always covered. Main hand and off
     * hand are checked again.
     */
    @EventHandler
    public void onHeld(PlayerItemHeldEvent e) {
        // Beim Wechsel synchronisieren wir die ganze Hotbar, Haupthand und Offhand.
        for (int i = 0; i < 9; i++) {
            ToolSyncUtil.syncOne(e.getPlayer().getInventory().getItem(i));
        }
        ToolSyncUtil.syncOne(e.getPlayer().getInventory().getItemInMainHand());
        ToolSyncUtil.syncOne(e.getPlayer().getInventory().getItemInOffHand());
        e.getPlayer().updateInventory();
    }

    /**
     * The event fires before the click takes effect, so both items are synced in their current
     * places. Either one may be null, which syncOne ignores.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Cursor-Item und angeklicktes Item einmal pruefen.
        ToolSyncUtil.syncOne(e.getCursor());
        ToolSyncUtil.syncOne(e.getCurrentItem());
    }

    /**
     * Items may have lost their PE data while the player was offline, so the full inventory is
     * checked once on arrival.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Beim Join das gesamte Inventar synchronisieren.
        for (ItemStack it : e.getPlayer().getInventory().getContents()) {
            ToolSyncUtil.syncOne(it);
        }
        ToolSyncUtil.syncOne(e.getPlayer().getInventory().getItemInOffHand());
        ToolSyncUtil.syncOne(e.getPlayer().getInventory().getItemInMainHand());
        e.getPlayer().updateInventory();
    }
}
