// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    // Each character of the rows names an ingredient; a space stands for an empty slot.
    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        Map<Character, Material> kept = new HashMap<>();
        for (String row : rows) {
            for (char c : row.toCharArray()) kept.put(c, ingredients.get(c));
        }
        ingredients = kept;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    // Character -> a one-item stack of its ingredient, null for a space or an unset character.
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> out = new LinkedHashMap<>();
        for (Map.Entry<Character, Material> e : ingredients.entrySet()) {
            out.put(e.getKey(), e.getValue() == null ? null : new ItemStack(e.getValue(), 1));
        }
        return out;
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
}
