/*
 * Implements ProgressionEnchantAPI as a thin dispatcher: every public method switches on
 * EnchantType and forwards to that enchant's keys or book utility class, with CAREFUL_HARVEST
 * routed to the silk touch classes. A null type gives a neutral result (0, false, null or no
 * action). A level of zero or below does not go to the apply methods; clearToolEnchant instead
 * removes that enchant's persistent-data keys and matching lore lines directly.
 * getEnchantBookLevel calls isEnchantBook first and reads a level only when that check passes.
 */
package de.branotor.progressionenchant.api.impl;

import de.branotor.progressionapi.enchant.EnchantType;
import de.branotor.progressionapi.enchant.ProgressionEnchantAPI;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.luckydrop.LuckyDropKeys;
import de.branotor.progressionenchant.luckydrop.book.LuckyDropBookUtil;
import de.branotor.progressionenchant.mending.MendingKeys;
import de.branotor.progressionenchant.mending.book.EnchantBookUtil;
import de.branotor.progressionenchant.nachwuchs.book.NachwuchsBookUtil;
import de.branotor.progressionenchant.nachwuchs.enchant.NachwuchsKeys;
import de.branotor.progressionenchant.silktouch.book.SilkTouchBookUtil;
import de.branotor.progressionenchant.silktouch.enchant.SilkTouchKeys;
import de.branotor.progressionenchant.sync.ToolSyncUtil;
import de.branotor.progressionenchant.timber.book.TimberBookUtil;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * API-Implementierung.
 *
 * Diese Klasse kapselt alle ProgressionEnchant-Internals und stellt sie über ein stabiles
 * Facade-Interface bereit.
 */
public final class ProgressionEnchantApiImpl implements ProgressionEnchantAPI {

    /**
     * Fixed string returned by getApiVersion; no other code here reads it.
     */
    private static final String API_VERSION = "1.0.0";

    @Override
    public String getApiVersion() {
        return API_VERSION;
    }

    @Override
    public boolean isProgressionTool(ItemStack item) {
        return ProgressionToolBridge.isProgressionTool(item);
    }

    @Override
    public int getToolEnchantLevel(ItemStack tool, EnchantType type) {
        // Checked before the switch because a switch on a null enum throws a NullPointerException.
        if (type == null) return 0;

        // This switch expression has no default, so it compiles only while its cases cover every
        // EnchantType constant; adding a constant forces an update here.
        return switch (type) {
            case MENDING -> MendingKeys.getLevel(tool);
            case LUCKY_DROP -> LuckyDropKeys.getLevel(tool);
            case CAREFUL_HARVEST -> SilkTouchKeys.getLevel(tool);
            case TIMBER -> TimberKeys.getLevel(tool);
            case NACHWUCHS -> NachwuchsKeys.getLevel(tool);
        };
    }

    @Override
    public void setToolEnchantLevel(ItemStack tool, EnchantType type, int level) {
        // A plain new stack without meta receives the enchant too; the apply methods create it.
        if (tool == null || type == null) return;

        // Zero or negative means removal, e.g. setToolEnchantLevel(tool, TIMBER, 0) strips the
        // timber keys and any lore line containing "timber".
        if (level <= 0) {
            clearToolEnchant(tool, type);
            return;
        }

        switch (type) {
            case MENDING -> MendingKeys.applyToToolStatic(tool, level);
            case LUCKY_DROP -> LuckyDropKeys.applyLuckyDropToToolStatic(tool, level);
            case CAREFUL_HARVEST -> SilkTouchKeys.applySilkToToolStatic(tool, level);
            case TIMBER -> TimberKeys.applyTimberToToolStatic(tool, level);
            case NACHWUCHS -> NachwuchsKeys.applyNachwuchsToToolStatic(tool, level);
            // Unlike the switch expressions, this statement switch has a default, so any type
            // without a case is silently ignored.
            default -> {
            }
        }
    }

    @Override
    public boolean isEnchantBook(ItemStack item, EnchantType type) {
        if (type == null) return false;

        return switch (type) {
            // Because of short-circuiting, tryFixLegacyMendingBook runs only when isMendingBook
            // returns false, and its result alone then decides the answer.
            case MENDING -> EnchantBookUtil.isMendingBook(item) || EnchantBookUtil.tryFixLegacyMendingBook(item);
            case LUCKY_DROP -> LuckyDropBookUtil.isLuckyDropBook(item);
            case CAREFUL_HARVEST -> SilkTouchBookUtil.isSilkTouchBook(item);
            case TIMBER -> TimberBookUtil.isTimberBook(item);
            case NACHWUCHS -> NachwuchsBookUtil.isNachwuchsBook(item);
        };
    }

    @Override
    public int getEnchantBookLevel(ItemStack book, EnchantType type) {
        // Handles a null type as well, since isEnchantBook returns false for it, so the switch
        // below never sees null.
        if (!isEnchantBook(book, type)) return 0;

        return switch (type) {
            case MENDING -> EnchantBookUtil.getMendingBookLevel(book);
            case LUCKY_DROP -> LuckyDropBookUtil.getBookLevel(book);
            case CAREFUL_HARVEST -> SilkTouchBookUtil.getBookLevel(book);
            case TIMBER -> TimberBookUtil.getBookLevel(book);
            case NACHWUCHS -> NachwuchsBookUtil.getBookLevel(book);
        };
    }

    @Override
    public ItemStack createEnchantBook(EnchantType type, int level) {
        // Returns null for a null type; the level is passed through to the book factory unchecked.
        if (type == null) return null;

        return switch (type) {
            case MENDING -> EnchantBookUtil.createMendingBook(level);
            case LUCKY_DROP -> LuckyDropBookUtil.createBook(level);
            case CAREFUL_HARVEST -> SilkTouchBookUtil.createBook(level);
            case TIMBER -> TimberBookUtil.createBook(level);
            case NACHWUCHS -> NachwuchsBookUtil.createBook(level);
        };
    }

    @Override
    public void sync(ItemStack progressionTool) {
        // Delegates to the same single-item sync routine the plugin's tool sync listeners use.
        ToolSyncUtil.syncOne(progressionTool);
    }

    // ---------------------------------------------------------------------------------------------
    // Internals
    // ---------------------------------------------------------------------------------------------

    private static void clearToolEnchant(ItemStack tool, EnchantType type) {
        // Without item meta there are no stored keys or lore lines, so there is nothing to remove.
        if (tool == null || !tool.hasItemMeta() || type == null) return;

        ItemMeta meta = tool.getItemMeta();
        if (meta == null) return;

        switch (type) {
            case MENDING -> {
                meta.getPersistentDataContainer().remove(MendingKeys.TOOL_MENDING_LEVEL_KEY);
                meta.getPersistentDataContainer().remove(MendingKeys.PT_BACKUP_MENDING);
                // Mending is the only enchant that also drops a count key besides its level and
                // backup keys.
                meta.getPersistentDataContainer().remove(MendingKeys.TOOL_MENDING_COUNT_KEY);
                removeLoreLines(meta, "mending");
            }
            case LUCKY_DROP -> {
                meta.getPersistentDataContainer().remove(LuckyDropKeys.TOOL_LUCKYDROP_LEVEL_KEY);
                meta.getPersistentDataContainer().remove(LuckyDropKeys.PT_BACKUP_LUCKYDROP);
                removeLoreLines(meta, "lucky drop");
            }
            case CAREFUL_HARVEST -> {
                meta.getPersistentDataContainer().remove(SilkTouchKeys.TOOL_SILK_LEVEL_KEY);
                meta.getPersistentDataContainer().remove(SilkTouchKeys.PT_BACKUP_SILK);
                // Careful harvest lore lines are removed when they contain either "careful
                // harvest" or "silk".
                removeLoreLines(meta, "careful harvest", "silk");
            }
            case TIMBER -> {
                meta.getPersistentDataContainer().remove(TimberKeys.TOOL_TIMBER_LEVEL_KEY);
                meta.getPersistentDataContainer().remove(TimberKeys.PT_BACKUP_TIMBER);
                removeLoreLines(meta, "timber");
            }
            case NACHWUCHS -> {
                meta.getPersistentDataContainer().remove(NachwuchsKeys.TOOL_NACHWUCHS_LEVEL_KEY);
                meta.getPersistentDataContainer().remove(NachwuchsKeys.PT_BACKUP_NACHWUCHS);
                removeLoreLines(meta, "nachwuchs");
            }
            default -> {
                // nothing
            }
        }

        // getItemMeta hands back a copy in Bukkit, so the edits take effect only once the meta is
        // written back here.
        tool.setItemMeta(meta);
    }

    /**
     * Keeps every lore line that matches none of the needles, comparing case-insensitively as
     * substrings. For example, "§7Lucky Drop II" becomes "7lucky drop ii", which contains "lucky
     * drop", so the line is dropped. Null lines are always left out of the result.
     */
    private static void removeLoreLines(ItemMeta meta, String... needles) {
        if (meta == null || !meta.hasLore()) return;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return;

        List<String> out = new ArrayList<>(lore.size());
        for (String l : lore) {
            if (l == null) continue;
            // strip colour-code markers before matching
            String plain = l.replace("§", "").toLowerCase();
            boolean hit = false;
            for (String n : needles) {
                // Null or blank needles are skipped so they never count as a hit.
                if (n == null || n.isBlank()) continue;
                if (plain.contains(n.toLowerCase())) {
                    hit = true;
                    break;
                }
            }
            if (!hit) out.add(l);
        }

        // When every line was removed, lore is set to null so the item carries no lore at all
        // rather than an empty list.
        meta.setLore(out.isEmpty() ? null : out);
    }
}
