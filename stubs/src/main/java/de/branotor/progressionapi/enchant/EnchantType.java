// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.enchant;

public enum EnchantType {
    MENDING, LUCKY_DROP, CAREFUL_HARVEST, TIMBER, NACHWUCHS
}
