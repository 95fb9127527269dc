// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private double health = 20, absorption;
    private int remainingAir = 300;
    private Player killer;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final AttributeInstance maxHealth = new StandInAttribute(Attribute.MAX_HEALTH, 20);

    StandInLivingEntity(String name, Location location) { super(name, UUID.randomUUID(), location); }

    StandInLivingEntity(String name, UUID uuid, Location location) { super(name, uuid, location); }

    @Override public void damage(double amount) { damage(amount, null, EntityDamageEvent.DamageCause.CUSTOM); }
    @Override public void damage(double amount, Entity source) { damage(amount, source, EntityDamageEvent.DamageCause.ENTITY_ATTACK); }

    // Host action: a hit of any cause (with a source it is an EntityDamageByEntityEvent). Unless cancelled,
    // health drops by the final damage; at 0 an EntityDeathEvent fires (killer: the source if a player).
    public void damage(double amount, Entity source, EntityDamageEvent.DamageCause cause) {
        if (isDead()) return;
        EntityDamageEvent e = source == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(source, this, cause, amount);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        setLastDamageCause(e);
        // Absorption is not used up first and armor is not applied: the whole final damage comes
        // off health, floored at 0, so 20 health and 25 damage leave 0.
        health = Math.max(0, health - e.getFinalDamage());
        if (health > 0) return;
        if (source instanceof Player p) killer = p;
        // The death event carries no drops and 0 experience, where a server fills in the entity's
        // loot and dropped experience.
        EntityDeathEvent death = new EntityDeathEvent(this, new ArrayList<>(), 0);
        Bukkit.getPluginManager().callEvent(death);
        if (!death.isCancelled()) remove();
    }

    @Override public double getHealth() { return health; }
    /**
     * Takes any value and fires nothing; Bukkit throws IllegalArgumentException for health below 0
     * or above the max health.
     */
    @Override public void setHealth(double health) { this.health = health; }
    @Override public double getAbsorptionAmount() { return absorption; }
    @Override public void setAbsorptionAmount(double amount) { this.absorption = amount; }
    @Override public int getRemainingAir() { return remainingAir; }
    @Override public void setRemainingAir(int ticks) { this.remainingAir = ticks; }
    @Override public Player getKiller() { return killer; }

    // Host action (Paper has it too): who counts as the killer.
    public void setKiller(Player killer) { this.killer = killer; }

    // Fires EntityPotionEffectEvent; the effect is kept unless a listener cancels it.
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        EntityPotionEffectEvent e = new EntityPotionEffectEvent(this, old, effect, EntityPotionEffectEvent.Cause.PLUGIN,
                old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED, true);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }

    private static final class StandInAttribute implements AttributeInstance {
        private final Attribute attribute;
        private double base;

        StandInAttribute(Attribute attribute, double base) {
            this.attribute = attribute;
            this.base = base;
        }

        public Attribute getAttribute() { return attribute; }
        @Override public double getBaseValue() { return base; }
        @Override public void setBaseValue(double value) { this.base = value; }
        @Override public double getValue() { return base; }
    }
}
