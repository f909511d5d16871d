/*
 * Offers tab completions for /dramelia only while the first argument is typed, returning the
 * DrameliaCommandHandler.COMMANDS names that start with the lowercased text, so "S" gives save,
 * set_upload_key and set_save_interval.
 */
package net.dramelia.commands;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Completes the first argument of /dramelia with the subcommand names.
 */
public class DrameliaCommandCompleter implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Past the first argument nothing is offered, so "dramelia save s" gets an empty list.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        String typed = args[0].toLowerCase();
        return DrameliaCommandHandler.COMMANDS.keySet().stream().filter(name -> name.startsWith(typed)).collect(Collectors.toList());
    }
}
