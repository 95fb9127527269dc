package de.branotor.progressionenchant.nachwuchs.book;

import de.branotor.progressionenchant.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Baut Nachwuchs-Bücher (ENCHANTED_BOOK) mit Level, Lore und CustomModelData.
 */
public final class NachwuchsBookUtil {
    private NachwuchsBookUtil() {}

    public static final NamespacedKey BOOK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "nachwuchs_book_level");

    public static ItemStack createBook(int level) {
        YamlConfiguration cfg = Main.INSTANCE.nachwuchsCfg();

        // Level landet in 1..max (die obere Grenze gilt zuletzt).
        int max = cfg.getInt("nachwuchs.max-level", 5);
        if (level < 1) level = 1;
        if (level > max) level = max;

        String nameTpl = cfg.getString("nachwuchs.book.name", "&9Zauberbuch &7[&eNachwuchs {level}&7]");
        List<String> loreTpl = cfg.getStringList("nachwuchs.book.lore");

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        if (meta == null) return book;

        meta.setDisplayName(color(nameTpl.replace("{level}", toRoman(level))));

        if (loreTpl != null && !loreTpl.isEmpty()) {
            List<String> colored = new ArrayList<>();
            for (String l : loreTpl) colored.add(color(l));
            meta.setLore(colored);
        }

        // Optionale CustomModelData, wie bei den anderen Büchern
        meta.setCustomModelData(resolveBookCustomModelData(cfg, level));

        // Level im PDC speichern
        meta.getPersistentDataContainer().set(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, level);
        book.setItemMeta(meta);
        return book;
    }

    public static boolean isNachwuchsBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;
        // Erkennung nur über den PDC-Key, Name und Lore zählen nicht.
        return item.getItemMeta().getPersistentDataContainer().has(BOOK_LEVEL_KEY, PersistentDataType.INTEGER);
    }

    public static int getBookLevel(ItemStack item) {
        if (!isNachwuchsBook(item)) return 0;
        return item.getItemMeta().getPersistentDataContainer()
                .getOrDefault(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Dieselben Keys in derselben Reihenfolge wie bei Timber: erst unter "nachwuchs.book", dann
     * unter "nachwuchs". Der erste vorhandene Key entscheidet; 0 oder weniger ergibt null.
     */
    private static Integer resolveBookCustomModelData(YamlConfiguration cfg, int level) {
        for (String base : new String[]{"nachwuchs.book", "nachwuchs"}) {
            String[] keys = {
                    base + ".custom_model_data_by_level." + level,
                    base + ".custom-model-data-by-level." + level,
                    base + "." + level,
                    base + ".custom_model_data",
                    base + ".custom-model-data"
            };
            for (String k : keys) {
                if (cfg.contains(k)) {
                    int v = cfg.getInt(k);
                    return v > 0 ? v : null;
                }
            }
        }
        return null;
    }

    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(n);
        };
    }

    private static String color(String s) {
        return s == null ? "" : s.replace("&", "§");
    }
}
