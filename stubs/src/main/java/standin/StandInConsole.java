// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

// The server console: has every permission, prints what it is sent and keeps it (messages()).
public final class StandInConsole implements ConsoleCommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    public List<String> messages() { return messages; }

    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }

    @Override
    public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
