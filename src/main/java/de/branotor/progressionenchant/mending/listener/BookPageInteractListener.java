/*
 * Turns an interaction with a book-page item into a readable written book. The interaction is
 * cancelled, and the page item is refreshed and written back to the hand that used it if refresh
 * reports a change. Its id then selects a config section whose title, author and page lines are
 * colour-translated into a book opened for the player.
 */
package de.branotor.progressionenchant.mending.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.mending.book.BookPageUtil;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class BookPageInteractListener implements Listener {

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        if (BookPageUtil.isBookPage(item)) {
            // Cancelled before anything else, so the held page item's own interaction does not
            // proceed.
            e.setCancelled(true);
            
            // Refresh the page item and write it back if it changed
            boolean changed = BookPageUtil.refresh(item);
            if(changed) {
                e.getPlayer().getInventory().setItem(e.getHand(), item);
            }

            String id = BookPageUtil.getId(item);
            // Pages without an id are still cancelled and refreshed but open nothing.
            if (id == null) return;
            
            // Build the book from the config
            YamlConfiguration cfg = Main.INSTANCE.mendingCfg();
            String base = "book-page." + id + ".book";
            
            ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
            BookMeta meta = (BookMeta) book.getItemMeta();
            
            meta.setTitle(ColorUtil.c(cfg.getString(base + ".title", "Fragment")));
            meta.setAuthor(ColorUtil.c(cfg.getString(base + ".author", "?")));
            
            // Pages come from book-page.<id>.book.pages; a missing list reads as empty, so the
            // book then opens with no pages.
            for(String page : cfg.getStringList(base + ".pages")) {
                meta.addPage(ColorUtil.c(page));
            }
            book.setItemMeta(meta);
            e.getPlayer().openBook(book);
        }
    }
}
