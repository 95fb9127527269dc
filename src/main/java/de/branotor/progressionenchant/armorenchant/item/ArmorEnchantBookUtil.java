/*
 * Builds, recognises and rebuilds enchanted-book items that carry an armor enchantment key and
 * level. The key and level live in two persistent data tags. createBook regenerates the name, lore
 * and model number from those two values. refresh reads the tags back, runs createBook again and
 * swaps in the new meta, reporting whether anything visible changed.
 */
package de.branotor.progressionenchant.armorenchant.item;

import de.branotor.progressionenchant.armorenchant.ArmorEnchant;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantSlot;
import de.branotor.progressionenchant.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ArmorEnchantBookUtil {

    /**
     * Both tags must be present with these types for an item to count as an armor enchant book.
     */
    public static final NamespacedKey BOOK_LEVEL_KEY =
            new NamespacedKey("progressionenchant", "armor_enchant_book_level");
    public static final NamespacedKey BOOK_KEY_KEY =
            new NamespacedKey("progressionenchant", "armor_enchant_book_key");

    private ArmorEnchantBookUtil() {}

    /** Buch für bestimmtes Level (1..5) */
    public static ItemStack createBook(String enchantKey, int level) {
        // Levels are clamped to 1..BOOK_LEVELS, so 0 becomes 1 and 7 becomes 5; the clamped value
        // is what gets stored.
        if (level < 1) level = 1;
        if (level > ArmorEnchantRegistry.BOOK_LEVELS) level = ArmorEnchantRegistry.BOOK_LEVELS;

        ArmorEnchant e = ArmorEnchantRegistry.byKey(enchantKey);
        // For a key not in the registry the raw key is shown, no lore is added and no model number
        // is set, but the book is still tagged.
        String display = (e != null) ? e.displayName() : enchantKey;
        String roman = ArmorEnchantRegistry.toRoman(level);

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();
        if (meta == null) return book;

        meta.setDisplayName(ColorUtil.c("&9Zauberbuch &7[&b" + display + " " + roman + "&7]"));

        List<String> lore = new ArrayList<>();
        if (e != null) {
            lore.add(ColorUtil.c("&8----------------"));
            lore.add(ColorUtil.c("&7" + e.shortDescription()));
            lore.add(ColorUtil.c("&7Slot: &f" + slotName(e.slot())));
            lore.add(ColorUtil.c("&8----------------"));
            // Shows the anvil step with the result capped at the top level: level II gives "II +
            // II -> III", while level V gives "V + V -> V".
            lore.add(ColorUtil.c("&7Amboss: &f" + roman + " &7+ &f" + roman
                    + " &7-> &f" + ArmorEnchantRegistry.toRoman(Math.min(ArmorEnchantRegistry.BOOK_LEVELS, level + 1))));
        }
        if (!lore.isEmpty()) meta.setLore(lore);

        Integer cmd = ArmorEnchantRegistry.cmdForBook(enchantKey, level);
        if (cmd != null) meta.setCustomModelData(cmd);

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The key is stored lowercased, matching how the registry looks keys up.
        pdc.set(BOOK_KEY_KEY, PersistentDataType.STRING, enchantKey.toLowerCase());
        pdc.set(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    public static boolean isArmorEnchantBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) return false;
        if (!item.hasItemMeta()) return false;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(BOOK_KEY_KEY, PersistentDataType.STRING)
                && pdc.has(BOOK_LEVEL_KEY, PersistentDataType.INTEGER);
    }

    public static String getBookKey(ItemStack item) {
        if (!isArmorEnchantBook(item)) return null;
        return item.getItemMeta().getPersistentDataContainer()
                .get(BOOK_KEY_KEY, PersistentDataType.STRING);
    }

    public static int getBookLevel(ItemStack item) {
        if (!isArmorEnchantBook(item)) return 0;
        return item.getItemMeta().getPersistentDataContainer()
                .getOrDefault(BOOK_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    public static boolean refresh(ItemStack item) {
        if (!isArmorEnchantBook(item)) return false;

        String key = getBookKey(item);
        int lvl = getBookLevel(item);
        if (key == null || lvl <= 0) return false;

        ItemMeta before = item.getItemMeta();
        String beforeName = (before != null && before.hasDisplayName()) ? before.getDisplayName() : "";
        List<String> beforeLore = (before != null) ? before.getLore() : null;
        Integer beforeCmd = (before != null && before.hasCustomModelData()) ? before.getCustomModelData() : null;

        // The item's whole meta is replaced with the rebuilt one, so anything on the old meta
        // beyond what createBook writes is not kept; a stored level of 7 is also rewritten as 5.
        ItemStack rebuilt = createBook(key, lvl);
        ItemMeta after = rebuilt.getItemMeta();
        item.setItemMeta(after);

        String afterName = (after != null && after.hasDisplayName()) ? after.getDisplayName() : "";
        List<String> afterLore = (after != null) ? after.getLore() : null;
        Integer afterCmd = (after != null && after.hasCustomModelData()) ? after.getCustomModelData() : null;

        // True when the name, lore or model number differs from before; the tags themselves are
        // not compared.
        return !Objects.equals(beforeName, afterName)
                || !Objects.equals(beforeLore, afterLore)
                || !Objects.equals(beforeCmd, afterCmd);
    }

    /**
     * German slot labels for the lore; the switch covers all four slot constants.
     */
    private static String slotName(ArmorEnchantSlot slot) {
        return switch (slot) {
            case HELMET -> "Helm";
            case CHESTPLATE -> "Brust";
            case LEGGINGS -> "Hose";
            case BOOTS -> "Boots";
        };
    }
}
