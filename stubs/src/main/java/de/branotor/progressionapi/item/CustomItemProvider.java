// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.item;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface CustomItemProvider {
    String getProviderId();
    Optional<ItemStack> create(String id, int amount);
    Collection<String> getKnownIds();
}
