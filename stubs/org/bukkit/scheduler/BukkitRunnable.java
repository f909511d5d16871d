// Stand-in for the Bukkit API: a task on the server's scheduler, counted in ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long period = -1;
    private long ticksToWait;

    /**
     * A period of 0 ticks between runs means every tick.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.ticksToWait = delay;
        this.period = Math.max(period, 1);
        // Scheduling twice adds it twice here; Bukkit throws.
        Bukkit.getServer().tasks.add(this);
    }

    public void cancel() {
        if (period < 0) {
            throw new IllegalStateException("Not scheduled yet");
        }
        Bukkit.getServer().tasks.remove(this);
    }

    /**
     * Called by the server once a tick.
     */
    public void tick() {
        if (ticksToWait-- <= 0) {
            ticksToWait = period - 1;
            run();
        }
    }
}
