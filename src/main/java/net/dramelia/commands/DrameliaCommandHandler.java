/*
 * Handles /dramelia: onCommand rejects calls with no arguments and players who are not op (the
 * console passes), lowercases the first argument and looks it up in the shared map, and falls back
 * to help for unknown names. The constructor fills that map with lambdas for save, upload key,
 * interval, reload and help; the two setters persist the value and then run reload so it takes
 * effect.
 */
package net.dramelia.commands;

import java.util.HashMap;

import net.dramelia.Dramelia;
import net.dramelia.DrameliaBukkitRunnable;
import net.dramelia.utils.DrameliaChatUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Routes /dramelia subcommands to handlers kept in a static map keyed by lowercase name.
 */
public class DrameliaCommandHandler implements CommandExecutor {
    /**
     * Static and refilled by every constructor call, so the handler built during reload replaces
     * each entry under the same keys.
     */
    public static HashMap<String, IDrameliaCommand> COMMANDS = new HashMap<>();

    public DrameliaCommandHandler(Dramelia dramelia) {
        COMMANDS.put("save", (String[] args, CommandSender sender) -> {
            sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "Starting manual backup");
            // Goes through run(), so like the timer it checks the running flag.
            DrameliaBukkitRunnable drameliaBukkitRunnable = new DrameliaBukkitRunnable(dramelia, Dramelia.config.getIntervalBetweenSaves());
            // Called directly rather than scheduled, so autosave is already off when this returns,
            // while the backup goes on in its own thread.
            drameliaBukkitRunnable.run();
            return true;
        });

        COMMANDS.put("set_upload_key", (String[] args, CommandSender sender) -> {
            if (args.length < 2) {
                return false;
            }

            String userKey = args[1];
            Dramelia.config.setUserKey(userKey);

            sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "Upload key correctly set");
            // Reload re-reads the config from disk, which is why setUserKey has already saved it.
            COMMANDS.get("reload").execute(args, sender);
            return true;
        });

        COMMANDS.put("set_save_interval", (String[] args, CommandSender sender) -> {
            if (args.length < 2) {
                return false;
            }
            try {
                int interval = Integer.parseInt(args[1]);
                // A negative value returns false, and so does "abc", through the
                // NumberFormatException caught below.
                if (interval < 0) {
                    return false;
                }
                Dramelia.config.setIntervalBetweenSaves(interval);
                if (interval == 0) {
                    sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "Automatic backups disabled.");
                } else {
                    sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "Backups will now occur every " + interval + " minutes");
                }
                COMMANDS.get("reload").execute(args, sender);
                return true;
            } catch (NumberFormatException exception) {
                return false;
            }

        });

        COMMANDS.put("reload", (String[] args, CommandSender sender) -> {
            sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "Reloading Dramelia...");
            // onDisable cancels the current timer and onEnable builds a new config and timer; with
            // an interval above 0, the new timer starts a backup at once unless one is already
            // running.
            dramelia.onDisable();
            dramelia.onEnable();
            sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "Dramelia reloaded");
            return true;
        });

        COMMANDS.put("help", (String[] args, CommandSender sender) -> {
            sender.sendMessage(DrameliaChatUtils.CHAT_PREFIX + "The following commands are available:");
            // The keys come out in HashMap iteration order, which follows no fixed sort.
            COMMANDS.keySet().forEach(sender::sendMessage);

            return true;
        });
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("dramelia")) {
            if (args.length < 1) {
                return false;
            } else if (sender instanceof Player && !sender.isOp()) {
                return false;
            }
            String action = args[0].toLowerCase();
            if (COMMANDS.containsKey(action)) {
                return COMMANDS.get(action).execute(args, sender);
            } else {
                return COMMANDS.get("help").execute(args, sender);
            }
        }
        return false;
    }
}
