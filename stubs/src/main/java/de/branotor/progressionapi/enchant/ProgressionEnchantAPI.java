// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.enchant;

import org.bukkit.inventory.ItemStack;

public interface ProgressionEnchantAPI {
    String getApiVersion();
    boolean isProgressionTool(ItemStack item);
    int getToolEnchantLevel(ItemStack tool, EnchantType type);
    void setToolEnchantLevel(ItemStack tool, EnchantType type, int level);
    boolean isEnchantBook(ItemStack item, EnchantType type);
    int getEnchantBookLevel(ItemStack book, EnchantType type);
    ItemStack createEnchantBook(EnchantType type, int level);
    void sync(ItemStack progressionTool);
}
