package net.dramelia.commands;

import org.bukkit.command.CommandSender;

/**
 * One subcommand of /dramelia. Returning false shows the command usage.
 */
public interface IDrameliaCommand {
    boolean execute(String[] args, CommandSender sender);
}
