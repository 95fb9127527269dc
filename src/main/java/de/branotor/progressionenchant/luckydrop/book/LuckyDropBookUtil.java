/*
 * Builds enchanted books that carry a Lucky Drop level in persistent data. The name, lore and
 * custom model data come from the plugin's luckydrop config, which is read fresh on every build. A
 * book counts as a Lucky Drop book only when it is ENCHANTED_BOOK and has the level key. refresh
 * rebuilds a book from its stored level through createBook and reports whether any visible parts
 * changed.
 */
package de.branotor.progressionenchant.luckydrop.book;

import de.branotor.progressionenchant.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Zauberbuch (ENCHANTED_BOOK) Utility – Vanilla-like Enchant Book,
 * aber personalisiert mit Keys & CustomModelData.
 */
public final class LuckyDropBookUtil {

    // PDC Key: Level des Zauberbuchs
    public static final NamespacedKey BOOK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "luckydrop_book_level");

    private LuckyDropBookUtil() {}

    // Baut ein Zauberbuch auf einem bestimmten Level
    public static ItemStack createBook(int level) {
        // The config is fetched on every call, so edited values take effect on the next createBook
        // or refresh.
        YamlConfiguration cfg = Main.INSTANCE.luckydropCfg();
        int max = cfg.getInt("luckydrop.max-level", 5);
        // The lower bound is applied before the upper one, so level 8 with a max of 5 gives 5. If
        // max is below 1, the level ends up at max.
        if (level < 1) level = 1;
        if (level > max) level = max;

        String nameTpl = cfg.getString("luckydrop.book.name", "&9Zauberbuch &7[&bLucky Drop {level}&7]");
        // Only the name gets the {level} placeholder. Lore lines are just colour-converted.
        List<String> loreTpl = cfg.getStringList("luckydrop.book.lore");

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        if (meta == null) return book;

        meta.setDisplayName(color(nameTpl.replace("{level}", toRoman(level))));
        // With no lore template the book gets no lore, which refresh then compares as null.
        if (loreTpl != null && !loreTpl.isEmpty()) {
            List<String> lore = new ArrayList<>();
            for (String l : loreTpl) lore.add(color(l));
            meta.setLore(lore);
        }

        // Buch nutzt CustomModelData wie die Seite
        Integer cmd = resolveBookCustomModelData(cfg, "luckydrop.book", level);
        // A null result clears any custom model data on the meta.
        meta.setCustomModelData(cmd);

        // Level im PDC speichern
        meta.getPersistentDataContainer().set(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, level);
        book.setItemMeta(meta);
        return book;
    }

    /**
     * Detection rests only on the level key being present, not on the name or lore, so renamed
     * books still match.
     */
    public static boolean isLuckyDropBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(BOOK_LEVEL_KEY, PersistentDataType.INTEGER);
    }

    /**
     * Returns 0 for anything that is not a Lucky Drop book.
     */
    public static int getBookLevel(ItemStack item) {
        if (!isLuckyDropBook(item)) return 0;
        return item.getItemMeta().getPersistentDataContainer()
                .getOrDefault(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    // Baut das Buch neu auf und meldet, ob sich Name, Lore oder CustomModelData geändert haben
    public static boolean refresh(ItemStack item) {
        // A stored level of 0 or less is treated as "not a book" and is left unchanged.
        if (!isLuckyDropBook(item)) return false;
        int lvl = getBookLevel(item);
        if (lvl <= 0) return false;

        ItemMeta before = item.getItemMeta();
        // The old values are captured first because the whole meta is replaced below.
        String beforeName = before != null && before.hasDisplayName() ? before.getDisplayName() : "";
        List<String> beforeLore = before != null ? before.getLore() : null;
        Integer beforeCmd = before != null && before.hasCustomModelData() ? before.getCustomModelData() : null;

        // createBook clamps again, so a stored level above the current max-level is lowered in the
        // rebuilt book.
        ItemStack rebuilt = createBook(lvl);
        ItemMeta after = rebuilt.getItemMeta();

        // The item's meta is replaced wholesale by the rebuilt one, so other data on the book,
        // such as extra persistent keys, is not kept.
        item.setItemMeta(after);

        String afterName = after != null && after.hasDisplayName() ? after.getDisplayName() : "";
        List<String> afterLore = after != null ? after.getLore() : null;
        Integer afterCmd = after != null && after.hasCustomModelData() ? after.getCustomModelData() : null;

        // Only name, lore and custom model data are compared. The stored level itself is not part
        // of the result.
        return !Objects.equals(beforeName, afterName)
                || !Objects.equals(beforeLore, afterLore)
                || !Objects.equals(beforeCmd, afterCmd);
    }

    // ======================
    // Interne Helfer
    // ======================

    private static Integer resolveBookCustomModelData(YamlConfiguration cfg, String base, int level) {
        // Checks keys in a fixed order, and the first key present wins. The order is per-level
        // underscore form, per-level hyphen form, base plus "." plus level, then global underscore
        // and hyphen forms. If none match, the same five are tried one level up. A present key
        // with a value of 0 or less returns null without trying the rest. For example, base
        // "luckydrop.book" at level 3 first checks "luckydrop.book.custom_model_data_by_level.3"
        // and finally "luckydrop.custom-model-data".
        if (cfg == null || base == null) return null;
        String byLevelA = base + ".custom_model_data_by_level." + level;
        String byLevelB = base + ".custom-model-data-by-level." + level;
        if (cfg.contains(byLevelA)) {
            int v = cfg.getInt(byLevelA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(byLevelB)) {
            int v = cfg.getInt(byLevelB);
            return v > 0 ? v : null;
        }
        String broken = base + "." + level;
        if (cfg.contains(broken)) {
            int v = cfg.getInt(broken);
            return v > 0 ? v : null;
        }
        String globalA = base + ".custom_model_data";
        String globalB = base + ".custom-model-data";
        if (cfg.contains(globalA)) {
            int v = cfg.getInt(globalA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalB)) {
            int v = cfg.getInt(globalB);
            return v > 0 ? v : null;
        }
        // Fallback: dieselben Schlüssel eine Ebene höher (ohne ".book")
        if (base.endsWith(".book")) {
            // Strips the trailing ".book", turning "luckydrop.book" into "luckydrop".
            String alt = base.substring(0, base.length() - ".book".length());
            String altByLevelA = alt + ".custom_model_data_by_level." + level;
            String altByLevelB = alt + ".custom-model-data-by-level." + level;
            if (cfg.contains(altByLevelA)) {
                int v = cfg.getInt(altByLevelA);
                return v > 0 ? v : null;
            }
            if (cfg.contains(altByLevelB)) {
                int v = cfg.getInt(altByLevelB);
                return v > 0 ? v : null;
            }
            String altBroken = alt + "." + level;
            if (cfg.contains(altBroken)) {
                int v = cfg.getInt(altBroken);
                return v > 0 ? v : null;
            }
            String altGlobalA = alt + ".custom_model_data";
            String altGlobalB = alt + ".custom-model-data";
            if (cfg.contains(altGlobalA)) {
                int v = cfg.getInt(altGlobalA);
                return v > 0 ? v : null;
            }
            if (cfg.contains(altGlobalB)) {
                int v = cfg.getInt(altGlobalB);
                return v > 0 ? v : null;
            }
        }
        return null;
    }

    /**
     * Covers 1..10, while higher values print as plain digits, for example 12 becomes "12".
     */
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

    /**
     * Converts & colour codes to § and maps null to an empty string, so callers never get null.
     */
    private static String color(String s) {
        return s == null ? "" : s.replace("&", "§");
    }
}
