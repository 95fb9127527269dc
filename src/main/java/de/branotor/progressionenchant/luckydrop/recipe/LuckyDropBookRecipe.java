/*
 * Registers a shaped crafting recipe that makes a level 1 lucky-drop book from three leather down
 * the left column and paper in the other six cells.
 */
package de.branotor.progressionenchant.luckydrop.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class LuckyDropBookRecipe {

    public static void register(Main plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "luckydrop_book");

        // vorhandenes Rezept mit gleichem Schlüssel entfernen
        Bukkit.removeRecipe(key);

        // The result is built once here, so every craft gives a copy of this level 1 book.
        ShapedRecipe recipe = new ShapedRecipe(key, LuckyDropBookUtil.createBook(1));
        recipe.shape("LPP",
                "LPP",
                "LPP");

        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('P', Material.PAPER);

        // The recipe was removed earlier by key, so a repeated register call does not clash with a
        // duplicate key.
        Bukkit.addRecipe(recipe);
        plugin.getLogger().info("Registered LuckyDropBook recipe (placeholder result).");
    }
}
