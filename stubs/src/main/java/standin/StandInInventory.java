// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

// Getters hand out the stored stacks themselves (edits stick); setters store a copy, as a server does.
public class StandInInventory implements Inventory {
    private final ItemStack[] items;
    StandInView view; // the view it was last opened in

    StandInInventory(int size) { items = new ItemStack[size]; }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override public ItemStack[] getContents() { return items.clone(); }

    @Override
    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    // Slots addItem may fill.
    int storageSize() { return items.length; }

    // Merges into a similar stack when the sum stays within 64, else takes the first empty slot.
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        outer:
        for (int i = 0; i < add.length; i++) {
            for (int s = 0; s < storageSize(); s++) {
                if (items[s] != null && items[s].isSimilar(add[i]) && items[s].getAmount() + add[i].getAmount() <= 64) {
                    items[s].setAmount(items[s].getAmount() + add[i].getAmount());
                    continue outer;
                }
            }
            for (int s = 0; s < storageSize(); s++) {
                if (items[s] == null) {
                    setItem(s, add[i]);
                    continue outer;
                }
            }
            left.put(i, add[i]);
        }
        return left;
    }

    @Override public void clear() { Arrays.fill(items, null); }

    // Slots 0, 1: inputs, 2: result.
    static final class Anvil extends StandInInventory implements AnvilInventory {
        Anvil() { super(3); }

        @Override public ItemStack getResult() { return getItem(2); }
        @Override public void setResult(ItemStack result) { setItem(2, result); }
    }

    // Slot 0: result, 1..9: the 3x3 matrix.
    static final class Crafting extends StandInInventory implements CraftingInventory {
        Recipe recipe;

        Crafting() { super(10); }

        @Override public ItemStack getResult() { return getItem(0); }
        @Override public void setResult(ItemStack result) { setItem(0, result); }
        @Override public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, 10); }

        @Override
        public void setMatrix(ItemStack[] contents) {
            for (int i = 0; i < 9; i++) setItem(i + 1, i < contents.length ? contents[i] : null);
        }

        @Override public Recipe getRecipe() { return recipe; }
    }
}
