/*
 * When a player who is not in creative mode breaks a log with an axe whose Timber level is above
 * zero, a breadth-first search collects connected logs up to a per-level limit and breaks each of
 * them with that same axe. A coordinate-keyed seen set keeps any block from being collected twice.
 * The start block is marked seen but never collected, because the event removes it. Every loop
 * level re-checks the limit, so the search stops the moment the limit is reached, even partway
 * through a neighbourhood.
 */
package de.branotor.progressionenchant.timber.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.timber.enchant.TimberKeys;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Timber: breaking a log with a Timber axe fells the logs connected to it.
 */
public class TimberListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (p.getGameMode() == GameMode.CREATIVE) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        // Only main-hand items whose material name ends in _AXE pass. Any other tool returns
        // before its enchantment level is read.
        if (tool == null || !tool.getType().name().endsWith("_AXE")) return;
        int level = TimberKeys.getLevel(tool);
        if (level <= 0) return;

        Block start = e.getBlock();
        // The start block must itself be a log, otherwise nothing beyond the single broken block
        // falls.
        if (!isLog(start)) return;

        // Höchstzahl verbundener Stämme, die mitfallen
        int extra = Main.INSTANCE.timberCfg().getInt("timber.max-logs." + level, 0);
        // A missing max-logs key gives 0 and disables the effect. With timber.max-logs.2 set to
        // 10, a level 2 axe fells at most 10 logs besides the one broken.
        if (extra <= 0) return;

        // Breitensuche über alle 26 Nachbarn (auch diagonal)
        List<Block> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        ArrayDeque<Block> queue = new ArrayDeque<>();
        // Marking the start as seen keeps it out of the found list when a neighbour's scan reaches
        // it again.
        seen.add(key(start));
        queue.add(start);

        // With a limit of 1, the first log met in dx, dy, dz order from -1 to 1 is the only one
        // taken.
        while (!queue.isEmpty() && found.size() < extra) {
            Block cur = queue.poll();
            for (int dx = -1; dx <= 1 && found.size() < extra; dx++) {
                for (int dy = -1; dy <= 1 && found.size() < extra; dy++) {
                    for (int dz = -1; dz <= 1 && found.size() < extra; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        Block next = cur.getRelative(dx, dy, dz);
                        // The set's add returns false for a key already present, so this one call
                        // both tests for a duplicate and records the block. Non-logs are never
                        // recorded because isLog is checked first.
                        if (!isLog(next) || !seen.add(key(next))) continue;
                        found.add(next);
                        queue.add(next);
                    }
                }
            }
        }

        // Der abgebaute Stamm selbst fällt über das Event, die übrigen hier
        for (Block b : found) {
            b.breakNaturally(tool);
        }
    }

    private boolean isLog(Block b) {
        // Matching the _LOG suffix takes names such as OAK_LOG and STRIPPED_OAK_LOG but not
        // OAK_WOOD or CRIMSON_STEM.
        return b.getType().name().endsWith("_LOG");
    }

    private String key(Block b) {
        // The key leaves out the world, which holds because every block reached comes from
        // getRelative on blocks in the start block's world.
        return b.getX() + "," + b.getY() + "," + b.getZ();
    }
}
