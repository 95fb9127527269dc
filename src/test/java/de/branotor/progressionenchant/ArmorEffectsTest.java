/*
 * Checks what armour does during play: mending armour is repaired on kills, and each armour
 * enchant changes damage, potion durations, air loss or kill XP. Team enchants help only players
 * of the same team. Each effect is triggered through the player or a fired event, and the test
 * reads the changed health, duration, amount or item damage. Configs are edited through
 * Main.INSTANCE so every trigger is certain.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.branotor.progressionenchant.armorenchant.ArmorEnchantKeys;
import de.branotor.progressionenchant.armorenchant.ArmorEnchantRegistry;
import de.branotor.progressionenchant.mending.MendingKeys;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityAirChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInLivingEntity;
import standin.StandInPlayer;

class ArmorEffectsTest extends ServerTest {

    /**
     * Reads the wear value through the Damageable meta; a higher value means a more worn item.
     */
    private static int damage(ItemStack it) {
        return ((Damageable) it.getItemMeta()).getDamage();
    }

    /**
     * The meta is fetched only after the mending level is applied, so setItemMeta keeps the
     * mending data along with the new damage.
     */
    private static ItemStack mendingArmour(Material type, int damage) {
        ItemStack it = ptTool(type, 10);
        MendingKeys.applyToToolStatic(it, 2);
        Damageable d = (Damageable) it.getItemMeta();
        d.setDamage(damage);
        it.setItemMeta(d);
        return it;
    }

    private void kill(DamageCause cause) {
        // Deals 100 damage with the player as damager and the given cause, so the mob dies as the
        // player's kill of that kind.
        server.world().spawnMob(player.getLocation()).damage(100, player, cause);
    }

    @Test
    void aKillRepairsOneDamagedMendingArmourPieceButNotAFireKill() {
        // A chance of 1.0 makes level 2 trigger on every kill, so the repair amount is certain: 5
        // per trigger.
        Main.INSTANCE.mendingCfg().set("mending.trigger-chance.2", 1.0);
        Main.INSTANCE.mendingCfg().set("mending.repair-per-trigger.2", 5);
        PlayerInventory inv = player.getInventory();
        inv.setHelmet(mendingArmour(Material.IRON_HELMET, 40));
        inv.setBoots(mendingArmour(Material.IRON_BOOTS, 40));

        kill(DamageCause.ENTITY_ATTACK);
        // Both pieces start at 40 damage, for a total of 80. Repairing exactly one piece by 5
        // gives 75; repairing both would give 70.
        assertEquals(75, damage(inv.getHelmet()) + damage(inv.getBoots()));

        kill(DamageCause.FIRE);
        // A fire kill repairs nothing, so the total stays at 75.
        assertEquals(75, damage(inv.getHelmet()) + damage(inv.getBoots()));
    }

    // The enchant as the anvil writes it onto a PT armour piece.
    private static void enchant(ItemStack armour, String key, int level) {
        ArmorEnchantKeys.applyToArmor(armour, ArmorEnchantRegistry.byKey(key), level);
    }

    @Test
    void armourEnchantsReduceDamageByCauseShortenBadEffectsSaveAirAndRewardKills() {
        // Every enchant is at level 2. The helmet carries three and the boots carry one, so each
        // effect below comes from a single enchant.
        ItemStack helmet = ptTool(Material.IRON_HELMET, 10);
        enchant(helmet, "fluchbrecher", 2);
        enchant(helmet, "eisenlunge", 2);
        enchant(helmet, "beutegier", 2);
        ItemStack boots = ptTool(Material.IRON_BOOTS, 10);
        enchant(boots, "stossdaempfer", 2);
        player.getInventory().setHelmet(helmet);
        player.getInventory().setBoots(boots);

        // Stoßdämpfer II: fall damage -24 %, other causes untouched.
        player.damage(10, null, DamageCause.FALL);
        // 10 fall damage less 24 % is 7.6, and 20 − 7.6 = 12.4. The 5 contact damage is not
        // reduced, which leaves 7.4.
        assertEquals(12.4, player.getHealth(), 1e-9);
        player.damage(5, null, DamageCause.CONTACT);
        assertEquals(7.4, player.getHealth(), 1e-9);

        // Fluchbrecher II: a bad effect lasts 30 % shorter (or, by chance, is blocked: then it is added again).
        for (int i = 0; i < 50 && player.getPotionEffect(PotionEffectType.POISON) == null; i++) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 400, 0));
        }
        // 400 ticks less 30 % is 280. Speed is not a bad effect, so it keeps its full 400.
        assertEquals(280, player.getPotionEffect(PotionEffectType.POISON).getDuration());
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 400, 0));
        assertEquals(400, player.getPotionEffect(PotionEffectType.SPEED).getDuration());

        // Eisenlunge II: two units less air loss per change, gains untouched.
        player.setRemainingAir(300);
        // Going from 300 to 297 is a loss of 3. Two units less loss makes it 1, so the amount
        // becomes 299. The rise from 100 to 150 is a gain and passes unchanged.
        assertEquals(299, server.callEvent(new EntityAirChangeEvent(player, 297)).getAmount());
        player.setRemainingAir(100);
        assertEquals(150, server.callEvent(new EntityAirChangeEvent(player, 150)).getAmount());

        // Beutegier II: a kill drops 10 % more XP.
        StandInLivingEntity mob = server.world().spawnMob(player.getLocation());
        // Setting the killer makes the death count as the player's kill. 40 XP plus 10 % gives 44.
        mob.setKiller(player);
        assertEquals(44, server.callEvent(new EntityDeathEvent(mob, new ArrayList<>(), 40)).getDroppedExp());
    }

    @Test
    void allyEnchantsHelpPlayersOfTheSameTeamOnly() {
        ItemStack chest = ptTool(Material.IRON_CHESTPLATE, 10);
        // The chestplate carries Wächtergeist V and Eid des Sheriffs I. Bo starts wounded at 6
        // health, so Sheriff help would show up as absorption.
        enchant(chest, "waechtergeist", 5);
        enchant(chest, "eid_des_sheriffs", 1);
        player.getInventory().setChestplate(chest);
        StandInPlayer other = server.addPlayer("Bo");
        other.setHealth(6);
        server.joinTeam("Alex", "rot");
        server.joinTeam("Bo", "blau");

        // Another team nearby: no Wächtergeist reduction, no Sheriff help for the wounded player.
        player.damage(10, null, DamageCause.CONTACT);
        // One tick lets any per-tick team help run before the checks.
        server.tick(1);
        // 20 − 10 = 10 means the damage was not reduced. Zero absorption means Bo received no
        // help.
        assertEquals(10, player.getHealth(), 1e-9);
        assertEquals(0, other.getAbsorptionAmount(), 1e-9);

        // Same team: Wächtergeist V takes 10 % off.
        server.joinTeam("Bo", "rot");
        player.damage(5, null, DamageCause.CONTACT);
        // 5 damage less 10 % is 4.5, and 10 − 4.5 = 5.5.
        assertEquals(5.5, player.getHealth(), 1e-9);
    }
}
