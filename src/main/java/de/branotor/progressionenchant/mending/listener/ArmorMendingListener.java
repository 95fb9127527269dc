/*
 * Repairs armor when a player kills an entity. onKill skips creative-mode killers and deaths by
 * fire, lava or hot floor. It then gathers the killer's worn armor pieces that are progression
 * tools with a mending level above zero, keeps the damaged ones and picks one at random. A
 * configurable per-level chance decides whether that piece is repaired. The repair amount is
 * clamped between one and a configured cap, then subtracted from the item's damage, and ArmorSlot
 * pairs each slot's getter and setter so the chosen piece can be re-read and written back.
 */
package de.branotor.progressionenchant.mending.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;
import de.branotor.progressionenchant.mending.MendingKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * ProgressionEnchant: Armor-mending trigger on combat kills.
 * - Triggers a random chance to repair ONE damaged armor piece, but only if that piece has PE mending.
 */
public final class ArmorMendingListener implements Listener {

    /**
     * Shared by the random piece choice and the chance roll; one instance per listener.
     */
    private final Random rnd = new Random();

    /**
     * MONITOR with ignoreCancelled means it runs after other handlers and only for deaths no
     * plugin cancelled; it changes the killer's armor, not the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKill(EntityDeathEvent e) {
        // getKiller is null for deaths not caused by a player, so mob-on-mob and environmental
        // kills never repair anything.
        Player killer = e.getEntity().getKiller();
        if (killer == null) return;

        // do nothing in creative
        if (killer.getGameMode() == GameMode.CREATIVE) return;

        // skip fire/lava/hot-floor deaths
        EntityDamageEvent last = e.getEntity().getLastDamageCause();
        // A missing last-damage cause yields null, which is treated as not fire-like, so such
        // deaths still count.
        EntityDamageEvent.DamageCause cause = (last != null) ? last.getCause() : null;
        if (cause != null && isFireLike(cause)) return;

        PlayerInventory inv = killer.getInventory();

        // gather PE-enchanted armor candidates
        List<ArmorSlot> candidates = new ArrayList<>(4);
        // Each slot is offered in fixed order; addCandidate drops empty slots, non-progression
        // tools and pieces without a mending level.
        addCandidate(candidates, ArmorSlot.HELMET, inv.getHelmet());
        addCandidate(candidates, ArmorSlot.CHESTPLATE, inv.getChestplate());
        addCandidate(candidates, ArmorSlot.LEGGINGS, inv.getLeggings());
        addCandidate(candidates, ArmorSlot.BOOTS, inv.getBoots());

        if (candidates.isEmpty()) return;

        // collect damaged ones
        List<ArmorSlot> damaged = new ArrayList<>(candidates.size());
        for (ArmorSlot s : candidates) {
            ItemStack it = s.get(inv);
            if (it == null || it.getType().isAir()) continue;
            if (!it.hasItemMeta()) continue;
            ItemMeta meta = it.getItemMeta();
            // Only pieces with damage above zero qualify, so a fully repaired piece never uses up
            // the single trigger.
            if (meta instanceof Damageable d && d.getDamage() > 0) {
                damaged.add(s);
            }
        }
        if (damaged.isEmpty()) return;

        // pick a random damaged PE piece
        ArmorSlot slot = damaged.get(rnd.nextInt(damaged.size()));
        ItemStack armor = slot.get(inv);
        if (armor == null || armor.getType().isAir() || !armor.hasItemMeta()) return;

        // The level selects both the chance key and the repair-amount key below.
        int level = MendingKeys.getLevel(armor);
        if (level <= 0) return;

        // chance gate
        double chance = Main.INSTANCE.mendingCfg()
                .getDouble("mending.trigger-chance." + level, defaultChance(level));
        // A chance at or below zero disables the trigger and values above one are capped; with
        // level 3 and no config entry the default 0.32 applies, so nextDouble in [0,1) passes
        // about 32% of kills.
        if (chance <= 0) return;
        if (chance > 1) chance = 1;
        if (rnd.nextDouble() >= chance) return;

        // Repair per trigger defaults to 8, is raised to at least 1 and cut to the cap (default
        // 12): a configured 20 becomes 12.
        int repair = Main.INSTANCE.mendingCfg().getInt("mending.repair-per-trigger." + level, 8);
        if (repair < 1) repair = 1;
        int cap = Main.INSTANCE.mendingCfg().getInt("mending.max-repair-per-trigger", 12);
        if (cap < 1) cap = 1;
        if (repair > cap) repair = cap;

        ItemMeta meta = armor.getItemMeta();
        if (!(meta instanceof Damageable d)) return;

        int current = d.getDamage();
        if (current <= 0) return;

        // Damage never goes below zero: damage 5 with repair 8 becomes 0, damage 30 becomes 22.
        d.setDamage(Math.max(0, current - repair));
        armor.setItemMeta(d);
        // Writes the stack back through the same slot it was read from, after setItemMeta stored
        // the new damage.
        slot.set(inv, armor);
    }

    /**
     * Adds the slot only when it holds a non-air progression tool with item meta and a mending
     * level of at least 1.
     */
    private void addCandidate(List<ArmorSlot> out, ArmorSlot slot, ItemStack it) {
        if (it == null || it.getType() == Material.AIR) return;
        if (!it.hasItemMeta()) return;
        if (!ProgressionToolBridge.isProgressionTool(it)) return;
        if (MendingKeys.getLevel(it) <= 0) return;
        out.add(slot);
    }

    /**
     * Fallback chances per level when the config has no entry; levels outside 1 to 6 get 0.30.
     */
    private double defaultChance(int level) {
        return switch (level) {
            case 1 -> 0.25;
            case 2 -> 0.28;
            case 3 -> 0.32;
            case 4 -> 0.36;
            case 5 -> 0.40;
            case 6 -> 0.45;
            default -> 0.30;
        };
    }

    /**
     * Fire, fire tick, lava and hot floor count as fire-like deaths and block the repair.
     */
    private boolean isFireLike(EntityDamageEvent.DamageCause c) {
        return c == EntityDamageEvent.DamageCause.FIRE
                || c == EntityDamageEvent.DamageCause.FIRE_TICK
                || c == EntityDamageEvent.DamageCause.LAVA
                || c == EntityDamageEvent.DamageCause.HOT_FLOOR;
    }

    /**
     * Each constant overrides get and set for its own armor slot, so onKill can store a slot
     * choice and later re-read and write that exact slot.
     */
    private enum ArmorSlot {
        HELMET {
            @Override ItemStack get(PlayerInventory inv) { return inv.getHelmet(); }
            @Override void set(PlayerInventory inv, ItemStack it) { inv.setHelmet(it); }
        },
        CHESTPLATE {
            @Override ItemStack get(PlayerInventory inv) { return inv.getChestplate(); }
            @Override void set(PlayerInventory inv, ItemStack it) { inv.setChestplate(it); }
        },
        LEGGINGS {
            @Override ItemStack get(PlayerInventory inv) { return inv.getLeggings(); }
            @Override void set(PlayerInventory inv, ItemStack it) { inv.setLeggings(it); }
        },
        BOOTS {
            @Override ItemStack get(PlayerInventory inv) { return inv.getBoots(); }
            @Override void set(PlayerInventory inv, ItemStack it) { inv.setBoots(it); }
        };

        abstract ItemStack get(PlayerInventory inv);
        abstract void set(PlayerInventory inv, ItemStack it);
    }
}
