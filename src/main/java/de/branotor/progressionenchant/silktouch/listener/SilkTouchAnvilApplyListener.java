/*
 * Replaces the anvil's output whenever either input slot holds a silk touch book, and handles
 * taking that output itself. onPrepare schedules computeResult for a later tick. onTake computes
 * the same result again on a click in the output slot, puts it on the cursor and uses up one item
 * from each input. computeResult covers two cases: it fuses two books of equal level into the next
 * level, or it raises the silk touch level of a ProgressionTools axe, pickaxe or hoe by exactly
 * one step. That step is limited by the tool's tier, by the config read through
 * Main.INSTANCE.silktouchCfg() and by the tool_level stored on the tool.
 */
package de.branotor.progressionenchant.silktouch.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class SilkTouchAnvilApplyListener implements Listener {

    // ProgressionTools keys
    private static final NamespacedKey PT_TOOL_LEVEL_KEY =
            new NamespacedKey("progressiontools", "tool_level");

    /**
     * When neither slot holds a silk touch book, the anvil is left alone; otherwise the result is
     * computed inside the task.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPrepare(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (!isOurAnvilCase(left, right)) return;

        // runTask runs the body on a later server tick, after this event has been handled. The
        // slots are read again there because they may have changed in between, and a null from
        // computeResult clears the output slot.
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
     * Raw slot 2 is the anvil's output. If computeResult gives null, the click is left untouched
     * and the server handles it as usual.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        if (e.getRawSlot() != 2) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (!isOurAnvilCase(left, right)) return;

        // The result is computed again from the current inputs rather than read from the output
        // slot, so the player gets what these inputs allow at click time.
        ItemStack result = computeResult(left, right);
        if (result == null) return;

        // A filled cursor would need a merge, so the click is blocked and no input is used up.
        if (e.getCursor() != null && !e.getCursor().getType().isAir()) {
            e.setCancelled(true);
            return;
        }

        // Cancelling stops the server's own anvil handling, and the cloned result goes straight to
        // the cursor.
        e.setCancelled(true);
        e.setCursor(result.clone());

        // One item is taken from each side: two books in a fusion, or the tool and the book.
        // Example: a stack of 3 books in slot 1 leaves 2.
        consumeOne(inv, 0);
        consumeOne(inv, 1);

        // The output is cleared and the inventory is resent to the client, since the cancelled
        // click moved the items by hand.
        inv.setResult(null);
        p.updateInventory();
    }

    /**
     * True when either slot holds a silk touch book, in either order. A book on the left with a
     * tool on the right counts here, but computeResult then returns null, which clears the output.
     */
    private boolean isOurAnvilCase(ItemStack left, ItemStack right) {
        if (left == null && right == null) return false;

        return SilkTouchBookUtil.isSilkTouchBook(left) || SilkTouchBookUtil.isSilkTouchBook(right);
    }

    /**
     * Returns null for any pair of inputs that is not allowed. max is silktouch.max-level, or 3
     * when it is unset.
     */
    private ItemStack computeResult(ItemStack left, ItemStack right) {
        int max = Main.INSTANCE.silktouchCfg().getInt("silktouch.max-level", 3);

        // Fusion Book + Book
        if (SilkTouchBookUtil.isSilkTouchBook(left) && SilkTouchBookUtil.isSilkTouchBook(right)) {
            // Only two books of equal level fuse, and only below max. Two level 2 books give level
            // 3. At max 3, two level 3 books give nothing.
            int a = SilkTouchBookUtil.getBookLevel(left);
            int b = SilkTouchBookUtil.getBookLevel(right);
            if (a < 1 || a != b) return null;   // nur gleiche Level
            if (a >= max) return null;

            return SilkTouchBookUtil.createBook(a + 1);
        }

        // Tool + Book
        if (!ProgressionToolBridge.isProgressionTool(left)) return null;
        // From here on, the tool must be on the left and the book on the right.
        if (!SilkTouchBookUtil.isSilkTouchBook(right)) return null;

        // The material name decides both checks. Example: DIAMOND_PICKAXE passes both, while
        // IRON_PICKAXE fails the tier check.
        if (!isAxePickHoe(left)) return null;
        if (!isAllowedTier(left)) return null;

        int bookLevel = SilkTouchBookUtil.getBookLevel(right);
        // Levels outside 1..max are refused before the per-tier limit is read, so a tier max above
        // the global max has no effect. Example: with max 3 and a tier max of 5, a level 4 book is
        // already refused here.
        if (bookLevel < 1 || bookLevel > max) return null;

        if (!isLevelAllowedForTierMaxOnly(left, bookLevel)) return null;

        // Levels go up one step at a time, and both branches require current == bookLevel - 1.
        // Example: a tool at level 1 takes a level 2 book but not a level 3 one, and a tool at
        // level 2 refuses another level 2 book.
        int current = SilkTouchKeys.getLevel(left);
        if (bookLevel == 1) {
            if (current != 0) return null;
        } else {
            if (current != bookLevel - 1) return null;
        }

        int toolLevel = getProgressionToolLevel(left);
        int required = Main.INSTANCE.silktouchCfg().getInt("silktouch.required-tool-level." + bookLevel, 0);
        // The tool must reach the configured level in full. A missing key needs 0.
        if (toolLevel < required) return null;

        // The enchantment goes on a clone, so the tool in the left slot stays unchanged until
        // onTake uses it up.
        ItemStack out = left.clone();
        SilkTouchKeys.applySilkToToolStatic(out, bookLevel);
        return out;
    }

    /**
     * Reads the integer stored under progressiontools:tool_level, giving 0 when the item has no
     * meta or no such key. With no required level configured, such a tool still passes.
     */
    private int getProgressionToolLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        ItemMeta meta = tool.getItemMeta();
        return meta.getPersistentDataContainer().getOrDefault(PT_TOOL_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Removes one item from the slot. A stack of 1 leaves the slot empty, and a larger stack is
     * lowered by one and written back. An empty slot is skipped.
     */
    private void consumeOne(AnvilInventory inv, int slot) {
        ItemStack it = inv.getItem(slot);
        if (it == null) return;
        if (it.getAmount() <= 1) inv.setItem(slot, null);
        else {
            it.setAmount(it.getAmount() - 1);
            inv.setItem(slot, it);
        }
    }

    /**
     * The _PICKAXE test is needed because WOODEN_PICKAXE does not end in _AXE: the letter before
     * AXE is K, not an underscore.
     */
    private boolean isAxePickHoe(ItemStack item) {
        if (item == null) return false;
        String n = item.getType().name();
        return n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_HOE");
    }

    private boolean isAllowedTier(ItemStack item) {
        String n = item.getType().name();
        // Only wooden, stone and diamond tools qualify. Every other material prefix is
        // rejected.
        return n.startsWith("WOODEN_") || n.startsWith("STONE_") || n.startsWith("DIAMOND_");
    }

    /**
     * Maps the material prefix to a tier name and checks the level against
     * silktouch.restrictions.<tier>.max. Example: a wooden max of 1 refuses a level 2 book on
     * WOODEN_HOE, even when max-level is 3.
     */
    private boolean isLevelAllowedForTierMaxOnly(ItemStack item, int level) {
        String n = item.getType().name();
        String tier;
        if (n.startsWith("WOODEN_")) tier = "wooden";
        else if (n.startsWith("STONE_")) tier = "stone";
        else if (n.startsWith("DIAMOND_")) tier = "diamond";
        else return false;

        // The per-tier max falls back to the global max-level, which itself defaults to 3.
        int max = Main.INSTANCE.silktouchCfg()
                .getInt("silktouch.restrictions." + tier + ".max",
                        Main.INSTANCE.silktouchCfg().getInt("silktouch.max-level", 3));

        return level >= 1 && level <= max;
    }
}
