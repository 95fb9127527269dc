/*
 * When an anvil turns a ProgressionTools tool into one of a different material, this listener
 * copies the plugin's per-tool enchant data from the left input onto the anvil result. onPrepare
 * skips an enchanted book in the second slot and defers the work by one tick. The deferred task
 * clones the result, runs carryMending and the Lucky Drop, silk, timber, Nachwuchs and armor
 * transfers on the clone, then sets the clone as the result. carryMending writes the mending level
 * under both this plugin's key and the ProgressionTools backup key, together with the repair
 * counter and a rebuilt lore line.
 */
package de.branotor.progressionenchant.sync;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantKeys;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class ProgressionToolsUpgradeCarryListener implements Listener {

    // echte PE-Keys
    private static final NamespacedKey TOOL_MENDING_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "tool_mending_level");
    private static final NamespacedKey TOOL_MENDING_COUNT_KEY =
            new NamespacedKey("progressionenchant", "tool_mending_count");

    // Backup aus ProgressionTools
    private static final NamespacedKey PT_BACKUP_MENDING =
            new NamespacedKey("progressiontools", "pe_mending_level");

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPrepare(PrepareAnvilEvent e) {
        final AnvilInventory inv = e.getInventory();
        ItemStack right = inv.getItem(1);
        // An enchanted book in the second slot ends the handler before any task is scheduled.
        if (right != null && right.getType() == Material.ENCHANTED_BOOK) {
            return; // verzauberte Bücher werden hier nicht behandelt
        }

        // Both slots and the result are read again inside the task, so it sees the state after the
        // event has finished rather than what the event held.
        new BukkitRunnable() {
            @Override
            public void run() {
                ItemStack left = inv.getItem(0);
                ItemStack result = inv.getResult();

                // Both the left input and the result must count as progression tools per the
                // bridge; otherwise the result is left as it is.
                if (!ProgressionToolBridge.isProgressionTool(left) || !ProgressionToolBridge.isProgressionTool(result)) {
                    return;
                }
                // If the material stays the same, for example an iron pickaxe producing an iron
                // pickaxe, this is not an upgrade, so nothing is carried.
                if (left.getType() == result.getType()) {
                    return; // kein Upgrade
                }

                // All changes go onto a clone, and only setResult at the end makes them visible in
                // the anvil.
                ItemStack out = result.clone();

                // Mending
                carryMending(left, out);
                // Lucky Drop übernehmen
                LuckyDropKeys.transferLuckyDropData(left, out);

                // Silk Touch (Careful Harvest) + Timber
                int silk = SilkTouchKeys.getLevel(left);
                // A level of 0 or less is not applied, so the result keeps its own data for that
                // enchant.
                if (silk > 0) {
                    SilkTouchKeys.applySilkToToolStatic(out, silk);
                }
                int timber = TimberKeys.getLevel(left);
                if (timber > 0) {
                    TimberKeys.applyTimberToToolStatic(out, timber);
                }

                // Nachwuchs
                int nachwuchs = NachwuchsKeys.getLevel(left);
                if (nachwuchs > 0) {
                    NachwuchsKeys.applyNachwuchsToToolStatic(out, nachwuchs);
                }

                // Rüstungs-Enchants
                ArmorEnchantKeys.transferAll(left, out);

                inv.setResult(out);
            }
        }.runTask(Main.INSTANCE);
    }

    /**
     * Überträgt Mending-Level, Zähler und Lore-Zeile auf das neue Tool.
     */
    private void carryMending(ItemStack from, ItemStack to) {
        // Both stacks need item meta, so an item without it gets no mending carried over.
        if (from == null || to == null || !from.hasItemMeta() || !to.hasItemMeta()) return;

        // Example: if the left item has no PE level but a backup of 3, lvl is 3, and the result
        // stores 3 under both keys.
        int lvl = getMendingLevel(from);
        if (lvl <= 0) return;

        ItemMeta fm = from.getItemMeta();
        ItemMeta tm = to.getItemMeta();

        tm.getPersistentDataContainer().set(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER, lvl);
        // Backup für ProgressionTools
        tm.getPersistentDataContainer().set(PT_BACKUP_MENDING, PersistentDataType.INTEGER, lvl);

        // A missing counter on the source becomes 0 on the result, so the count key is always
        // written once mending is carried.
        Integer count = fm.getPersistentDataContainer().get(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER);
        tm.getPersistentDataContainer().set(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER, count != null ? count : 0);

        // Lore aktualisieren: alte Mending-Zeilen ersetzen
        List<String> lore = tm.hasLore() ? tm.getLore() : new ArrayList<>();
        // The section sign is removed and the text lowercased before matching, so every existing
        // line mentioning mending is dropped before exactly one new line is appended, for example
        // with level 3 shown as III.
        lore.removeIf(l -> l != null && l.replace("\u00a7", "").toLowerCase().contains("mending"));
        lore.add("\u00a7bMending \u00a77" + toRoman(lvl));
        tm.setLore(lore);

        to.setItemMeta(tm);
    }

    /**
     * The PE key wins when it is positive, and the ProgressionTools backup is used otherwise.
     * Zero, negative or absent values under both keys give 0.
     */
    private int getMendingLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        ItemMeta meta = tool.getItemMeta();

        // bevorzugt echter PE-Key
        Integer v = meta.getPersistentDataContainer().get(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER);
        if (v != null && v > 0) return v;

        // Backup aus ProgressionTools
        Integer b = meta.getPersistentDataContainer().get(PT_BACKUP_MENDING, PersistentDataType.INTEGER);
        if (b != null && b > 0) return b;

        return 0;
    }

    /**
     * Only 1 to 6 become numerals; for example 7 is shown as "7".
     */
    private String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            default -> String.valueOf(n);
        };
    }
}
