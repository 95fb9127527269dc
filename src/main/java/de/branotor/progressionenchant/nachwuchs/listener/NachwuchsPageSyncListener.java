package de.branotor.progressionenchant.nachwuchs.listener;

import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class NachwuchsPageSyncListener implements Listener {

    // Seiten bei Join und Slot-Wechsel aktualisieren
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
        if (!(e.getWhoClicked() instanceof Player)) return;

        // Cursor und angeklicktes Item werden in place aktualisiert.
        refreshOne(e.getCursor());
        refreshOne(e.getCurrentItem());
    }

    private void refreshAll(Player p) {
        ItemStack[] contents = p.getInventory().getContents();
        if (contents != null) {
            for (ItemStack it : contents) refreshOne(it);
            p.getInventory().setContents(contents);
        }

        // Haupt- und Nebenhand zusätzlich aktualisieren
        ItemStack main = p.getInventory().getItemInMainHand();
        if (refreshOne(main)) p.getInventory().setItemInMainHand(main);

        ItemStack off = p.getInventory().getItemInOffHand();
        if (refreshOne(off)) p.getInventory().setItemInOffHand(off);

        p.updateInventory();
    }

    private boolean refreshOne(ItemStack it) {
        if (!NachwuchsPageUtil.isNachwuchsPage(it)) return false;
        return NachwuchsPageUtil.refresh(it);
    }
}
