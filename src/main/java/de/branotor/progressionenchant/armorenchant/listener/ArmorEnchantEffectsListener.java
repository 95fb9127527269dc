/*
 * Applies armor-enchant effects to players wearing at least one progression armor piece, by
 * handling damage, entity hits, potion effects, air changes and kills at HIGHEST priority. Each
 * handler reads enchant levels through level(), which takes the highest level found on any worn
 * armor piece. Timed effects go through ready(), whose per-player cooldown map is shared by all
 * handlers. Inside onDamage, most changes to entity state are scheduled for the next tick with
 * BukkitRunnable. Two guard sets stop the listener from reprocessing its own actions:
 * ignoreCustomDamage for delayed damage and reapplying for shortened potion effects.
 */
package de.branotor.progressionenchant.armorenchant.listener;

import de.branotor.progressionenchant.Main;
import de.branotor.progressionenchant.armorenchant.ArmorEnchant;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantKeys;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.armorenchant.item.ArmorEnchantPageUtil;
import de.branotor.progressionenchant.bridge.ProgressionToolBridge;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityAirChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;

/**
 * Holds no per-event state besides the two guard sets and the cooldown map, so one instance serves
 * every player.
 */
public final class ArmorEnchantEffectsListener implements Listener {
    /**
     * Keyed by "uuid:enchantKey" and valued with the millis of the last successful ready() call.
     * Entries are only overwritten, never removed.
     */
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Holds players who are currently taking a slice of delayed damage from scheduleDelayedDamage.
     * onDamage skips CUSTOM-cause damage for them so that slice is not reduced or split again.
     */
    private final Set<UUID> ignoreCustomDamage = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // players whose shortened effect is currently being re-applied by this listener
    private final Set<UUID> reapplying = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Players without any progression armor skip every enchant, even if some piece carries an
        // enchant level.
        if (!hasAnyProgressionArmor(p)) return;
        // The set entry lasts one tick past each delayed hit, so any other CUSTOM damage to that
        // player in the same window is also left untouched.
        if (ignoreCustomDamage.contains(p.getUniqueId()) && e.getCause() == EntityDamageEvent.DamageCause.CUSTOM) return;

        // Starts from the damage after vanilla reductions. At the end the base damage is scaled by
        // the same factor, so those reductions are not applied twice.
        double finalDmg = e.getFinalDamage();
        double dmg = finalDmg;

        // Pre-mitigation
        int hex = level(p, "hexenbann");
        // The reductions below multiply together. For example, WITHER damage with hexenbann 2
        // (factor 0.9) and knochennaehte 2 (factor 0.84) ends at 0.756 of the hit.
        if (hex > 0 && isMagicLike(e.getCause())) dmg *= (1.0 - 0.05 * hex);

        int stahl = level(p, "stahlhaut");
        if (stahl > 0 && isExplosion(e.getCause())) dmg *= (1.0 - 0.07 * stahl);

        int kugel = level(p, "kugelweste");
        if (kugel > 0 && e.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) dmg *= (1.0 - 0.06 * kugel);

        int hitze = level(p, "hitzeschutz");
        if (hitze > 0 && isFireLike(e.getCause())) {
            dmg *= (1.0 - 0.08 * hitze);
            // reduce fire ticks
            int reduce = 20 * hitze;
            // Runs one tick later, taking 20 fire ticks per level off whatever burn time remains
            // then. It never goes below zero.
            new BukkitRunnable() { @Override public void run() { p.setFireTicks(Math.max(0, p.getFireTicks() - reduce)); } }.runTask(Main.INSTANCE);
        }

        int kalt = level(p, "kaelteschutz");
        if (kalt > 0 && e.getCause() == EntityDamageEvent.DamageCause.FREEZE) {
            dmg *= (1.0 - 0.10 * kalt);
            int reduce = 20 * kalt;
            new BukkitRunnable() { @Override public void run() {
                // Any Throwable from the freeze-tick calls is swallowed, so a failure here only
                // skips the freeze reduction.
                try { p.setFreezeTicks(Math.max(0, p.getFreezeTicks() - reduce)); } catch (Throwable ignored) {}
            } }.runTask(Main.INSTANCE);
        }

        int knochen = level(p, "knochennaehte");
        if (knochen > 0 && isDotLike(e.getCause())) dmg *= (1.0 - 0.08 * knochen);

        int lunge = level(p, "eisenlunge");
        if (lunge > 0 && e.getCause() == EntityDamageEvent.DamageCause.DROWNING) dmg *= (1.0 - 0.10 * lunge);

        int stoss = level(p, "stossdaempfer");
        if (stoss > 0 && e.getCause() == EntityDamageEvent.DamageCause.FALL) dmg *= (1.0 - 0.12 * stoss);

        int waechter = level(p, "waechtergeist");
        // The ally check in hasNearbyAlly counts a teammate within 8 blocks. At level 3 this gives
        // 6% off any damage cause.
        if (waechter > 0 && hasNearbyAlly(p, 8.0)) dmg *= (1.0 - 0.02 * waechter);

        int sheriff = level(p, "eid_des_sheriffs");
        // ready() is checked first, so the 20 s cooldown starts even when no wounded ally is
        // found.
        if (sheriff > 0 && ready(p.getUniqueId(), "eid_des_sheriffs", 20000)) {
            // Looks for a teammate at or below 8 health within 8 blocks. That ally gets absorption
            // and regeneration, and the wearer gets resistance.
            Player ally = nearbyAllyBelow(p, 8.0, 8.0);
            if (ally != null) {
                new BukkitRunnable() { @Override public void run() {
                    if (!ally.isOnline()) return;
                    ally.setAbsorptionAmount(Math.max(ally.getAbsorptionAmount(), 2.0 + 0.5 * sheriff));
                    ally.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40 + 10 * sheriff, 0, true, true, true));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 30 + 10 * sheriff, 0, true, true, true));
                } }.runTask(Main.INSTANCE);
            }
        }

        int blutpakt = level(p, "blutpakt");
        if (blutpakt > 0) {
            double ratio = 0.10 * blutpakt;
            // Based on the damage already reduced above. Level 2 gives 20% of the hit, capped at
            // 8.0. Absorption already above the cap is kept.
            double gain = dmg * ratio;
            // Example: level 2 and a 10 damage hit give gain 2.0 with cap 8.0. At 7 absorption the
            // result is min(8, 9) = 8. At 9 absorption the result stays 9.
            double cap = 4.0 * blutpakt;
            new BukkitRunnable() { @Override public void run() {
                double cur = p.getAbsorptionAmount();
                p.setAbsorptionAmount(Math.max(cur, Math.min(cap, cur + gain)));
            }
            }.runTask(Main.INSTANCE);
        }

        int delay = level(p, "schmerzverzoegerung");
        // VOID damage is never split, so falling out of the world still lands in full.
        if (delay > 0 && e.getCause() != EntityDamageEvent.DamageCause.VOID) {
            double pct = 0.06 * delay;
            double delayed = dmg * pct;
            // The removed share is dealt later as six small hits over 60 ticks. The checks below
            // see only the part that remains now.
            dmg -= delayed;
            // Shares of 0.01 or less are dropped instead of being scheduled.
            if (delayed > 0.01) scheduleDelayedDamage(p, delayed, 60);
        }

        int letzte = level(p, "letzte_chance");
        if (letzte > 0) {
            double health = p.getHealth();
            // Compares the hit after all reductions so far, including the delayed share.
            // Sandsturmkrone and stumme_glocke are applied later and are not part of this check.
            if (dmg >= health) {
                // The cooldown shrinks by 30 s per level: level 1 gives 270 s and level 3 gives
                // 210 s.
                long cd = (300L - 30L*letzte) * 1000L;
                if (ready(p.getUniqueId(), "letzte_chance", cd)) {
                    // Cancelling the event keeps the player alive. Effects already scheduled
                    // above, such as delayed damage or fire-tick reduction, still run.
                    e.setCancelled(true);
                    new BukkitRunnable() { @Override public void run() {
                        double max = 20.0;
                        try { if (p.getAttribute(Attribute.MAX_HEALTH) != null) max = p.getAttribute(Attribute.MAX_HEALTH).getValue(); } catch (Throwable ignored) {}
                        // The inner min with 1.0 makes the result 1.0 whatever max is, so the
                        // player is always left at one health point.
                        p.setHealth(Math.max(1.0, Math.min(max, 1.0)));
                        p.setAbsorptionAmount(Math.max(p.getAbsorptionAmount(), 6.0));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 1, true, true, true));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 0, true, true, true));
                    }
                    }.runTask(Main.INSTANCE);
                    // Returning here skips the remaining effects and the final damage rescale,
                    // since the event is already cancelled.
                    return;
                }
            }
        }

        int pulver = level(p, "pulverfass");
        if (pulver > 0) {
            // Predicts health after this hit. A result of 8 or less (four hearts) triggers the
            // knockback shockwave, at most once per 15 s.
            double after = Math.max(0.0, p.getHealth() - dmg);
            if (after <= 8.0 && ready(p.getUniqueId(), "pulverfass", 15000)) {
                new BukkitRunnable() { @Override public void run() { shockwave(p, 3.5 + 0.2 * pulver); } }.runTask(Main.INSTANCE);
            }
        }

        int adrLow = level(p, "adrenalin");
        if (adrLow > 0) {
            double after = Math.max(0.0, p.getHealth() - dmg);
            // ready() is checked before roll(), so a failed roll still uses up the 15 s cooldown.
            // Level 2 gives a 30% chance.
            if (after <= 6.0 && ready(p.getUniqueId(), "adrenalin_low", 15000) && roll(0.20 + 0.05*adrLow)) {
                new BukkitRunnable() { @Override public void run() {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40 + 10 * adrLow, 0, true, true, true));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 30 + 10 * adrLow, 0, true, true, true));
                } }.runTask(Main.INSTANCE);
            }
        }

        int sand = level(p, "sandsturmkrone");
        if (sand > 0 && p.isSprinting()) {
            dmg *= (1.0 - 0.05 * sand);
            // Applied right away rather than scheduled, and it fires on every hit taken while
            // sprinting.
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 + 10*sand, 0, true, true, true));
        }

        int glocke = level(p, "stumme_glocke");
        if (glocke > 0 && e.getCause() == EntityDamageEvent.DamageCause.SONIC_BOOM) {
            dmg *= (1.0 - 0.10 * glocke);
        }

        // Scales the base damage by dmg/finalDmg so vanilla reductions still apply once. Example:
        // base 10, final 6 and dmg 3 give a base of 5. Large levels can push a factor below zero;
        // Math.max clamps that to no damage. A zero final damage leaves the event as it is.
        if (finalDmg > 0) e.setDamage(e.getDamage() * Math.max(0.0, dmg) / finalDmg);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamageByEntity(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (!hasAnyProgressionArmor(p)) return;

        // Only a living damager or the living shooter of a projectile counts. Other damagers give
        // null and skip every retaliation effect.
        LivingEntity attacker = attacker(e.getDamager());

        if (attacker != null) {
            int frost = level(p, "frostschild");
            if (frost > 0 && roll(0.10 * frost)) {
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40 + 10*frost, 0, true, true, true));
            }

            int ritt = level(p, "ritterschwur");
            if (ritt > 0 && roll(0.08 * ritt)) {
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 50 + 10*ritt, 0, true, true, true));
            }

            int zeit = level(p, "staub_der_zeit");
            // The 2 s cooldown is taken before the chance roll, so it restarts on every hit that
            // passes ready(), hit or miss.
            if (zeit > 0 && ready(p.getUniqueId(), "staub_der_zeit", 2000) && roll(0.10 + 0.02*zeit)) {
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 30 + 15*zeit, 0, true, true, true));
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 30 + 15*zeit, 0, true, true, true));
            }

            int spiegel = level(p, "spiegelfluch");
            if (spiegel > 0 && roll(0.06 * spiegel)) {
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40 + 10*spiegel, 0, true, true, true));
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40 + 10*spiegel, 0, true, true, true));
            }

            int dornen = level(p, "dornenkranz");
            if (dornen > 0 && e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                // Reflects a share of the final damage as this moment sees it: 4% per level, so 10
                // damage at level 3 returns 1.2. The wearer is passed as the source of the
                // reflected damage.
                double ref = e.getFinalDamage() * (0.04 * dornen);
                if (ref > 0) attacker.damage(ref, p);
                // Boots wear by one point on each melee hit while this enchant is active, even
                // when nothing is reflected.
                damageBoots(p, 1);
            }

            int schritt = level(p, "schattenschritt");
            if (schritt > 0 && ready(p.getUniqueId(), "schattenschritt", 2500)) {
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 + 10*schritt, 0, true, true, true));
            }

            int dbl = level(p, "schattendouble");
            // Needs at least 6 final damage. The cooldown is checked last, so it starts only after
            // the chance roll succeeds.
            if (dbl > 0 && e.getFinalDamage() >= 6.0 && roll(0.05 * dbl) && ready(p.getUniqueId(), "schattendouble", 10000)) {
                // Halves the base damage of this event, on top of whatever the other damage
                // handler does to it.
                e.setDamage(e.getDamage() * 0.5);
                p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 20 + 5*dbl, 0, true, true, true));
            }

            int stoss = level(p, "stossdaempfer");
            if (stoss > 0 && e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                new BukkitRunnable() { @Override public void run() {
                    Vector v = p.getVelocity();
                    // Runs next tick, after knockback has been applied, and shrinks the velocity
                    // by 10% per level.
                    p.setVelocity(v.multiply(1.0 - 0.10 * stoss));
                } }.runTask(Main.INSTANCE);
            }

            int grab = level(p, "grabraeuber_siegel");
            // Only non-player attackers can yield fragments.
            if (grab > 0 && !(attacker instanceof Player) && ready(p.getUniqueId(), "grabraeuber_siegel", 5000) && roll(0.08 * grab)) {
                dropRandomFragment(p, 1);
            }
        }

        // This check runs even without a living attacker, so any projectile hit while sneaking is
        // eligible.
        if (e.getCause() == EntityDamageEvent.DamageCause.PROJECTILE && p.isSneaking()) {
            int nebel = level(p, "nebeltritt");
            if (nebel > 0 && roll(0.10 * nebel) && ready(p.getUniqueId(), "nebeltritt", 1500)) {
                e.setCancelled(true);
                // De-spawn the projectile if possible
                if (e.getDamager() instanceof Projectile proj) {
                    proj.remove();
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPotion(EntityPotionEffectEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Skips events caused by reapply() itself. Without this, each shortened copy would be
        // shortened again.
        if (reapplying.contains(p.getUniqueId())) return;
        if (!hasAnyProgressionArmor(p)) return;
        if (e.getNewEffect() == null) return;
        // Only new or changed effects are examined; removals and clears pass through.
        if (e.getAction() != EntityPotionEffectEvent.Action.ADDED && e.getAction() != EntityPotionEffectEvent.Action.CHANGED) return;

        PotionEffect ne = e.getNewEffect();
        PotionEffectType type = ne.getType();
        if (type == null) return;

        int staub = level(p, "staubmantel");
        if (staub > 0 && (type.equals(PotionEffectType.BLINDNESS) || type.equals(PotionEffectType.DARKNESS))) {
            // Each level adds a 10% chance to block blindness or darkness outright.
            if (roll(0.10 * staub)) { e.setCancelled(true); return; }
            // Each level cuts 25%, so 200 ticks at level 2 become 100. From level 4 the result is
            // clamped to a single tick.
            int newDur = (int) Math.max(1, ne.getDuration() * (1.0 - 0.25 * staub));
            // The original event is cancelled and a shortened copy with the same amplifier and
            // display flags is added in its place.
            e.setCancelled(true);
            reapply(p, new PotionEffect(type, newDur, ne.getAmplifier(), ne.isAmbient(), ne.hasParticles(), ne.hasIcon()));
            return;
        }

        int fluch = level(p, "fluchbrecher");
        if (fluch > 0 && isNegativeEffect(type)) {
            if (roll(0.05 * fluch)) { e.setCancelled(true); return; }
            // Each level cuts 15%, so 200 ticks at level 3 become 110.
            int newDur = (int) Math.max(1, ne.getDuration() * (1.0 - 0.15 * fluch));
            e.setCancelled(true);
            // Stumme Glocke may still block darkness; then no shortened copy is added.
            if (type.equals(PotionEffectType.DARKNESS) && roll(0.07 * level(p, "stumme_glocke"))) return;
            reapply(p, new PotionEffect(type, newDur, ne.getAmplifier(), ne.isAmbient(), ne.hasParticles(), ne.hasIcon()));
            return;
        }

        int glocke = level(p, "stumme_glocke");
        if (glocke > 0 && type.equals(PotionEffectType.DARKNESS) && roll(0.07 * glocke)) {
            // Reached only when fluchbrecher did not handle the effect, so cancelling blocks it.
            e.setCancelled(true);
        }
    }

    // adds the effect without this listener handling the resulting potion event again
    private void reapply(Player p, PotionEffect effect) {
        // The guard lasts only for the synchronous addPotionEffect call. The finally block clears
        // it even if that call throws.
        reapplying.add(p.getUniqueId());
        try {
            p.addPotionEffect(effect);
        } finally {
            reapplying.remove(p.getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAir(EntityAirChangeEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (!hasAnyProgressionArmor(p)) return;
        int lunge = level(p, "eisenlunge");
        if (lunge <= 0) return;
        int cur = p.getRemainingAir();
        int next = e.getAmount();
        // Only air loss is changed; refilling air passes through untouched.
        if (next < cur) {
            // loss occurred this tick
            int loss = (cur - next);
            // Each level absorbs one air point of loss per change. Example: 300 to 299 at level 2
            // gives max(0, 1 - 2) = 0, so air stays at 300.
            int reduced = Math.max(0, loss - lunge);
            e.setAmount(cur - reduced);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onKill(EntityDeathEvent e) {
        Player killer = e.getEntity().getKiller();
        // Only kills credited to a player count.
        if (killer == null) return;
        if (!hasAnyProgressionArmor(killer)) return;
        EntityDamageEvent last = e.getEntity().getLastDamageCause();
        EntityDamageEvent.DamageCause cause = last != null ? last.getCause() : null;
        // A kill counts as clean unless the last damage was fire-like or suffocation. A missing
        // damage cause also counts as clean.
        boolean clean = cause == null || !(isFireLike(cause) || cause == EntityDamageEvent.DamageCause.SUFFOCATION);

        int beute = level(killer, "beutegier");
        // This fragment roll ignores the clean flag, unlike pluendererfluch below.
        if (beute > 0 && roll(0.06 * beute)) {
            dropRandomFragment(killer, 1);
        }
        int pluender = level(killer, "pluendererfluch");
        if (pluender > 0 && clean && roll(0.10 * pluender)) {
            dropRandomFragment(killer, 1);
        }
        int adr = level(killer, "adrenalin");
        if (adr > 0 && roll(0.15 * adr)) {
            killer.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40 + 10 * adr, 0, true, true, true));
            killer.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40 + 10 * adr, 0, true, true, true));
        }
        // Beute-XP-Bonus
        if (beute > 0) {
            // Rounds 5% per level of the dropped experience. Example: 10 exp at level 2 gives
            // round(1.0) = 1, so 11 drops. This bonus does not depend on the fragment roll above.
            int extra = (int) Math.round(e.getDroppedExp() * (0.05 * beute));
            e.setDroppedExp(e.getDroppedExp() + Math.max(0, extra));
        }
    }

    /**
     * Returns the highest level of the enchant on any worn piece; levels are not added together.
     * Unknown keys give 0, which disables the effect.
     */
    private int level(Player p, String key) {
        ArmorEnchant e = ArmorEnchantRegistry.byKey(key);
        if (e == null) return 0;
        int best = 0;
        for (ItemStack it : p.getInventory().getArmorContents()) {
            if (it == null) continue;
            int lvl = ArmorEnchantKeys.getLevel(it, e);
            if (lvl > best) best = lvl;
        }
        return best;
    }

    private boolean hasAnyProgressionArmor(Player p) {
        PlayerInventory inv = p.getInventory();
        for (ItemStack it : inv.getArmorContents()) {
            if (it == null) continue;
            // Stops at the first progression piece, so the order of armor slots does not matter.
            if (ProgressionToolBridge.isProgressionTool(it)) return true;
        }
        return false;
    }

    private static LivingEntity attacker(Entity damager) {
        if (damager instanceof LivingEntity le) return le;
        if (damager instanceof Projectile proj && proj.getShooter() instanceof LivingEntity shooter) return shooter;
        return null;
    }

    /**
     * Returns true and records the current time when the cooldown has passed. Two calls in the
     * same window therefore only let the first one through.
     */
    private boolean ready(UUID uuid, String key, long cooldownMs) {
        // A cooldown of zero or less never blocks and is never recorded.
        if (cooldownMs <= 0) return true;
        String k = uuid + ":" + key;
        long now = System.currentTimeMillis();
        Long last = cooldowns.get(k);
        if (last != null && now - last < cooldownMs) return false;
        cooldowns.put(k, now);
        return true;
    }

    private boolean roll(double chance) {
        if (chance <= 0) return false;
        // Chances of 1.0 or more always succeed. This covers high levels, such as frostschild at
        // level 10.
        if (chance >= 1.0) return true;
        return ThreadLocalRandom.current().nextDouble() < chance;
    }

    private boolean isMagicLike(EntityDamageEvent.DamageCause c) {
        return c == EntityDamageEvent.DamageCause.MAGIC || c == EntityDamageEvent.DamageCause.WITHER || c == EntityDamageEvent.DamageCause.DRAGON_BREATH || c == EntityDamageEvent.DamageCause.SONIC_BOOM;
    }
    private boolean isExplosion(EntityDamageEvent.DamageCause c) {
        return c == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION || c == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION;
    }
    private boolean isFireLike(EntityDamageEvent.DamageCause c) {
        return c == EntityDamageEvent.DamageCause.FIRE || c == EntityDamageEvent.DamageCause.FIRE_TICK || c == EntityDamageEvent.DamageCause.LAVA || c == EntityDamageEvent.DamageCause.HOT_FLOOR;
    }
    private boolean isDotLike(EntityDamageEvent.DamageCause c) {
        return c == EntityDamageEvent.DamageCause.POISON || c == EntityDamageEvent.DamageCause.WITHER || c == EntityDamageEvent.DamageCause.MAGIC;
    }
    private boolean isNegativeEffect(PotionEffectType t) {
        if (t == null) return false;
        return t.equals(PotionEffectType.POISON) || t.equals(PotionEffectType.WITHER) || t.equals(PotionEffectType.SLOWNESS)
                || t.equals(PotionEffectType.WEAKNESS) || t.equals(PotionEffectType.BLINDNESS) || t.equals(PotionEffectType.DARKNESS)
                || t.equals(PotionEffectType.HUNGER) || t.equals(PotionEffectType.MINING_FATIGUE);
    }

    /**
     * Splits total damage into six equal hits, spaced totalTicks/6 apart. With 60 ticks they land
     * at 10, 20 … 60, and a delayed 1.2 becomes 0.2 each. totalTicks below 6 gives one tick
     * between hits.
     */
    private void scheduleDelayedDamage(Player p, double total, int totalTicks) {
        UUID id = p.getUniqueId();
        int steps = 6;
        double per = total / steps;
        int stepTicks = Math.max(1, totalTicks / steps);
        for (int i = 1; i <= steps; i++) {
            final int delayTicks = i * stepTicks;
            new BukkitRunnable() {
                @Override public void run() {
                    // Hits whose turn comes after the player has logged out are dropped.
                    if (!p.isOnline()) return;
                    // The player is marked before damage() so onDamage lets this slice pass
                    // unchanged.
                    ignoreCustomDamage.add(id);
                    try {
                        p.damage(per);
                    } finally {
                        // Removal waits one tick instead of happening right away, so the damage
                        // event caused by damage() is still covered.
                        new BukkitRunnable() { @Override public void run() { ignoreCustomDamage.remove(id); } }.runTaskLater(Main.INSTANCE, 1L);
                    }
                }
            }.runTaskLater(Main.INSTANCE, delayTicks);
        }
    }

    private boolean hasNearbyAlly(Player p, double radius) {
        for (Entity ent : p.getNearbyEntities(radius, radius, radius)) {
            if (!(ent instanceof Player other)) continue;
            if (other.equals(p)) continue;
            try {
                Team teamA = p.getScoreboard().getEntryTeam(p.getName());
                Team teamB = other.getScoreboard().getEntryTeam(other.getName());
                // Allies must be on teams with the same name, each looked up on that player's own
                // scoreboard. Players without a team never count.
                if (teamA == null || teamB == null || !teamA.getName().equals(teamB.getName())) continue;
                return true;
            } catch (Throwable t) {
                // if anything is off, be permissive
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first player found, not the weakest. A Throwable during the team lookup returns
     * that player anyway.
     */
    private Player nearbyAllyBelow(Player p, double radius, double hpThreshold) {
        for (Entity ent : p.getNearbyEntities(radius, radius, radius)) {
            if (!(ent instanceof Player other)) continue;
            if (other.equals(p)) continue;
            if (other.getHealth() <= hpThreshold) {
                try {
                    Team teamA = p.getScoreboard().getEntryTeam(p.getName());
                    Team teamB = other.getScoreboard().getEntryTeam(other.getName());
                    if (teamA == null || teamB == null || !teamA.getName().equals(teamB.getName())) continue;
                    return other;
                } catch (Throwable t) {
                    return other;
                }
            }
        }
        return null;
    }

    private void shockwave(Player p, double radius) {
        for (Entity ent : p.getNearbyEntities(radius, radius, radius)) {
            if (!(ent instanceof LivingEntity le)) continue;
            if (le.equals(p)) continue;
            Vector dir = le.getLocation().toVector().subtract(p.getLocation().toVector());
            // Entities almost on top of the wearer are skipped because their direction cannot be
            // normalized.
            if (dir.lengthSquared() < 0.01) continue;
            dir.normalize().multiply(0.8);
            // The Y component is set after scaling, so each push is 0.8 horizontal plus a fixed
            // 0.35 upward lift.
            dir.setY(0.35);
            le.setVelocity(dir);
            le.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 30, 0, true, true, true));
        }
    }

    private void damageBoots(Player p, int amount) {
        if (amount <= 0) return;
        ItemStack boots = p.getInventory().getBoots();
        if (boots == null || boots.getType() == Material.AIR) return;
        if (!boots.hasItemMeta()) return;
        ItemMeta meta = boots.getItemMeta();
        if (meta instanceof Damageable d) {
            // Adds wear to the current damage value. The meta is written back and the boots set
            // again so the change reaches the inventory.
            d.setDamage(d.getDamage() + amount);
            boots.setItemMeta(meta);
            p.getInventory().setBoots(boots);
        }
    }

    private void dropRandomFragment(Player p, int amount) {
        if (p == null || amount <= 0) return;
        List<ArmorEnchant> all = ArmorEnchantRegistry.all();
        // An empty registry makes nextInt(0) throw IllegalArgumentException.
        ArmorEnchant chosen = all.get(ThreadLocalRandom.current().nextInt(all.size()));
        // Picks a fragment index from 1 to FRAGMENTS_PER_ENCHANT and builds the id as "fragment_N"
        // for the chosen enchant's page item.
        ItemStack it = ArmorEnchantPageUtil.create(chosen.key(), "fragment_" + (1 + ThreadLocalRandom.current().nextInt(ArmorEnchantRegistry.FRAGMENTS_PER_ENCHANT)));
        it.setAmount(amount);
        // The item is dropped at the player's feet with natural scatter rather than placed in the
        // inventory.
        p.getWorld().dropItemNaturally(p.getLocation(), it);
    }
}
