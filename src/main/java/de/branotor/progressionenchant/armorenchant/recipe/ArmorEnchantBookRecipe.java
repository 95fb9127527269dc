/*
 * Registers a shaped crafting recipe under the plugin's "armor_enchant_book" key. The result is a
 * level 1 "hexenbann" armor-enchant book. Any recipe with that key is removed first, so calling
 * register again does not clash with the existing one.
 */
package de.branotor.progressionenchant.armorenchant.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public final class ArmorEnchantBookRecipe {

    private ArmorEnchantBookRecipe() {}

    public static void register(Main plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "armor_enchant_book");
        Bukkit.removeRecipe(key);

        // Placeholder recipe
        ShapedRecipe recipe = new ShapedRecipe(key, ArmorEnchantBookUtil.createBook("hexenbann", 1));
        // Leather fills the left column and paper the other two, for three leather and six paper.
        recipe.shape("LPP", "LPP", "LPP");
        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('P', Material.PAPER);
        Bukkit.addRecipe(recipe);

        plugin.getLogger().info("Registered ArmorEnchantBook recipe (placeholder result).");
    }
}
