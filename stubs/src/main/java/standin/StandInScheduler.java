// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// Tasks run only when the host advances ticks: runTask on the next tick, runTaskLater(d) d ticks later.
final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long due;
        boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long due) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.due = due;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; tasks.remove(this); }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // No checks here: Bukkit's server scheduler rejects a null plugin or task and a plugin
        // that is not enabled, while this one accepts them.
        Task t = new Task(nextId++, plugin, task, currentTick + Math.max(1, delay));
        tasks.add(t);
        return t;
    }

    @Override
    public void cancelTask(int taskId) {
        for (Task t : new ArrayList<>(tasks)) if (t.id == taskId) t.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(tasks)) if (t.owner == plugin) t.cancel();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due = new ArrayList<>();
            for (Task t : tasks) if (t.due <= currentTick) due.add(t);
            tasks.removeAll(due);
            for (Task t : due) {
                if (t.cancelled) continue;
                try {
                    t.runnable.run();
                } catch (Throwable ex) {
                    server.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName() + " generated an exception", ex);
                }
            }
        }
    }
}
