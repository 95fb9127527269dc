package de.branotor.progressionenchant.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab completion for /pe: only the first argument is completed, by prefix and ignoring case.
 */
public class PeTabCompleter implements TabCompleter {

    private static final List<String> SUBS = List.of("debughand", "reload");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Leere Liste statt null, sonst schlägt der Server Spielernamen vor.
        if (args.length != 1) return Collections.emptyList();

        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String s : SUBS) {
            if (s.startsWith(prefix)) out.add(s);
        }
        return out;
    }
}
