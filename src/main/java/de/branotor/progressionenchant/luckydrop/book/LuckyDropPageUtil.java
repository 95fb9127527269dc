/*
 * Builds and refreshes paper items that mark a Lucky Drop page by storing a string id in
 * persistent data. applyMeta is shared by creation and refresh. It reads the section
 * luckydrop-page.<id> for the display name and custom model data, writes the id key, and adds a
 * hidden enchantment for glint. refresh applies it again to an existing page and reports whether
 * the name or model data changed.
 */
package de.branotor.progressionenchant.luckydrop.book;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Hilfsklasse für LuckyDrop-Drop-Seiten (Papier).
 * Seiten liegen in der Config unter "luckydrop-page" und besitzen ein PDC-Feld für ihre ID.
 */
public final class LuckyDropPageUtil {

    /**
     * The presence of this string entry is what makes a paper a page, and its value is the id used
     * to look up the config.
     */
    private static final NamespacedKey PAGE_KEY =
            new NamespacedKey("progressionenchant", "luckydrop_page");

    // Fallback-Glow-Enchant
    private static final Enchantment GLOW_ENCHANT =
            Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));

    private LuckyDropPageUtil() {}

    /* =========================================================
       CREATION
       ========================================================= */

    public static ItemStack create(String id) {

        // The id is not checked against the config. An unknown id gets the fallback name "Unknown"
        // and number 0.
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        if (meta == null) return paper;

        applyMeta(meta, id);
        paper.setItemMeta(meta);
        return paper;
    }

    /* =========================================================
       VALIDATION / ID LOOKUP
       ========================================================= */

    public static boolean isLuckyDropPage(ItemStack item) {
        // Only PAPER items with the id key qualify.
        if (item == null || item.getType() != Material.PAPER) return false;
        if (!item.hasItemMeta()) return false;

        PersistentDataContainer pdc =
                item.getItemMeta().getPersistentDataContainer();

        return pdc.has(PAGE_KEY, PersistentDataType.STRING);
    }

    /**
     * Returns null for anything that is not a page.
     */
    public static String getId(ItemStack item) {
        if (!isLuckyDropPage(item)) return null;

        return item.getItemMeta()
                .getPersistentDataContainer()
                .get(PAGE_KEY, PersistentDataType.STRING);
    }

    /* =========================================================
       REFRESH
       ========================================================= */

    /**
     * Aktualisiert bestehende Papier-Seiten anhand ihrer gespeicherten ID.
     *
     *  - Displayname aus der LuckyDrop-Config (inkl. Platzhalter)
     *  - CustomModelData (pro ID oder global)
     *  - Glow-Enchant
     *
     * @return true = Displayname oder CustomModelData geändert, false = keine Änderung
     */
    public static boolean refresh(ItemStack item) {

        // Unlike the book refresh, this edits the item's own meta copy, so lore and other
        // persistent entries survive. Only the name, model data, id key and glow are rewritten.
        if (!isLuckyDropPage(item)) return false;

        String id = getId(item);
        if (id == null) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        // The values are captured before applyMeta because it mutates the same meta object.
        String before = meta.hasDisplayName()
                ? meta.getDisplayName()
                : "";

        Integer beforeCmd = meta.hasCustomModelData()
                ? meta.getCustomModelData()
                : null;

        // Meta neu anwenden
        applyMeta(meta, id);

        String after = meta.hasDisplayName()
                ? meta.getDisplayName()
                : "";

        Integer afterCmd = meta.hasCustomModelData()
                ? meta.getCustomModelData()
                : null;

        // Meta zurückschreiben
        item.setItemMeta(meta);

        // The model data is compared null-safely. Lore and enchantments are not part of the
        // result.
        return !before.equals(after)
                || (beforeCmd == null ? afterCmd != null : !beforeCmd.equals(afterCmd));
    }

    /* =========================================================
       INTERNAL META APPLY
       ========================================================= */

    private static void applyMeta(ItemMeta meta, String id) {

        // The config is read per call, so refreshing picks up edited names and model data.
        YamlConfiguration cfg = Main.INSTANCE.luckydropCfg();
        String base = "luckydrop-page." + id;

        // The ".id" entry only feeds the {number} placeholder. The stored key is the section name.
        int number = cfg.getInt(base + ".id", 0);
        String name = cfg.getString(base + ".name", "Unknown");

        // Displayname aus der LuckyDrop-Config
        String displayTpl = cfg.getString(
                base + ".paper-name",
                "&fLucky-Page &7{number} &8{&6{name}&8}"
        );

        // For example, ".id" 3 and ".name" "Gold" with the default template give "&fLucky-Page &73
        // &8{&6Gold&8}". The brace before &6 is literal text.
        String display = displayTpl
                .replace("{number}", String.valueOf(number))
                .replace("{name}", name);

        meta.setDisplayName(ColorUtil.c(display));

        // CustomModelData
        Integer cmd = resolvePageCustomModelData(cfg, "luckydrop-page", id);
        // A null result clears existing custom model data, so removing the config entry removes it
        // on refresh.
        meta.setCustomModelData(cmd);

        // PDC
        meta.getPersistentDataContainer()
                .set(PAGE_KEY, PersistentDataType.STRING, id);

        // Glow
        if (GLOW_ENCHANT != null) {
            // Passing true allows level 1 regardless of the item type's restrictions. The flag
            // hides the enchantment line so only the glint shows.
            meta.addEnchant(GLOW_ENCHANT, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    /* =========================================================
       CMD RESOLVER
       ========================================================= */

    private static Integer resolvePageCustomModelData(
            YamlConfiguration cfg,
            String sectionPrefix,
            String id
    ) {
        // Per-id keys are checked before the section-wide ones, and within each the underscore
        // form comes before the hyphen form. For id "a" the order is
        // "luckydrop-page.a.custom_model_data", "luckydrop-page.a.custom-model-data",
        // "luckydrop-page.custom_model_data" and "luckydrop-page.custom-model-data". A present key
        // with a value of 0 or less returns null and stops the search.
        if (cfg == null || sectionPrefix == null || id == null) return null;

        String perA = sectionPrefix + "." + id + ".custom_model_data";
        String perB = sectionPrefix + "." + id + ".custom-model-data";

        String globalA = sectionPrefix + ".custom_model_data";
        String globalB = sectionPrefix + ".custom-model-data";

        if (cfg.contains(perA)) {
            int v = cfg.getInt(perA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(perB)) {
            int v = cfg.getInt(perB);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalA)) {
            int v = cfg.getInt(globalA);
            return v > 0 ? v : null;
        }
        if (cfg.contains(globalB)) {
            int v = cfg.getInt(globalB);
            return v > 0 ? v : null;
        }

        return null;
    }
}
