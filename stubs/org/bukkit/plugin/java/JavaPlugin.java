// Stand-in for the Bukkit API, with the loading that a server does from plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new TreeMap<>();
    private String name;
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class and enables it.
     */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load() throws ReflectiveOperationException {
        Map<String, Object> description = readYaml("plugin.yml");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, command) ->
                plugin.commands.put(name, new PluginCommand(name, command.get("usage"))));
        plugin.onEnable();
        return plugin;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /**
     * A plain logger here; Bukkit's plugin logger prefixes each message with the plugin name.
     */
    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    /**
     * Loaded once, then the same object is handed back until reloadConfig().
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Rereads config.yml, with the bundled config.yml as its defaults.
     */
    public void reloadConfig() {
        Map<String, Object> values = null;
        try {
            values = new Yaml().load(Files.readString(getConfigFile().toPath()));
        } catch (NoSuchFileException exception) {
            // None yet: the defaults only
        } catch (IOException exception) {
            getLogger().severe("Cannot load " + getConfigFile() + ": " + exception);
        }
        config = new FileConfiguration(values == null ? new LinkedHashMap<>() : values, readYaml("config.yml"));
    }

    /**
     * Writes the bundled config.yml only when there is none.
     */
    public void saveDefaultConfig() {
        // Rewrites the parsed YAML here, losing its comments; Bukkit copies the bundled file
        // unchanged.
        if (!getConfigFile().exists()) {
            new FileConfiguration(readYaml("config.yml"), Map.of()).save(getConfigFile(), getLogger());
        }
    }

    public void saveConfig() {
        getConfig().save(getConfigFile(), getLogger());
    }

    /**
     * plugins/<plugin name>/config.yml under the server folder, which is also the world container.
     */
    private File getConfigFile() {
        return new File(Bukkit.getWorldContainer(), "plugins/" + name + "/config.yml");
    }

    private static Map<String, Object> readYaml(String resource) {
        return new Yaml().load(JavaPlugin.class.getClassLoader().getResourceAsStream(resource));
    }
}
