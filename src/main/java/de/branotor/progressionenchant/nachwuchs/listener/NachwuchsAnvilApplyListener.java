package de.branotor.progressionenchant.nachwuchs.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Amboss: Buch + Buch (gleiches Level) ergibt das nächste Level; PT-Hacke + Buch ergibt
 * Nachwuchs auf der Hacke, Stufe für Stufe.
 */
public class NachwuchsAnvilApplyListener implements Listener {

    // ProgressionTools keys
    private static final NamespacedKey PT_TOOL_LEVEL_KEY =
            new NamespacedKey("progressiontools", "tool_level");

    // Ergebnis erst einen Tick später setzen, damit es andere Handler überschreibt
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPrepare(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        if (!isOurAnvilCase(inv.getItem(0), inv.getItem(1))) return;

        new BukkitRunnable() {
            @Override
            public void run() {
                inv.setResult(computeResult(inv.getItem(0), inv.getItem(1)));
            }
        }.runTask(Main.INSTANCE);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        // Raw-Slot 2 ist der Ergebnis-Slot
        if (e.getRawSlot() != 2) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (!isOurAnvilCase(left, right)) return;

        // Ergebnis neu berechnen statt dem Ergebnis-Slot zu vertrauen
        ItemStack result = computeResult(left, right);
        if (result == null) return;

        e.setCancelled(true);
        // Mit vollem Cursor wird nichts übergeben.
        if (e.getCursor() != null && !e.getCursor().getType().isAir()) return;

        e.setCursor(result.clone());
        consumeOne(inv, 0);
        consumeOne(inv, 1);
        inv.setResult(null);
        p.updateInventory();
    }

    private boolean isOurAnvilCase(ItemStack left, ItemStack right) {
        return NachwuchsBookUtil.isNachwuchsBook(left) || NachwuchsBookUtil.isNachwuchsBook(right);
    }

    /**
     * null für jede nicht erlaubte Kombination (leerer Ergebnis-Slot).
     */
    private ItemStack computeResult(ItemStack left, ItemStack right) {
        YamlConfiguration cfg = Main.INSTANCE.nachwuchsCfg();
        int max = cfg.getInt("nachwuchs.max-level", 5);

        // Buch + Buch
        if (NachwuchsBookUtil.isNachwuchsBook(left) && NachwuchsBookUtil.isNachwuchsBook(right)) {
            int a = NachwuchsBookUtil.getBookLevel(left);
            int b = NachwuchsBookUtil.getBookLevel(right);
            if (a < 1 || a != b) return null;   // nur gleiche Level
            if (a >= max) return null;
            return NachwuchsBookUtil.createBook(a + 1);
        }

        // Hacke + Buch
        if (!ProgressionToolBridge.isProgressionTool(left)) return null;
        if (!NachwuchsBookUtil.isNachwuchsBook(right)) return null;
        if (!left.getType().name().endsWith("_HOE")) return null;

        String tier = tierOf(left);
        if (tier == null) return null;

        int bookLevel = NachwuchsBookUtil.getBookLevel(right);
        if (bookLevel < 1 || bookLevel > max) return null;
        // Tier-Maximum, Fallback ist max-level
        if (bookLevel > cfg.getInt("nachwuchs.restrictions." + tier + ".max", max)) return null;

        // Stufen nur der Reihe nach: das Werkzeug muss genau bookLevel - 1 haben.
        if (NachwuchsKeys.getLevel(left) != bookLevel - 1) return null;

        // Wie bei den anderen Enchants muss das Tool-Level das konfigurierte erreichen.
        int required = cfg.getInt("nachwuchs.required-tool-level." + bookLevel, 0);
        if (getProgressionToolLevel(left) < required) return null;

        ItemStack out = left.clone();
        NachwuchsKeys.applyNachwuchsToToolStatic(out, bookLevel);
        return out;
    }

    private String tierOf(ItemStack item) {
        String n = item.getType().name();
        if (n.startsWith("WOODEN_")) return "wooden";
        if (n.startsWith("STONE_")) return "stone";
        if (n.startsWith("DIAMOND_")) return "diamond";
        return null;
    }

    private int getProgressionToolLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        return tool.getItemMeta().getPersistentDataContainer()
                .getOrDefault(PT_TOOL_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    private void consumeOne(AnvilInventory inv, int slot) {
        ItemStack it = inv.getItem(slot);
        if (it == null) return;
        if (it.getAmount() <= 1) inv.setItem(slot, null);
        else {
            it.setAmount(it.getAmount() - 1);
            inv.setItem(slot, it);
        }
    }
}
