/*
 * Adds anvil recipes driven by mending books: two mending books of equal level merge into a book
 * one level higher, and a progression tool on the left with a mending book on the right gains that
 * book's mending level. onPrepare shows the computed result one tick after the anvil prepares.
 * onTake recomputes the same result on a click in the output slot, places it on the cursor itself
 * and removes one item from each input slot. The mending level is kept under two persistent keys,
 * read by getMendingLevelFromTool and written by applyMendingToToolStatic together with a usage
 * counter and a lore line.
 */
package de.branotor.progressionenchant.mending.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;

import java.util.ArrayList;
import java.util.List;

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

public class MendingAnvilApplyListener implements Listener {

    /**
     * Primary mending level and usage counter, both in this plugin's namespace and public so other
     * classes can read the same keys.
     */
    public static final NamespacedKey TOOL_MENDING_LEVEL_KEY = new NamespacedKey("progressionenchant", "tool_mending_level");
    public static final NamespacedKey TOOL_MENDING_COUNT_KEY = new NamespacedKey("progressionenchant", "tool_mending_count");

    /**
     * Keys in the progressiontools namespace: the tool's progression level and a second copy of
     * the mending level that getMendingLevelFromTool falls back to.
     */
    private static final NamespacedKey PT_TOOL_LEVEL_KEY = new NamespacedKey("progressiontools", "tool_level");
    private static final NamespacedKey PT_BACKUP_MENDING = new NamespacedKey("progressiontools", "pe_mending_level");

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPrepare(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        // Only anvils holding a mending book in either slot are handled; all other anvil
        // combinations are left untouched.
        if (!isOurAnvilCase(left, right)) return;

        // set the result one tick later so it is not overwritten by the vanilla anvil result
        new BukkitRunnable() {
            @Override
            public void run() {
                // Inputs are re-read inside the task, so the result matches the slots as they are
                // one tick later; a null result clears the output.
                ItemStack l = inv.getItem(0);
                ItemStack r = inv.getItem(1);
                inv.setResult(computeResult(l, r));
            }
        }.runTask(Main.INSTANCE);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        // Raw slot 2 is the anvil's output slot; other clicks in the anvil are ignored.
        if (e.getRawSlot() != 2) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (!isOurAnvilCase(left, right)) return;

        // The result is recomputed from the inputs instead of read from the output slot, so a take
        // yields only a combination computeResult accepts; a null result lets the click proceed as
        // usual.
        ItemStack result = computeResult(left, right);
        if (result == null) return;

        // With an item already on the cursor the take is blocked entirely rather than merged or
        // swapped.
        if (e.getCursor() != null && !e.getCursor().getType().isAir()) {
            e.setCancelled(true);
            return;
        }

        // The normal click is cancelled and the result is placed on the cursor here, then exactly
        // one item is taken from each input stack.
        e.setCancelled(true);
        e.setCursor(result.clone());

        consumeOne(inv, 0);
        consumeOne(inv, 1);

        // The output is cleared and the client inventory refreshed so the player sees the consumed
        // inputs.
        inv.setResult(null);
        p.updateInventory();
    }

    private boolean isOurAnvilCase(ItemStack left, ItemStack right) {
        if (left == null && right == null) return false;

        // a mending book on either side
        if (EnchantBookUtil.isMendingBook(left) || EnchantBookUtil.isMendingBook(right)) return true;
        return false;
    }

    private ItemStack computeResult(ItemStack left, ItemStack right) {
        // Upper mending level, default 6; it bounds both book merging and book application.
        int max = Main.INSTANCE.mendingCfg().getInt("mending.max-level", 6);

        // Books combine same level only
        if (EnchantBookUtil.isMendingBook(left) && EnchantBookUtil.isMendingBook(right)) {
            int a = EnchantBookUtil.getMendingBookLevel(left);
            int b = EnchantBookUtil.getMendingBookLevel(right);
            if (a != b) return null;
            // Equal levels merge into the next level only below the maximum: with max 6, two
            // level-5 books give a level-6 book and two level-6 books give nothing.
            if (a < 1 || a >= max) return null;
            return EnchantBookUtil.createMendingBook(a + 1);
        }
        
        // Left item must be a progression tool
        if (!ProgressionToolBridge.isProgressionTool(left)) return null;
        

        // Progressiontool (left) + Mending-Book (right) => upgrade tool mending
        if (!EnchantBookUtil.isMendingBook(right)) return null;

        // Only axes, pickaxes, hoes and armor of an accepted material tier qualify.
        if (!isAxePickHoeOrArmor(left)) return null;
        if (!isAllowedTier(left)) return null;

        int bookLevel = EnchantBookUtil.getMendingBookLevel(right);
        if (bookLevel < 1 || bookLevel > max) return null;

        // The tier cap may be lower than the global maximum, e.g. hoes never accept more than
        // level 3.
        if (!isLevelAllowedForTierMaxOnly(left, bookLevel)) return null;

        int currentToolMending = getMendingLevelFromTool(left);
        // Levels must be applied in order: a level-1 book needs a tool with no mending, and a
        // level-n book needs a tool at exactly n-1, so a tool at II takes a III book but refuses
        // another II or a IV.
        if (bookLevel == 1) {
            if (currentToolMending != 0) return null;
        } else {
            if (currentToolMending != bookLevel - 1) return null;
        }

        // Tool level must reach the configured required level
        int toolLevel = getProgressionToolLevel(left);
        int required = Main.INSTANCE.mendingCfg().getInt("mending.required-tool-level." + bookLevel, 0);
        // An unset requirement (0) accepts any tool level.
        if (toolLevel < required) return null;

        // The left input is cloned, so neither the preview nor the taken result modifies the item
        // still in the anvil.
        ItemStack out = left.clone();
        applyMendingToToolStatic(out, bookLevel);
        return out;
    }

    /**
     * Reads the progression level from the progressiontools key, 0 when absent or when the item
     * has no meta.
     */
    private int getProgressionToolLevel(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        ItemMeta meta = tool.getItemMeta();
        return meta.getPersistentDataContainer().getOrDefault(PT_TOOL_LEVEL_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Removes one item from the slot, emptying the slot when only one is left.
     */
    private void consumeOne(AnvilInventory inv, int slot) {
        ItemStack it = inv.getItem(slot);
        if (it == null) return;
        if (it.getAmount() <= 1) {
            inv.setItem(slot, null);
        } else {
            it.setAmount(it.getAmount() - 1);
            inv.setItem(slot, it);
        }
    }

    private boolean isAxePickHoe(ItemStack item) {
        if (item == null) return false;
        // Classified by material name suffix; a name ending in _PICKAXE does not end in _AXE, so
        // both checks are needed.
        String n = item.getType().name();
        return n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_HOE");
    }

    private boolean isArmor(ItemStack item) {
        if (item == null) return false;
        String n = item.getType().name();
        return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
    }

    private boolean isAxePickHoeOrArmor(ItemStack item) {
        return isAxePickHoe(item) || isArmor(item);
    }

    private boolean isHoe(ItemStack item) {
        return item != null && item.getType().name().endsWith("_HOE");
    }

    /**
     * Accepts wooden, stone, diamond, leather, iron and netherite items by name prefix; any other
     * material, such as golden or chainmail, is refused.
     */
    private boolean isAllowedTier(ItemStack item) {
        String n = item.getType().name();
        if (n.startsWith("WOODEN_") || n.startsWith("STONE_") || n.startsWith("DIAMOND_")) return true;
        if (n.startsWith("LEATHER_") || n.startsWith("IRON_") || n.startsWith("DIAMOND_") || n.startsWith("NETHERITE_")) return true;
        return false;
    }

    private boolean isLevelAllowedForTierMaxOnly(ItemStack item, int level) {
        // Hoes are capped at level 3 regardless of tier or config.
        if (isHoe(item)) return level >= 1 && level <= 3;

        String n = item.getType().name();
        String tier;

        // Armor uses the tool tier names: leather counts as wooden, iron as stone, and diamond and
        // netherite as diamond.
        if (n.startsWith("WOODEN_")) tier = "wooden";
        else if (n.startsWith("STONE_")) tier = "stone";
        else if (n.startsWith("DIAMOND_") && (n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_HOE"))) tier = "diamond";
        else if (n.startsWith("LEATHER_")) tier = "wooden";
        else if (n.startsWith("IRON_")) tier = "stone";
        else if (n.startsWith("DIAMOND_")) tier = "diamond";
        else if (n.startsWith("NETHERITE_")) tier = "diamond";
        else return false;

        // Per-tier max comes from mending.restrictions.<tier>.max, falling back to
        // mending.max-level and then 6: with restrictions.stone.max at 4, an iron chestplate
        // refuses a level-5 book.
        int max = Main.INSTANCE.mendingCfg().getInt("mending.restrictions." + tier + ".max",
                Main.INSTANCE.mendingCfg().getInt("mending.max-level", 6));
        return level >= 1 && level <= max;
    }

    /**
     * A positive primary key wins; otherwise the backup key is returned as stored, and 0 when
     * neither exists or the item has no meta.
     */
    public static int getMendingLevelFromTool(ItemStack tool) {
        if (tool == null || !tool.hasItemMeta()) return 0;
        ItemMeta meta = tool.getItemMeta();

        Integer v = meta.getPersistentDataContainer().get(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER);
        if (v != null && v > 0) return v;

        Integer b = meta.getPersistentDataContainer().get(PT_BACKUP_MENDING, PersistentDataType.INTEGER);
        return (b == null) ? 0 : b;
    }

    public static void applyMendingToToolStatic(ItemStack tool, int level) {
        if (tool == null || !tool.hasItemMeta()) return;
        ItemMeta meta = tool.getItemMeta();

        // Both keys receive the same level, so either lookup in getMendingLevelFromTool finds it.
        meta.getPersistentDataContainer().set(TOOL_MENDING_LEVEL_KEY, PersistentDataType.INTEGER, level);
        meta.getPersistentDataContainer().set(PT_BACKUP_MENDING, PersistentDataType.INTEGER, level);

        // init usage count once
        if (!meta.getPersistentDataContainer().has(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER)) {
            // An existing count is left unchanged when a higher level is applied later.
            meta.getPersistentDataContainer().set(TOOL_MENDING_COUNT_KEY, PersistentDataType.INTEGER, 0);
        }

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // Drops every lore line that mentions mending in any letter case once section signs are
        // removed, so repeated upgrades leave a single mending line.
        lore.removeIf(l -> l != null && l.replace("§", "").toLowerCase().contains("mending"));

        // The new mending line is appended after the remaining lore.
        lore.add("§bMending §7" + toRoman(level));
        meta.setLore(lore);
        tool.setItemMeta(meta);
    }

    /**
     * Numerals for 1 to 6; other values print as plain digits, e.g. 7 becomes "7".
     */
    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            default -> String.valueOf(n);
        };
    }
}
