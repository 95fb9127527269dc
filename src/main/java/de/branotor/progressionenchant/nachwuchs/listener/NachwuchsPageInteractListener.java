package de.branotor.progressionenchant.nachwuchs.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class NachwuchsPageInteractListener implements Listener {

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        if (!NachwuchsPageUtil.isNachwuchsPage(item)) return;

        // Die normale Benutzung der Seite findet nie statt.
        e.setCancelled(true);

        // Nur bei Änderung zurück in die Hand schreiben
        if (NachwuchsPageUtil.refresh(item)) {
            e.getPlayer().getInventory().setItem(e.getHand(), item);
        }

        String id = NachwuchsPageUtil.getId(item);
        if (id == null) return;

        YamlConfiguration cfg = Main.INSTANCE.nachwuchsCfg();
        String base = "nachwuchs-page." + id + ".book";

        // Das Buch wird bei jeder Benutzung aus der Config gebaut.
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();

        meta.setTitle(ColorUtil.c(cfg.getString(base + ".title", "Nachwuchs-Fragment")));
        meta.setAuthor(ColorUtil.c(cfg.getString(base + ".author", "?")));

        for (String page : cfg.getStringList(base + ".pages")) {
            meta.addPage(ColorUtil.c(page));
        }

        book.setItemMeta(meta);
        e.getPlayer().openBook(book);
    }
}
