// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.entity;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity {
    boolean isOnline();
    void updateInventory();
    void openBook(ItemStack book);
    Scoreboard getScoreboard();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    boolean isSprinting();
    void setSprinting(boolean sprinting);
    void chat(String msg);
    boolean breakBlock(Block block);
}
