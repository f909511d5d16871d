package net.dramelia;

import net.dramelia.commands.DrameliaCommandCompleter;
import net.dramelia.commands.DrameliaCommandHandler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Holds the shared config and the timer that triggers periodic backups.
 */
public final class Dramelia extends JavaPlugin {
    public static final String PLUGIN_ID = "dramelia";

    public static DrameliaConfig config;

    private DrameliaBukkitRunnable drameliaBukkitRunnable;

    @Override
    public void onEnable() {
        // Reassigned on every enable, so a reload rereads the file and static readers see the
        // fresh values.
        reloadConfig();
        config = new DrameliaConfig(this);
        // An interval of 0 disables automatic backups: no timer is scheduled.
        drameliaBukkitRunnable = null;
        if (config.getIntervalBetweenSaves() > 0) {
            drameliaBukkitRunnable = new DrameliaBukkitRunnable(this, config.getIntervalBetweenSaves());
            drameliaBukkitRunnable.startWithConfigInterval();
        }

        this.getCommand("dramelia").setExecutor(new DrameliaCommandHandler(this));
        this.getCommand("dramelia").setTabCompleter(new DrameliaCommandCompleter());
    }

    @Override
    public void onDisable() {
        // Null when the plugin is disabled before onEnable finished, or when automatic backups are
        // off, so cancelling here would throw.
        if (drameliaBukkitRunnable != null) {
            drameliaBukkitRunnable.cancel();
        }
    }
}
