/*
 * Toggles autosave on every loaded world; disabling also saves each world once, so the files are
 * current before they are zipped.
 */
package net.dramelia.utils;

import org.bukkit.Server;

public class DrameliaWorldUtils {
    public static void disableWorldSave(Server minecraftServer) {
        minecraftServer.getWorlds().forEach(serverWorld -> {
            serverWorld.setAutoSave(false);
            serverWorld.save();
        });
    }

    public static void enableWorldSave(Server minecraftServer) {
        minecraftServer.getWorlds().forEach(serverWorld -> serverWorld.setAutoSave(true));
    }
}
