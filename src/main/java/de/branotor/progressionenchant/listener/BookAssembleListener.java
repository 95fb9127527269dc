/*
 * Decides the crafting result for the book shape: leather down the left column and paper in the
 * other six slots. It counts custom pages of each family among those six slots and clears the
 * result when more than one family is present. When all six belong to one family and their ids
 * cover fragment_1 to fragment_6 (for armor pages, up to the registry's fragment count), it sets
 * that family's book. Results are written through setResultSafe, which applies them again on the
 * next tick.
 */
package de.branotor.progressionenchant.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantPageUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropPageUtil;
import de.branotor.progressionenchant.mending.book.BookPageUtil;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsPageUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;
import de.branotor.progressionenchant.silktouch.book.SilkTouchPageUtil;
import de.branotor.progressionenchant.timber.book.TimberBookUtil;
import de.branotor.progressionenchant.timber.book.TimberPageUtil;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class BookAssembleListener implements Listener {

    /**
     * The matrix is row-major over the 3x3 grid, so these are the middle and right columns; 0, 3
     * and 6 hold the leather.
     */
    private static final int[] PAPER_SLOTS = new int[]{1,2,4,5,7,8};

    /**
     * HIGHEST runs after listeners of lower priority, so a result set here replaces theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepare(PrepareItemCraftEvent e) {
        CraftingInventory inv = e.getInventory();
        if (inv == null) return;

        ItemStack[] matrix = inv.getMatrix();
        // The 2x2 player grid has only four slots and never matches.
        if (matrix == null || matrix.length < 9) return;

        // must have leather column
        if (!isLeatherColumn(matrix)) return;

        // all paper slots must be paper
        if (!areAllPaper(matrix)) return;

        int mendingPages = 0;
        int luckyPages = 0;
        int silkPages = 0;
        int timberPages = 0;
        int nachwuchsPages = 0;
        int armorPages = 0;

        // Counts are not exclusive: a page recognized by two utils counts in both families.
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (BookPageUtil.isBookPage(it)) mendingPages++;
            if (LuckyDropPageUtil.isLuckyDropPage(it)) luckyPages++;
            if (SilkTouchPageUtil.isSilkTouchPage(it)) silkPages++;

            if (TimberPageUtil.isTimberPage(it)) timberPages++;
            if (NachwuchsPageUtil.isNachwuchsPage(it)) nachwuchsPages++;
            if (ArmorEnchantPageUtil.isArmorEnchantPage(it)) armorPages++;
        }

        // avoid mixing families
        int kinds = 0;
        if (mendingPages > 0) kinds++;
        if (luckyPages > 0) kinds++;
        if (silkPages > 0) kinds++;
        if (timberPages > 0) kinds++;
        if (nachwuchsPages > 0) kinds++;
        if (armorPages > 0) kinds++;

        // Mixed families clear the result even if another recipe matched this grid.
        if (kinds >= 2) {
            setResultSafe(inv, null);
            return;
        }

        // Exactly six means every paper slot holds this family's page; with fewer, the method
        // returns and leaves whatever result is already set.
        if (mendingPages == 6) {
            setResultSafe(inv, hasAllIdsMending(matrix) ? EnchantBookUtil.createMendingBook(1) : null);
            return;
        }
        if (luckyPages == 6) {
            setResultSafe(inv, hasAllIdsLucky(matrix) ? LuckyDropBookUtil.createBook(1) : null);
            return;
        }
        if (silkPages == 6) {
            setResultSafe(inv, hasAllIdsSilk(matrix) ? SilkTouchBookUtil.createBook(1) : null);
            return;
        }

        if (timberPages == 6) {
            setResultSafe(inv, hasAllIdsTimber(matrix) ? TimberBookUtil.createBook(1) : null);
            return;
        }
        if (nachwuchsPages == 6) {
            setResultSafe(inv, hasAllIdsNachwuchs(matrix) ? NachwuchsBookUtil.createBook(1) : null);
            return;
        }
        // Armor pages also carry an enchant key, and the book is built for the key all six share.
        if (armorPages == 6) {
            String key = armorEnchantKeyIfAllIds(matrix);
            setResultSafe(inv, key != null ? ArmorEnchantBookUtil.createBook(key, 1) : null);
        }
    }

    /**
     * Returns the shared enchant key only when every paper slot is an armor page, all keys match
     * ignoring case, and the ids cover fragment_1 up to FRAGMENTS_PER_ENCHANT; otherwise null. The
     * returned key keeps the case of the first slot read.
     */
    private String armorEnchantKeyIfAllIds(ItemStack[] matrix) {
        Set<String> found = new HashSet<>();
        String key = null;

        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (!ArmorEnchantPageUtil.isArmorEnchantPage(it)) return null;

            String k = ArmorEnchantPageUtil.getEnchantKey(it);
            String id = ArmorEnchantPageUtil.getId(it);
            if (k == null || id == null) return null;

            if (key == null) key = k;
            else if (!key.equalsIgnoreCase(k)) return null;

            found.add(id);
        }

        for (int i = 1; i <= ArmorEnchantRegistry.FRAGMENTS_PER_ENCHANT; i++) {
            if (!found.contains("fragment_" + i)) return null;
        }

        return key;
    }

    /**
     * Writes the result now and again on the next server tick through the scheduler, so the result
     * is set once more if the slot changes after this handler returns. Both writes use the same
     * stack object.
     */
    private void setResultSafe(CraftingInventory inv, ItemStack result) {
        inv.setResult(result);
        new BukkitRunnable() {
            @Override public void run() { inv.setResult(result); }
        }.runTask(Main.INSTANCE);
    }

    /**
     * Six slots and six required ids mean each fragment must appear exactly once; two fragment_3
     * pages leave one id missing and give false.
     */
    private boolean hasAllIdsMending(ItemStack[] matrix) {
        Set<String> found = new HashSet<>();
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (!BookPageUtil.isBookPage(it)) return false;
            String id = BookPageUtil.getId(it);
            if (id == null) return false;
            found.add(id);
        }
        for (int i=1;i<=6;i++) if (!found.contains("fragment_"+i)) return false;
        return true;
    }

    /**
     * Same rule as hasAllIdsMending, using the LuckyDrop page util.
     */
    private boolean hasAllIdsLucky(ItemStack[] matrix) {
        Set<String> found = new HashSet<>();
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (!LuckyDropPageUtil.isLuckyDropPage(it)) return false;
            String id = LuckyDropPageUtil.getId(it);
            if (id == null) return false;
            found.add(id);
        }
        for (int i=1;i<=6;i++) if (!found.contains("fragment_"+i)) return false;
        return true;
    }

    /**
     * Same rule, using the silk touch page util.
     */
    private boolean hasAllIdsSilk(ItemStack[] matrix) {
        Set<String> found = new HashSet<>();
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (!SilkTouchPageUtil.isSilkTouchPage(it)) return false;
            String id = SilkTouchPageUtil.getId(it);
            if (id == null) return false;
            found.add(id);
        }
        for (int i=1;i<=6;i++) if (!found.contains("fragment_"+i)) return false;
        return true;
    }

    /**
     * Same rule, using the timber page util.
     */
    private boolean hasAllIdsTimber(ItemStack[] matrix) {
        Set<String> found = new HashSet<>();
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (!TimberPageUtil.isTimberPage(it)) return false;
            String id = TimberPageUtil.getId(it);
            if (id == null) return false;
            found.add(id);
        }
        for (int i=1;i<=6;i++) if (!found.contains("fragment_"+i)) return false;
        return true;
    }

    /**
     * Same rule, using the Nachwuchs page util.
     */
    private boolean hasAllIdsNachwuchs(ItemStack[] matrix) {
        Set<String> found = new HashSet<>();
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            if (!NachwuchsPageUtil.isNachwuchsPage(it)) return false;
            String id = NachwuchsPageUtil.getId(it);
            if (id == null) return false;
            found.add(id);
        }
        for (int i=1;i<=6;i++) if (!found.contains("fragment_"+i)) return false;
        return true;
    }

    private boolean areAllPaper(ItemStack[] matrix) {
        for (int slot : PAPER_SLOTS) {
            ItemStack it = matrix[slot];
            // Only the material is checked here, and custom pages must be paper too, so any other
            // item rules the grid out before page detection.
            if (it == null || it.getType() != Material.PAPER) return false;
        }
        return true;
    }

    private boolean isLeatherColumn(ItemStack[] matrix) {
        // Any amount of leather counts; stack size is not checked.
        return isLeather(matrix[0]) && isLeather(matrix[3]) && isLeather(matrix[6]);
    }

    private boolean isLeather(ItemStack it) {
        return it != null && it.getType() == Material.LEATHER;
    }
}
