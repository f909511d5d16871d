/*
 * Wraps the plugin config for the user key, the backup interval in minutes and the exclusion list,
 * and writes defaults on construction. Each setter saves the file at once, so the reloadConfig run
 * during a plugin reload keeps the new value.
 */
package net.dramelia;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;

public class DrameliaConfig {
    private static final String USER_KEY = "general.userKey";
    private static final String INTERVAL_BETWEEN_SAVES = "general.intervalBetweenSaves";
    private static final String EXCLUDE_FILES = "general.excludeFromSave";

    private final Dramelia dramelia;
    private FileConfiguration fileConfiguration;

    public DrameliaConfig(Dramelia dramelia) {
        this.dramelia = dramelia;

        this.fileConfiguration = dramelia.getConfig();
        setDefaultValues();
    }

    public String getUserKey() {
        return this.fileConfiguration.getString(USER_KEY);
    }

    public void setUserKey(String userKey) {
        this.fileConfiguration.set(USER_KEY, userKey);
        this.dramelia.saveConfig();
    }

    public int getIntervalBetweenSaves() {
        return this.fileConfiguration.getInt(INTERVAL_BETWEEN_SAVES);
    }

    public void setIntervalBetweenSaves(int interval) {
        this.fileConfiguration.set(INTERVAL_BETWEEN_SAVES, interval);
        this.dramelia.saveConfig();
    }

    private List<String> getExcludedFiles() {
        return this.fileConfiguration.getStringList(EXCLUDE_FILES);
    }

    public List<String> getExcludedFilesRegex() {
        return getExcludedFiles().stream().map(value -> Arrays.stream(value.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"))).collect(Collectors.toList());
    }

    /**
     * saveDefaultConfig writes the bundled file only if none exists; copyDefaults then fills any
     * missing keys before the file is saved with the header.
     */
    private void setDefaultValues() {
        this.dramelia.saveDefaultConfig();

        // Add header to explain options
        fileConfiguration.options().header("general.userKey: Find your Dramelia upload key on https://www.cloudsave.example/home/.\n" +
                "general.intervalBetweenSaves: Interval in minutes between each save. Use 0 to disable saves.\n" +
                "general.excludeFromSave: List of files or folders to exclude from the world backup. Use * for a wildcard.");
        fileConfiguration.options().copyDefaults(true);
        this.dramelia.saveConfig();
    }
}
