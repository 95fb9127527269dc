// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.attribute;

// An enum here; recent Paper has it as a registry interface with the same static field names.
public enum Attribute {
    MAX_HEALTH
}
