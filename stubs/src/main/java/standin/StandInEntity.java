// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    private final String name;
    private final UUID uuid;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks, freezeTicks;
    private EntityDamageEvent lastDamageCause;
    private boolean dead, op;
    private final List<String> messages = new ArrayList<>();

    StandInEntity(String name, UUID uuid, Location location) {
        this.name = name;
        this.uuid = uuid;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds and fires no event; on a server a dead entity, or one carrying
        // passengers, is not moved and false is returned.
        this.location = location.clone();
        return true;
    }

    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public int getFireTicks() { return fireTicks; }
    @Override public void setFireTicks(int ticks) { this.fireTicks = ticks; }
    @Override public int getFreezeTicks() { return freezeTicks; }
    @Override public void setFreezeTicks(int ticks) { this.freezeTicks = ticks; }

    // Entities of the same world whose position lies within x/y/z of this one.
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.getLocation();
            // A server tests bounding boxes against this entity's box grown by x, y and z; here
            // only positions are compared, so a large entity whose centre lies just outside is
            // missed.
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) out.add(e);
        }
        return out;
    }

    @Override public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    @Override public void setLastDamageCause(EntityDamageEvent event) { this.lastDamageCause = event; }
    @Override public boolean isDead() { return dead; }
    @Override public boolean isValid() { return !dead; }

    @Override
    public void remove() {
        dead = true;
        ((StandInWorld) getWorld()).remove(this);
    }

    // Messages are kept (messages()) and printed as the client shows them.
    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public List<String> messages() { return messages; }

    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public boolean hasPermission(String perm) { return op; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { this.op = value; }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + name + "}"; }
}
