package de.branotor.progressionenchant.silktouch.enchant;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * PDC keys and helpers for Careful Harvest (Silk Touch) on tools.
 */
public class SilkTouchKeys {

    public static final NamespacedKey TOOL_SILK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "tool_silk_level");

    // Kompatibilität mit ProgressionTools backup
    public static final NamespacedKey PT_BACKUP_SILK =
            new NamespacedKey("progressiontools", "pe_silk_level");

    /**
     * The own key wins when positive, otherwise the backup is read; 0 only when neither exists.
     */
    public static int getLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        var pdc = tool.getItemMeta().getPersistentDataContainer();

        Integer v = pdc.get(TOOL_SILK_LEVEL_KEY, PersistentDataType.INTEGER);
        if (v != null && v > 0) return clamp(v);

        Integer b = pdc.get(PT_BACKUP_SILK, PersistentDataType.INTEGER);
        return b == null ? 0 : clamp(b);
    }

    /**
     * Writes the clamped level to both keys and replaces the Careful Harvest lore line.
     */
    public static void applySilkToToolStatic(ItemStack tool, int level) {
        if (tool == null || tool.getType().isAir()) return;
        int lvl = clamp(level);

        ItemMeta meta = tool.getItemMeta();
        meta.getPersistentDataContainer().set(TOOL_SILK_LEVEL_KEY, PersistentDataType.INTEGER, lvl);
        meta.getPersistentDataContainer().set(PT_BACKUP_SILK, PersistentDataType.INTEGER, lvl);

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // alte Careful-Harvest-/Silk-Zeilen entfernen
        lore.removeIf(l -> {
            if (l == null) return false;
            String clean = l.replace("§", "").toLowerCase();
            return clean.contains("careful harvest") || clean.contains("silk");
        });
        lore.add("§dCareful Harvest §7" + toRoman(lvl));
        meta.setLore(lore);

        tool.setItemMeta(meta);
    }

    // Silk-Touch-Bücher gehen bis Stufe 3
    private static int clamp(int lvl) {
        if (lvl < 1) return 1;
        return Math.min(lvl, 3);
    }

    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(n);
        };
    }
}
