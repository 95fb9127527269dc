// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;
    private StandInBlockData data = StandInBlockData.of(Material.AIR);

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return data.getMaterial(); }
    @Override public void setType(Material type) { data = StandInBlockData.of(type); }

    // A copy, as on a real server; setBlockData stores it back.
    @Override public BlockData getBlockData() { return data.clone(); }
    @Override public void setBlockData(BlockData blockData) { data = (StandInBlockData) blockData.clone(); }

    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }

    // A stand-in block drops one item of its own material, whatever the tool.
    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        if (!getType().isAir()) drops.add(new ItemStack(getType()));
        return drops;
    }

    @Override
    public boolean breakNaturally(ItemStack tool) {
        if (getType().isAir()) return false;
        for (ItemStack drop : getDrops(tool)) world.dropItemNaturally(getLocation(), drop);
        setType(Material.AIR);
        return true;
    }

    @Override
    public String toString() { return "StandInBlock{" + getType() + " at " + x + "," + y + "," + z + "}"; }
}
