// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

final class StandInServicesManager implements ServicesManager {
    // Highest priority first; equal priorities in registration order.
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Unlike Bukkit's own services manager, registering here fires no service register event,
        // and unregistering below fires no unregister event.
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        providers.sort(null);
    }

    @Override
    public void unregisterAll(Plugin plugin) { providers.removeIf(r -> r.getPlugin() == plugin); }

    @Override
    public void unregister(Object provider) { providers.removeIf(r -> r.getProvider() == provider); }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> r : providers) {
            if (r.getService() == service) return (RegisteredServiceProvider<T>) r;
        }
        return null;
    }
}
