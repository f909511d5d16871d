// Stand-in for the Bukkit API: a player is a command sender.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
