/*
 * Reads, writes and copies an armor enchantment's level on an item through its persistent data
 * container, under a key built from the enchantment's key. A level is kept within 1..BOOK_LEVELS
 * both when it is written and when it is read back. Writing a level also replaces the matching
 * lore line with the name and a Roman numeral. transferAll walks the registry and reapplies each
 * level it finds on one item to another.
 */
package de.branotor.progressionenchant.armorenchant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ArmorEnchantKeys {
    private ArmorEnchantKeys() {}

    public static NamespacedKey levelKey(ArmorEnchant e) {
        // Example: key "stumme_glocke" gives progressionenchant:armor_stumme_glocke_level, so each
        // enchantment has its own integer entry.
        return new NamespacedKey("progressionenchant", "armor_" + e.key().toLowerCase(Locale.ROOT) + "_level");
    }

    public static int getLevel(ItemStack armor, ArmorEnchant e) {
        if (armor == null || e == null) return 0;
        if (!armor.hasItemMeta()) return 0;
        ItemMeta meta = armor.getItemMeta();
        if (meta == null) return 0;
        Integer v = meta.getPersistentDataContainer().get(levelKey(e), PersistentDataType.INTEGER);
        // A missing or non-positive stored value counts as absent (0); a larger one is capped, so
        // a stored 9 reads as 5.
        if (v == null || v <= 0) return 0;
        return clamp(v);
    }

    public static void applyToArmor(ItemStack armor, ArmorEnchant e, int level) {
        if (armor == null || e == null) return;

        // getItemMeta creates the meta of a fresh item; only AIR has none.
        ItemMeta meta = armor.getItemMeta();
        if (meta == null) return;

        int lvl = clamp(level);

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(levelKey(e), PersistentDataType.INTEGER, lvl);

        // Lore (Anzeige)
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        String needle = e.displayName().replace("§", "").toLowerCase(Locale.ROOT);
        // Drops each existing lore line whose text, with § removed and lowercased, contains the
        // display name, so reapplying replaces the old level line instead of adding a second one.
        lore.removeIf(l -> l != null && l.replace("§", "").toLowerCase(Locale.ROOT).contains(needle));
        lore.add("§b" + e.displayName() + " §7" + ArmorEnchantRegistry.toRoman(lvl));
        meta.setLore(lore);

        armor.setItemMeta(meta);
    }

    public static void transferAll(ItemStack from, ItemStack to) {
        if (from == null || to == null) return;
        // Both items must already have meta; a target without meta gets nothing copied.
        if (!from.hasItemMeta() || !to.hasItemMeta()) return;

        for (ArmorEnchant e : ArmorEnchantRegistry.all()) {
            int lvl = getLevel(from, e);
            if (lvl > 0) applyToArmor(to, e, lvl);
        }
    }

    private static int clamp(int lvl) {
        // Example: level 0 is stored as 1 and level 8 as 5.
        if (lvl < 1) return 1;
        return Math.min(lvl, ArmorEnchantRegistry.BOOK_LEVELS);
    }
}
