// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.item.CustomItemService;
import org.bukkit.inventory.ItemStack;

// The custom item service that the ProgressionAPI plugin offers, kept in memory.
public final class StandInCustomItemService implements CustomItemService {
    private record Entry(CustomItemProvider provider, int priority) {}

    // Highest priority first.
    private final List<Entry> entries = new ArrayList<>();

    @Override
    public void registerProvider(CustomItemProvider provider, int priority) {
        unregisterProvider(provider);
        entries.add(new Entry(provider, priority));
        entries.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
    }

    @Override
    public void unregisterProvider(CustomItemProvider provider) { entries.removeIf(e -> e.provider() == provider); }

    public List<CustomItemProvider> getProviders() {
        List<CustomItemProvider> out = new ArrayList<>();
        for (Entry e : entries) out.add(e.provider());
        return out;
    }

    // The first provider (by priority) that knows the id makes the item.
    public Optional<ItemStack> create(String id, int amount) {
        for (Entry e : entries) {
            Optional<ItemStack> item = e.provider().create(id, amount);
            if (item.isPresent()) return item;
        }
        return Optional.empty();
    }
}
