/*
 * Schedules and starts world backups: a run skips its cycle while the static running flag is set,
 * otherwise it sets the flag, stops world autosave and hands off to a background backup thread,
 * which clears the flag when done.
 */
package net.dramelia;

import net.dramelia.threads.DrameliaBackupThread;
import net.dramelia.utils.DrameliaWorldUtils;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.scheduler.BukkitRunnable;

public class DrameliaBukkitRunnable extends BukkitRunnable {
    private static final int TICKS_PER_SECOND = 20;
    private static final int SECONDS_PER_MINUTE = 60;
    private final Dramelia dramelia;
    private final int intervalBetweenSaves;
    /**
     * Static, so the timer and the runnables built for manual saves share it; the backup thread's
     * finally block resets it.
     */
    private static boolean isRunning = false;

    public DrameliaBukkitRunnable(Dramelia dramelia, int intervalBetweenSaves) {
        this.dramelia = dramelia;
        this.intervalBetweenSaves = intervalBetweenSaves;
    }

    @Override
    public void run() {
        // Safeguard to avoid two threads running concurrently
        if (!isRunning) {
            startSavingServer();
        }
    }

    public static void setSaveRunning(boolean running) {
        isRunning = running;
    }

    /**
     * Minutes become ticks: 5 minutes gives 5 × 20 × 60 = 6000 ticks, and the zero delay starts a
     * first backup as soon as the timer is scheduled.
     */
    public void startWithConfigInterval() {
        // Each time the configured interval has elapsed, we run our task
        runTaskTimer(dramelia, 0L, intervalBetweenSaves * TICKS_PER_SECOND * SECONDS_PER_MINUTE);
    }

    public void startSavingServer() {
        setSaveRunning(true);
        Server server = Bukkit.getServer();
        DrameliaWorldUtils.disableWorldSave(server);
        DrameliaBackupThread drameliaBackupThread = new DrameliaBackupThread(dramelia, server);
        drameliaBackupThread.start();
    }
}
