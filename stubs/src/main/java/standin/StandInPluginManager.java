// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

// Events go to every @EventHandler whose parameter type accepts them: by priority, then registration order.
final class StandInPluginManager implements PluginManager {
    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled, Plugin plugin) {}

    private final StandInServer server;
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Plugin> plugins = new ArrayList<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, which throws IllegalPluginAccessException for a plugin that is not
        // enabled, this registers listeners at any time.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled(), plugin));
        }
    }

    @Override
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : new ArrayList<>(handlers)) {
                if (h.priority() != priority || !h.type().isInstance(event)) continue;
                if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method().invoke(h.listener(), event);
                } catch (InvocationTargetException ex) {
                    server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                            + h.plugin().getDescription().getFullName(), ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    List<Plugin> plugins() { return plugins; }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (!plugins.contains(plugin)) plugins.add(plugin);
        if (plugin.isEnabled()) return;
        try {
            // Unlike a server, no PluginEnableEvent follows.
            StandInServer.call(plugin, "setEnabled", true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    // As a server does: onDisable, then the plugin's tasks, services and listeners go.
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            // Unlike a server, this fires no PluginDisableEvent.
            StandInServer.call(plugin, "setEnabled", false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }
}
