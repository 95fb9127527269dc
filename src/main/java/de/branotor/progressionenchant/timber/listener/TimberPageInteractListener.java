/*
 * Opens a readable written book when a player uses a timber page item. The book comes from the
 * config section timber-page.<id>.book, which gives its title, its author and one page per list
 * entry, each passed through ColorUtil.c.
 */
package de.branotor.progressionenchant.timber.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.timber.book.TimberPageUtil;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class TimberPageInteractListener implements Listener {

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        if (!TimberPageUtil.isTimberPage(item)) return;

        // The event is cancelled for every page item before anything else, so the use itself never
        // goes through, even when no book opens.
        e.setCancelled(true);

        // refresh may update the page item. Only when it reports a change is the item written back
        // into the hand that used it.
        boolean changed = TimberPageUtil.refresh(item);
        if (changed) {
            e.getPlayer().getInventory().setItem(e.getHand(), item);
        }

        String id = TimberPageUtil.getId(item);
        // A page without an id opens nothing.
        if (id == null) return;

        YamlConfiguration cfg = Main.INSTANCE.timberCfg();
        String base = "timber-page." + id + ".book";

        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();

        meta.setTitle(ColorUtil.c(cfg.getString(base + ".title", "Timber Fragment")));
        meta.setAuthor(ColorUtil.c(cfg.getString(base + ".author", "?")));

        // A missing pages list reads as an empty list, so the book then opens with no pages.
        for (String page : cfg.getStringList(base + ".pages")) {
            meta.addPage(ColorUtil.c(page));
        }

        book.setItemMeta(meta);
        e.getPlayer().openBook(book);
    }
}
