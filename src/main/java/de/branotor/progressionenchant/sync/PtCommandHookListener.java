/*
 * Watches commands typed by players and, for a /pt command containing the toollevel argument,
 * resyncs every item the player carries through ToolSyncUtil.syncOne. The resync runs once on the
 * next tick and again five ticks later.
 */
package de.branotor.progressionenchant.sync;

import de.branotor.progressionenchant.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Sobald /pt toollevel ausgefuehrt wird, syncen wir alle Werkzeuge im Inventar.
 */
public class PtCommandHookListener implements Listener {

    @EventHandler
    public void onCmd(PlayerCommandPreprocessEvent e) {
        String msg = e.getMessage().toLowerCase();
        // Matching ignores case. The spaces around toollevel mean another argument must follow it,
        // so "/pt toollevel 5" is caught but "/pt toollevel" alone is not.
        if (msg.startsWith("/pt ") && msg.contains(" toollevel ")) {
            // nach dem Befehl syncen
            Main.INSTANCE.getServer().getScheduler().runTask(Main.INSTANCE, () -> {
                syncAll(e.getPlayer());
            });
            // zur Sicherheit nochmal nach 5 Ticks
            Main.INSTANCE.getServer().getScheduler().runTaskLater(Main.INSTANCE, () -> syncAll(e.getPlayer()), 5L);
        }
    }

    private void syncAll(Player p) {
        for (ItemStack it : p.getInventory().getContents()) {
            ToolSyncUtil.syncOne(it);
        }
        ToolSyncUtil.syncOne(p.getInventory().getItemInOffHand());
        ToolSyncUtil.syncOne(p.getInventory().getItemInMainHand());
        p.updateInventory();
    }
}
