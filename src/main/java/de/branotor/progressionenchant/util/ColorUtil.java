/*
 * Turns '&' colour codes in config text into the section-sign codes the game renders.
 */
package de.branotor.progressionenchant.util;

import org.bukkit.ChatColor;

public final class ColorUtil {

    private ColorUtil() {}

    /** '&'-Farbcodes -> '§'-Farbcodes; null ergibt "". */
    public static String c(String s) {
        return s == null ? "" : ChatColor.translateAlternateColorCodes('&', s);
    }
}
