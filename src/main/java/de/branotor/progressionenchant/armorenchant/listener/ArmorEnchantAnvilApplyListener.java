/*
 * Handles anvils where either input is an armor-enchant book. When the anvil prepares, a task
 * scheduled for later writes the computed result into the result slot. When the player clicks that
 * slot, the result is computed again from the current inputs, put on the empty cursor, and one
 * item is taken from each input. computeResult covers two cases. Two same-key books of equal level
 * merge into the next level. A book applies to a progression armor piece if the piece's slot
 * matches the enchant and its current level is exactly one below the book's.
 */
package de.branotor.progressionenchant.armorenchant.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.armorenchant.ArmorEnchant;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantKeys;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantSlot;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantBookUtil;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Anvil support for armor-enchant books.
 *
 * Supports:
 * - Tool/Armor + ARMORENCHANT_BOOK -> apply to armor
 * - ARMORENCHANT_BOOK + ARMORENCHANT_BOOK -> merge if same enchant and same level (I+I -> II)
 *
 * Uses PrepareAnvilEvent to set preview result, then InventoryClickEvent to apply and consume.
 */
public final class ArmorEnchantAnvilApplyListener implements Listener {

    /**
     * The result is written in a task run through the scheduler, so it lands after this event has
     * finished and after any result set during it. The inputs are read again inside the task
     * because they may change before it runs. A null from computeResult clears the slot for an
     * unsupported combination.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPrepare(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (!isOurAnvilCase(left, right)) return;

        new BukkitRunnable() {
            @Override
            public void run() {
                ItemStack l = inv.getItem(0);
                ItemStack r = inv.getItem(1);
                inv.setResult(computeResult(l, r));
            }
        }.runTask(Main.INSTANCE);
    }

    /**
     * The result is recomputed from the live inputs instead of trusting what the result slot
     * shows. The click is cancelled in every handled case so the default take never runs and this
     * code alone moves items.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;

        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        // Raw slot 2 is the anvil's output slot; slots 0 and 1 are the left and right inputs.
        if (e.getRawSlot() != 2) return; // result slot

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (!isOurAnvilCase(left, right)) return;

        ItemStack result = computeResult(left, right);
        if (result == null) return;

        // Only allow taking into empty cursor
        if (e.getCursor() != null && !e.getCursor().getType().isAir()) {
            e.setCancelled(true);
            return;
        }

        e.setCancelled(true);
        e.setCursor(result.clone());

        // Consume inputs
        consumeOne(inv, 0);
        // One item leaves each input stack, so a stack of three books keeps two for the next use.
        consumeOne(inv, 1);

        inv.setResult(null);
        // The click was cancelled, so the client is resynced to show the new cursor and the
        // reduced inputs.
        p.updateInventory();
    }

    /**
     * Cheap filter used by both handlers: any armor-enchant book in either input makes the anvil
     * ours, even if computeResult later rejects the pair.
     */
    private boolean isOurAnvilCase(ItemStack left, ItemStack right) {
        if (left == null && right == null) return false;

        // Any armor-enchant book in either input slot
        if (ArmorEnchantBookUtil.isArmorEnchantBook(left)) return true;

        if (ArmorEnchantBookUtil.isArmorEnchantBook(right)) return true;

		return false;
    }

	private ItemStack computeResult(ItemStack left, ItemStack right) {
        // Book + Book merge: I+I -> II
        if (ArmorEnchantBookUtil.isArmorEnchantBook(left) && ArmorEnchantBookUtil.isArmorEnchantBook(right)) {
            String aKey = ArmorEnchantBookUtil.getBookKey(left);
            String bKey = ArmorEnchantBookUtil.getBookKey(right);
            if (aKey == null || bKey == null) return null;
            // Keys match ignoring case, and the merged book takes the left book's spelling of the
            // key.
            if (!aKey.equalsIgnoreCase(bKey)) return null;
            int a = ArmorEnchantBookUtil.getBookLevel(left);
            int b = ArmorEnchantBookUtil.getBookLevel(right);
            // Two level-2 books give a level-3 book. Unequal or non-positive levels give no
            // result.
            if (a < 1 || a != b) return null;
            // Books already at BOOK_LEVELS do not merge, so a merged book never goes past the top
            // level.
            if (a >= ArmorEnchantRegistry.BOOK_LEVELS) return null;
            return ArmorEnchantBookUtil.createBook(aKey, a + 1);
        }

        // Tool/Armor + Book -> apply to armor
        if (!ArmorEnchantBookUtil.isArmorEnchantBook(right)) return null;
        if (!ProgressionToolBridge.isProgressionTool(left)) return null;
        // The left item must carry a progression-tools key and have an armor material name. The
        // book must be on the right; a book on the left with armor on the right gives nothing.
        if (!isArmorPiece(left)) return null;

        String key = ArmorEnchantBookUtil.getBookKey(right);
        int bookLevel = ArmorEnchantBookUtil.getBookLevel(right);
        if (key == null || bookLevel < 1 || bookLevel > ArmorEnchantRegistry.BOOK_LEVELS) return null;

        ArmorEnchant ench = ArmorEnchantRegistry.byKey(key);
        if (ench == null) return null;

        ArmorEnchantSlot slot = slotOf(left);
        // A helmet enchant can only go on a helmet, and so on.
        if (slot == null || slot != ench.slot()) return null;

        int current = ArmorEnchantKeys.getLevel(left, ench);
        // I on empty, then II requires I, etc.
        if (bookLevel == 1) {
            if (current != 0) return null;
        } else {
            if (current != bookLevel - 1) return null;
        }

        // The enchant is applied to a copy, so the input in slot 0 stays unchanged until the
        // result is taken.
        ItemStack out = left.clone();
        ArmorEnchantKeys.applyToArmor(out, ench, bookLevel);
        return out;
    }

    private void consumeOne(AnvilInventory inv, int slot) {
        ItemStack it = inv.getItem(slot);
        if (it == null) return;
        // An amount of 1 or less empties the slot instead of leaving a zero-sized stack.
        if (it.getAmount() <= 1) inv.setItem(slot, null);
        else {
            it.setAmount(it.getAmount() - 1);
            inv.setItem(slot, it);
        }
    }

    private boolean isArmorPiece(ItemStack it) {
        if (it == null) return false;
        // The material name is lowercased with the root locale, so DIAMOND_HELMET becomes
        // "diamond_helmet" whatever the server's language.
        String n = it.getType().name().toLowerCase(Locale.ROOT);
        return n.endsWith("_helmet") || n.endsWith("_chestplate") || n.endsWith("_leggings") || n.endsWith("_boots");
    }

    /**
     * Uses the same four suffixes as isArmorPiece, so every item that passes that check maps to a
     * slot here. Any other item maps to null.
     */
    private ArmorEnchantSlot slotOf(ItemStack it) {
        if (it == null) return null;
        String n = it.getType().name().toLowerCase(Locale.ROOT);
        if (n.endsWith("_helmet")) return ArmorEnchantSlot.HELMET;
        if (n.endsWith("_chestplate")) return ArmorEnchantSlot.CHESTPLATE;
        if (n.endsWith("_leggings")) return ArmorEnchantSlot.LEGGINGS;
        if (n.endsWith("_boots")) return ArmorEnchantSlot.BOOTS;
        return null;
    }
}
