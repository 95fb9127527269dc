// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    Location getLocation();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Block getRelative(int modX, int modY, int modZ);
    Collection<ItemStack> getDrops(ItemStack tool);
    boolean breakNaturally(ItemStack tool);
}
