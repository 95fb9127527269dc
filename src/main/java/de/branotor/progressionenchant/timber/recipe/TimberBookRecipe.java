/*
 * Registers a shaped crafting recipe under the plugin-namespaced key "timber_book". Leather fills
 * the left column and paper fills the other six slots, and the result is one enchanted book. Any
 * recipe already held under that key is removed first, so calling register again replaces the
 * earlier recipe rather than adding a second one under the same key.
 */
package de.branotor.progressionenchant.timber.recipe;

import de.branotor.progressionenchant.Main;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

public final class TimberBookRecipe {

    private TimberBookRecipe() {}

    public static void register(Main plugin) {
        // Registrierung mit Platzhalter-Ergebnis (verzaubertes Buch).
        NamespacedKey key = new NamespacedKey(plugin, "timber_book");
        Bukkit.removeRecipe(key);

        ItemStack placeholder = new ItemStack(Material.ENCHANTED_BOOK, 1);

        ShapedRecipe r = new ShapedRecipe(key, placeholder);

        // Linke Spalte Leder, die übrigen sechs Plätze Papier.
        r.shape("L12", "L34", "L56");
        r.setIngredient('L', Material.LEATHER);

        // Each of the six digit symbols in the shape needs its own ingredient binding, so all six
        // are mapped to paper here.
        r.setIngredient('1', Material.PAPER);
        r.setIngredient('2', Material.PAPER);
        r.setIngredient('3', Material.PAPER);
        r.setIngredient('4', Material.PAPER);
        r.setIngredient('5', Material.PAPER);
        r.setIngredient('6', Material.PAPER);

        Bukkit.addRecipe(r);
        Bukkit.getLogger().info("[ProgressionEnchant] Registered TimberBook recipe (placeholder result).");
    }
}
