/*
 * Builds and recognises paper items that stand for one numbered fragment (1..6) of an armor
 * enchantment. Fragment ids are passed as strings like "fragment_3". The item stores a marker
 * byte, the enchantment key and the fragment number as persistent data. create and refresh both go
 * through applyMeta, so both write the same name, model number, tags and glow.
 */
package de.branotor.progressionenchant.armorenchant.item;

import de.branotor.progressionenchant.armorenchant.ArmorEnchant;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.util.ColorUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ArmorEnchantPageUtil {

    private static final NamespacedKey PAGE_KEY =
            new NamespacedKey("progressionenchant", "armor_enchant_page");
    private static final NamespacedKey PAGE_ENCHANT_KEY =
            new NamespacedKey("progressionenchant", "armor_enchant_key");
    private static final NamespacedKey PAGE_FRAGMENT_KEY =
            new NamespacedKey("progressionenchant", "armor_enchant_fragment");

    /**
     * Looked up by key once at class load; if the lookup gives null, pages are made without the
     * glow.
     */
    private static final Enchantment GLOW_ENCHANT =
            Enchantment.getByKey(
                    NamespacedKey.minecraft("unbreaking")
            );

    private ArmorEnchantPageUtil() {}

    /**
     * Erwartet Fragment-IDs im Format: "fragment_1" .. "fragment_6".
     */
    public static ItemStack create(String enchantKey, String id) {
        int frag = parseFragment(id);
        // An invalid id yields plain paper without any tags, which isArmorEnchantPage rejects.
        if (frag <= 0) return new ItemStack(Material.PAPER); // ungültig -> keine Page

        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        if (meta == null) return paper;

        applyMeta(meta, enchantKey, frag);
        paper.setItemMeta(meta);
        return paper;
    }

    public static boolean isArmorEnchantPage(ItemStack item) {
        if (item == null || item.getType() != Material.PAPER) return false;
        if (!item.hasItemMeta()) return false;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        // All three tags must exist with these exact types; a paper with only some of them is not
        // a page.
        return pdc.has(PAGE_KEY, PersistentDataType.BYTE)
                && pdc.has(PAGE_ENCHANT_KEY, PersistentDataType.STRING)
                && pdc.has(PAGE_FRAGMENT_KEY, PersistentDataType.INTEGER);
    }

    public static String getEnchantKey(ItemStack item) {
        if (!isArmorEnchantPage(item)) return null;
        return item.getItemMeta().getPersistentDataContainer()
                .get(PAGE_ENCHANT_KEY, PersistentDataType.STRING);
    }

    /** Liefert IMMER "fragment_X" oder null. */
    public static String getId(ItemStack item) {
        if (!isArmorEnchantPage(item)) return null;
        Integer f = item.getItemMeta().getPersistentDataContainer()
                .get(PAGE_FRAGMENT_KEY, PersistentDataType.INTEGER);
        // A stored number outside 1..6 gives null, so refresh treats such a page as invalid.
        if (f == null || f < 1 || f > ArmorEnchantRegistry.FRAGMENTS_PER_ENCHANT) return null;
        return "fragment_" + f;
    }

    /**
     * Live-Refresh: setzt Name + CMD basierend auf aktuellen PDC-Werten.
     * Wenn ungültig -> return false.
     */
    public static boolean refresh(ItemStack item) {
        if (!isArmorEnchantPage(item)) return false;

        String key = getEnchantKey(item);
        String id = getId(item);
        // getId turns the stored number into "fragment_X" and it is parsed back here, so both
        // range checks apply.
        int frag = parseFragment(id);
        if (key == null || frag <= 0) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        String beforeName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer beforeCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        // Unlike the book refresh, the existing meta is edited in place, so lore and other data on
        // it stay; for an unknown key no model number is set and any old one remains.
        applyMeta(meta, key, frag);
        item.setItemMeta(meta);

        String afterName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        Integer afterCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : null;

        // Only name and model number are compared; a change to the tags or glow alone returns
        // false.
        return !beforeName.equals(afterName)
                || (beforeCmd == null ? afterCmd != null : !beforeCmd.equals(afterCmd));
    }

    private static void applyMeta(ItemMeta meta, String enchantKey, int frag) {
        ArmorEnchant e = ArmorEnchantRegistry.byKey(enchantKey);
        // For an unknown key the raw key is shown in place of a display name, and the item is
        // still tagged.
        String display = (e != null) ? e.displayName() : enchantKey;

        meta.setDisplayName(ColorUtil.c("&fFragment &7" + frag + " &8{&b" + display + "&8}"));

        // Stable CMD mapping aus Registry
        Integer cmd = ArmorEnchantRegistry.cmdForFragment(enchantKey, frag);
        if (cmd != null) meta.setCustomModelData(cmd);

        // PDC
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(PAGE_KEY, PersistentDataType.BYTE, (byte) 1);
        // The marker byte is always 1; only the presence of the tag is checked.
        pdc.set(PAGE_ENCHANT_KEY, PersistentDataType.STRING, enchantKey.toLowerCase());
        pdc.set(PAGE_FRAGMENT_KEY, PersistentDataType.INTEGER, frag);

        // Glow, Verzauberungs-Text ausgeblendet
        if (GLOW_ENCHANT != null) {
            // Level 1 is added with level restrictions ignored, and HIDE_ENCHANTS hides the
            // tooltip line so only the glow shows.
            meta.addEnchant(GLOW_ENCHANT, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    private static int parseFragment(String id) {
        if (id == null) return -1;
        // Trimmed and lowercased first, so " Fragment_2 " gives 2.
        String t = id.trim().toLowerCase();
        // erwartet: fragment_1..fragment_6
        if (!t.startsWith("fragment_")) return -1;
        try {
            int v = Integer.parseInt(t.substring("fragment_".length()));
            // Example: "fragment_7" is out of range and "fragment_x" fails to parse; both give -1.
            return (v >= 1 && v <= ArmorEnchantRegistry.FRAGMENTS_PER_ENCHANT) ? v : -1;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
