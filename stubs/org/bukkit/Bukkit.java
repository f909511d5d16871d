// Stand-in for the Bukkit API, with the console start that loads the plugin as a server would.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit {
    private static final long MILLISECONDS_PER_TICK = 50;
    private static Server server;

    public static Server getServer() {
        return server;
    }

    public static File getWorldContainer() {
        return server.getWorldContainer();
    }

    /**
     * A fixed string in this stub; Bukkit gives the running server's version.
     */
    public static String getVersion() {
        return "stand-in";
    }

    /**
     * Starts a server on the folder, then loads and enables the plugin of plugin.yml.
     */
    public static Server start(File folder) throws ReflectiveOperationException {
        server = new Server(folder);
        server.plugin = JavaPlugin.load();
        return server;
    }

    /**
     * Usage: Bukkit [server folder]. Ticks 20 times a second and runs each typed line as the
     * console, both on this thread; `stop` or the end of input disables the plugin.
     */
    public static void main(String[] args) throws Exception {
        Server server = start(new File(args.length > 0 ? args[0] : "."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                nextTick += MILLISECONDS_PER_TICK;
            } else if (line.trim().equals("stop")) {
                break;
            } else if (!line.isBlank()) {
                server.dispatch(server.console, line);
            }
        }
        server.plugin.onDisable();
    }
}
