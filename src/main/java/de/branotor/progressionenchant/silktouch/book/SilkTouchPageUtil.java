package de.branotor.progressionenchant.silktouch.book;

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
 * Utilities for "Silk-Page" items.
 *
 * Behavior:
 * - Paper with PDC string tag (silktouch_page = &lt;id&gt;).
 * - Display name from config template: silktouch-page.&lt;id&gt;.paper-name
 * - CustomModelData: support both per-page (silktouch-page.&lt;id&gt;.custom_model_data / .custom-model-data)
 *   and global (silktouch-page.custom_model_data / .custom-model-data). 'null' if unset.
 * - Always glow (invisible unbreaking enchantment; hide enchants).
 * - refresh(item): rebuilds name/CMD from YAML; optional lore is preserved if present.
 */
public final class SilkTouchPageUtil {

    private SilkTouchPageUtil() {}

    /** Persistent string key holding the page id. */
    private static final NamespacedKey PAGE_KEY =
            new NamespacedKey("progressionenchant", "silktouch_page");

    /**
     * Resolved once at class load. If the key is unknown this is null and items get no glow.
     */
    private static final Enchantment GLOW_ENCHANT = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));

    /** Create a Silk-Page item by config id. */
    public static ItemStack create(String id) {
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        // Without meta the paper has no PDC tag, so isSilkTouchPage returns false for it.
        if (meta == null) return paper;

        applyMeta(meta, id);
        paper.setItemMeta(meta);
        return paper;
    }

    /** True if this item is one of our Silk Pages. */
    public static boolean isSilkTouchPage(ItemStack item) {
        if (item == null || item.getType() != Material.PAPER) return false;
        if (!item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(PAGE_KEY, PersistentDataType.STRING);
    }

    /** Returns the page id stored on the item, or null. */
    public static String getId(ItemStack item) {
        if (!isSilkTouchPage(item)) return null;
        return item.getItemMeta().getPersistentDataContainer().get(PAGE_KEY, PersistentDataType.STRING);
    }

    /** Rebuild visuals from YAML for an existing Silk-Page item. */
    public static boolean refresh(ItemStack item) {
        if (!isSilkTouchPage(item)) return false;
        String id = getId(item);
        if (id == null) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        String before = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer beforeCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        // Unlike the book refresh, this edits the existing meta, so lore and other data stay. The
        // PDC id is rewritten with the same value.
        applyMeta(meta, id);

        String after = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer afterCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        item.setItemMeta(meta);
        // Only name and CMD changes are reported; re-adding the glow enchant does not count.
        return !before.equals(after) ||
                (beforeCmd == null ? afterCmd != null : !beforeCmd.equals(afterCmd));
    }

    /** Apply display name, CMD, PDC id, and glow to meta (shared by create/refresh). */
    private static void applyMeta(ItemMeta meta, String id) {
        YamlConfiguration cfg = Main.INSTANCE.silktouchCfg();
        String base = "silktouch-page." + id;

        // A page without ".id" shows 0 as its number.
        int number = cfg.getInt(base + ".id", 0);
        String name = cfg.getString(base + ".name", "Unknown");
        // Template may include &f/&7 etc. The 'name' placeholder uses the config name.
        String displayTpl = cfg.getString(base + ".paper-name", "&fSilk-Page &7{number} &8{&d{name}&8}");
        // {number} is replaced before {name}, so a configured name containing "{number}" stays
        // literal.
        String display = displayTpl.replace("{number}", String.valueOf(number))
                .replace("{name}", name);

        meta.setDisplayName(ColorUtil.c(display));

        // CustomModelData: support per-page and global, snake & legacy dash styles. Null if not set.
        Integer cmd = resolvePageCustomModelData(cfg, "silktouch-page", id);
        meta.setCustomModelData(cmd);

        // PDC id
        meta.getPersistentDataContainer().set(PAGE_KEY, PersistentDataType.STRING, id);

        // Invisible glow
        if (GLOW_ENCHANT != null) {
            // HIDE_ENCHANTS keeps the glint while hiding the enchant line.
            meta.addEnchant(GLOW_ENCHANT, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    /**
     * Resolve CustomModelData for a page with fallback chain:
     *  1) per-page snake: sectionPrefix.&lt;id&gt;.custom_model_data
     *  2) per-page dash:  sectionPrefix.&lt;id&gt;.custom-model-data
     *  3) global snake:   sectionPrefix.custom_model_data
     *  4) global dash:    sectionPrefix.custom-model-data
     * Returns null if nothing configured or values &lt;= 0.
     */
    private static Integer resolvePageCustomModelData(YamlConfiguration cfg, String sectionPrefix, String id) {
        if (cfg == null || sectionPrefix == null || id == null) return null;
        String perA = sectionPrefix + "." + id + ".custom_model_data";
        String perB = sectionPrefix + "." + id + ".custom-model-data";
        String globalA = sectionPrefix + ".custom_model_data";
        String globalB = sectionPrefix + ".custom-model-data";

        // The first key that exists wins even when its value is 0 or less, so a per-page 0
        // disables the global fallback for that page.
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

    private static String color(String s) {
        return s == null ? "" : s.replace("&", "§");
    }
}
