// Stand-in for the Bukkit API: a world is a folder of the world container that holds a level.dat.
package org.bukkit;

public class World {
    private volatile boolean autoSave = true;

    public void setAutoSave(boolean value) {
        autoSave = value;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * The stand-in keeps no world in memory, so its files are always current.
     */
    public void save() {
    }
}
