/*
 * Holds one armor enchantment's lookup key, shown name, armor slot and short text.
 */
package de.branotor.progressionenchant.armorenchant;

public record ArmorEnchant(
        String key,          // z.B. "staubmantel"
        String displayName,  // z.B. "Staubmantel"
        ArmorEnchantSlot slot,
        String shortDescription
) {}
