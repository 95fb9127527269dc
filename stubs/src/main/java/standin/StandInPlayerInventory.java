// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Slots 0..35 storage (0..8 hotbar), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand.
public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private int heldSlot;

    StandInPlayerInventory() { super(41); }

    @Override int storageSize() { return 36; }

    @Override
    public ItemStack[] getArmorContents() { return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)}; }

    @Override public ItemStack getHelmet() { return getItem(39); }
    @Override public void setHelmet(ItemStack helmet) { setItem(39, helmet); }
    @Override public ItemStack getChestplate() { return getItem(38); }
    @Override public void setChestplate(ItemStack chestplate) { setItem(38, chestplate); }
    @Override public ItemStack getLeggings() { return getItem(37); }
    @Override public void setLeggings(ItemStack leggings) { setItem(37, leggings); }
    @Override public ItemStack getBoots() { return getItem(36); }
    @Override public void setBoots(ItemStack boots) { setItem(36, boots); }

    // Hands give AIR when empty, as on a real server.
    @Override public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    @Override public ItemStack getItem(EquipmentSlot slot) { return orAir(getItem(index(slot))); }
    @Override public void setItem(EquipmentSlot slot, ItemStack item) { setItem(index(slot), item); }
    @Override public int getHeldItemSlot() { return heldSlot; }
    /**
     * Unlike Bukkit, which rejects a slot outside 0..8 with IllegalArgumentException, this stores
     * any int, and getItemInMainHand then reads that raw index.
     */
    @Override public void setHeldItemSlot(int slot) { this.heldSlot = slot; }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldSlot;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case BODY -> throw new IllegalArgumentException("Players have no body slot");
        };
    }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }
}
