package de.branotor.progressionenchant.nachwuchs.enchant;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * PDC-Keys für Nachwuchs auf Hacken + Helfer.
 */
public class NachwuchsKeys {

    public static final NamespacedKey TOOL_NACHWUCHS_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "tool_nachwuchs_level");

    // Backup-Key im progressiontools-Namespace
    public static final NamespacedKey PT_BACKUP_NACHWUCHS =
            new NamespacedKey("progressiontools", "pe_nachwuchs_level");

    /**
     * Der eigene Key gilt, wenn er positiv ist, sonst das Backup (geklemmt auf 1..5). 0 nur, wenn
     * keiner der beiden Keys existiert.
     */
    public static int getLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        var pdc = tool.getItemMeta().getPersistentDataContainer();

        Integer v = pdc.get(TOOL_NACHWUCHS_LEVEL_KEY, PersistentDataType.INTEGER);
        if (v != null && v > 0) return clamp(v);

        Integer b = pdc.get(PT_BACKUP_NACHWUCHS, PersistentDataType.INTEGER);
        return b == null ? 0 : clamp(b);
    }

    /**
     * Schreibt beide Keys und ersetzt die Lore-Zeile. Ein Werkzeug ohne Meta bekommt sie über
     * getItemMeta.
     */
    public static void applyNachwuchsToToolStatic(ItemStack tool, int level) {
        if (tool == null || tool.getType().isAir()) return;
        int lvl = clamp(level);

        ItemMeta meta = tool.getItemMeta();
        meta.getPersistentDataContainer().set(TOOL_NACHWUCHS_LEVEL_KEY, PersistentDataType.INTEGER, lvl);
        meta.getPersistentDataContainer().set(PT_BACKUP_NACHWUCHS, PersistentDataType.INTEGER, lvl);

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // alte Nachwuchs-Zeilen entfernen
        lore.removeIf(l -> l != null && l.replace("§", "").toLowerCase().contains("nachwuchs"));
        lore.add("§eNachwuchs §7" + toRoman(lvl));
        meta.setLore(lore);

        tool.setItemMeta(meta);
    }

    private static int clamp(int lvl) {
        return (lvl < 1) ? 1 : Math.min(lvl, 5);
    }

    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(n);
        };
    }
}
