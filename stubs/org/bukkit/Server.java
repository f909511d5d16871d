// Stand-in for the Bukkit API: a server on one folder, with its worlds, its console, the
// scheduler's tasks and the plugin it loaded.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    public final List<BukkitRunnable> tasks = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };
    public JavaPlugin plugin;
    private final File folder;
    private final List<World> worlds = new ArrayList<>();

    /**
     * The folder is the world container; its subfolders that hold a level.dat are the worlds.
     */
    public Server(File folder) {
        this.folder = folder;
        folder.mkdirs();
        for (File world : folder.listFiles(file -> new File(file, "level.dat").isFile())) {
            worlds.add(new World());
        }
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public File getWorldContainer() {
        return folder;
    }

    public void broadcastMessage(String message) {
        System.out.println(message);
    }

    /**
     * A fixed name in this stub; Bukkit gives the name of the server implementation.
     */
    public String getName() {
        return "BukkitStandIn";
    }

    public void tick() {
        new ArrayList<>(tasks).forEach(BukkitRunnable::tick);
    }

    /**
     * Runs a typed line; a line that ends with a tab lists the completions of its last word.
     */
    public void dispatch(CommandSender sender, String line) {
        boolean complete = line.endsWith("\t");
        String[] words = (complete ? line.substring(0, line.length() - 1) : line.trim()).split(" +", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (complete) {
            sender.sendMessage(String.join(" ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }
}
