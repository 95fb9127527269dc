package de.branotor.progressionenchant.mending.recipe;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class MendingBookRecipe {

    public static void register(Main plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "mending_book");

        // vorhandenes Rezept mit gleichem Schlüssel entfernen
        Bukkit.removeRecipe(key);

        // The crafted result is always a level 1 book.
        ShapedRecipe recipe = new ShapedRecipe(key, EnchantBookUtil.createMendingBook(1));
        // Leather fills the left column and paper the rest, so 3 leather and 6 paper.
        recipe.shape("LPP",
                "LPP",
                "LPP");

        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('P', Material.PAPER);

        Bukkit.addRecipe(recipe);
        plugin.getLogger().info("Registered MendingBook recipe (placeholder result).");
    }
}
