// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

// Blocks by coordinates (AIR until set) and the entities in the world.
public final class StandInWorld implements World {
    private record Pos(int x, int y, int z) {}

    private final String name;
    private final Map<Pos, StandInBlock> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    StandInWorld(String name) { this.name = name; }

    @Override public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Pos(x, y, z), p -> new StandInBlock(this, x, y, z));
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The drop sits exactly at the given location, whereas Bukkit's dropItemNaturally shifts
        // it by a small random offset.
        StandInItem drop = new StandInItem(location.clone(), item.clone());
        entities.add(drop);
        return drop;
    }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }

    // Host action: a plain mob (a LivingEntity with 20 health) at the location.
    public StandInLivingEntity spawnMob(Location location) {
        StandInLivingEntity mob = new StandInLivingEntity("Zombie", location.clone());
        entities.add(mob);
        return mob;
    }

    void add(Entity e) { entities.add(e); }

    void remove(Entity e) { entities.remove(e); }
}
