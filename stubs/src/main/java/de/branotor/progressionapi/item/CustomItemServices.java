// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.item;

import java.util.Optional;

import org.bukkit.Bukkit;

public final class CustomItemServices {
    private CustomItemServices() {}

    // The service ProgressionAPI registered, if that plugin is present.
    public static Optional<CustomItemService> get() {
        return Optional.ofNullable(Bukkit.getServicesManager().load(CustomItemService.class));
    }
}
