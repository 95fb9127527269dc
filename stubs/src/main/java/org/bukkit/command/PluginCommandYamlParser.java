// Stand-in for the Bukkit 1.21 API (not the real server): only what ProgressionEnchant calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

    // The commands of plugin.yml with their description, usage and permission.
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand cmd = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> props = e.getValue();
            if (props.get("description") != null) cmd.setDescription(props.get("description").toString());
            if (props.get("usage") != null) cmd.setUsage(props.get("usage").toString());
            if (props.get("permission") != null) cmd.setPermission(props.get("permission").toString());
            commands.add(cmd);
        }
        return commands;
    }
}
