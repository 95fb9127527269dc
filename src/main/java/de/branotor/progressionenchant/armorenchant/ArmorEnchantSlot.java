/*
 * The four armor pieces an enchantment can belong to.
 */
package de.branotor.progressionenchant.armorenchant;

public enum ArmorEnchantSlot {
    HELMET, CHESTPLATE, LEGGINGS, BOOTS
}
