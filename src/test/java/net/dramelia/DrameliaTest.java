/*
 * Runs the plugin end to end. Each test lays out a world folder, starts the local backup service
 * with one accepted key on the port of DRAMELIA_CUSTOM_API_URL_BASE, and loads the plugin through
 * Bukkit.start. It then drives the plugin by typing console lines and reading what System.out
 * captured. Saves run on a thread named dramelia_save_thread, so checks of uploaded files first
 * wait for it, and teardown waits again. Uploaded zips are read back from the storage folder to
 * see which files the exclusions dropped.
 */
package net.dramelia;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudsave.CloudSaveService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.dramelia.utils.DrameliaHttpUtils;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The plugin as the stand-in's console start joins it, against the backup service replacement
class DrameliaTest {
    /**
     * The only key the service accepts; any other key is refused by both the key check and the
     * upload.
     */
    private static final String ACCEPTED_KEY = "accepted-key";
    /**
     * Expected whenever the executor returns false: PluginCommand.execute sends the plugin.yml
     * usage with <command> replaced by the typed label, here dramelia.
     */
    private static final String USAGE = "/dramelia <save|set_upload_key <key>|set_save_interval <minutes>|reload|help>";
    /**
     * Compared as a set because the order in which help lists the subcommands is not checked.
     */
    private static final Set<String> SUBCOMMANDS = Set.of("save", "set_upload_key", "set_save_interval", "reload", "help");

    /**
     * Server folder and world container, fresh for each test, so a config.yml written by one test
     * never reaches another.
     */
    @TempDir
    Path folder;
    /**
     * Where the service writes uploads, one subfolder per world_name.
     */
    @TempDir
    Path storage;
    private HttpServer service;
    private Path configFile;
    private Server server;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final PrintStream systemOut = System.out;

    @BeforeEach
    void makeWorld() throws IOException {
        // The level.dat makes world count as a world for Server, and cache and session.lock exist
        // so the exclusions can be seen to drop them; each file holds its own path as content.
        for (String file : List.of("world/level.dat", "world/region/r.0.0.mca", "world/cache/tiles.bin", "world/session.lock")) {
            Files.createDirectories(folder.resolve(file).getParent());
            Files.writeString(folder.resolve(file), file);
        }
        configFile = folder.resolve("plugins/Dramelia/config.yml");
        int port = URI.create(System.getenv("DRAMELIA_CUSTOM_API_URL_BASE")).getPort();
        service = CloudSaveService.start(port, storage.toFile(), List.of(ACCEPTED_KEY));
        // Autoflush is on because the console sender and broadcastMessage both print straight to
        // System.out, and type and save read this buffer.
        System.setOut(new PrintStream(console, true));
    }

    @AfterEach
    void stop() throws InterruptedException {
        // Waits for a running save before the service stops, so a late upload still gets an
        // answer.
        awaitBackup();
        System.setOut(systemOut);
        service.stop(0);
    }

    private static void awaitBackup() throws InterruptedException {
        // Only threads alive at this moment are seen, and each join gives up after 30 seconds
        // without failing the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("dramelia_save_thread")) {
                thread.join(30000);
            }
        }
    }

    // Writes config.yml first when a user key is given
    private void start(String userKey) throws Exception {
        if (userKey != null) {
            Files.createDirectories(configFile.getParent());
            // The two names become the regexes that the zip excludes by; the manual save test
            // expects world/cache and world/session.lock to be missing.
            Files.writeString(configFile, "general:\n  userKey: " + userKey + "\n  excludeFromSave: [cache, '*.lock']\n");
        }
        // Loads and enables the plugin, which writes the default config when none exists and
        // schedules its timer.
        server = Bukkit.start(folder.toFile());
    }

    private List<String> type(String line) {
        // Cleared first so that only the replies to this line are returned.
        console.reset();
        // Dispatch runs on this thread, so output that a save thread prints later is not in the
        // result.
        server.dispatch(server.console, line);
        return console.toString().lines().toList();
    }

    private List<String> save() throws Exception {
        type("dramelia save");
        // Rereads the buffer after the save thread ends so the upload lines are included; type
        // alone returns only what was printed before the command returned.
        awaitBackup();
        return console.toString().lines().toList();
    }

    private List<Path> stored() throws IOException {
        try (Stream<Path> files = Files.walk(storage)) {
            return files.filter(Files::isRegularFile).toList();
        }
    }

    @Test
    void enableWritesDefaultConfigAndSchedulesTimerThatDisableCancels() throws Exception {
        start(null);
        String config = Files.readString(configFile);
        assertTrue(config.startsWith("# general.userKey: Find your Dramelia upload key"));
        assertTrue(config.contains("userKey: ''") && config.contains("intervalBetweenSaves: 60") && config.contains("excludeFromSave: []"));
        // The default 60-minute interval gives one timer task, and onDisable must take it out of
        // server.tasks.
        assertEquals(1, server.tasks.size());
        server.plugin.onDisable();
        assertTrue(server.tasks.isEmpty());
        // A plugin instance that was never enabled has no timer, yet its onDisable must not throw.
        assertDoesNotThrow(() -> new Dramelia().onDisable());
    }

    @Test
    void settingCommandsKeepTheValueOrGiveUsage() throws Exception {
        start(null);
        assertEquals("[Dramelia] Upload key correctly set", type("dramelia set_upload_key abc").get(0));
        assertEquals("[Dramelia] Backups will now occur every 7 minutes", type("dramelia set_save_interval 7").get(0));
        // For each line the executor returns false: the key is missing, or the interval is
        // negative, not a number or absent.
        for (String line : List.of("dramelia set_upload_key", "dramelia set_save_interval -3", "dramelia set_save_interval soon", "dramelia set_save_interval")) {
            assertEquals(List.of(USAGE), type(line));
        }
        String config = Files.readString(configFile);
        // Set values must reach config.yml, not only memory.
        assertTrue(config.contains("userKey: abc") && config.contains("intervalBetweenSaves: 7"), config);
    }

    @Test
    void helpListsSubcommandsToConsoleAndOperatorsOnly() throws Exception {
        start(null);
        // An unknown subcommand answers like help.
        for (String line : List.of("dramelia help", "dramelia frobnicate")) {
            List<String> answer = type(line);
            assertEquals("[Dramelia] The following commands are available:", answer.get(0));
            assertEquals(SUBCOMMANDS, new HashSet<>(answer.subList(1, answer.size())));
        }
        assertEquals(List.of(USAGE), type("dramelia"));
        assertEquals(List.of(USAGE), helpAsPlayer(false));
        // An operator gets the header plus one line per subcommand, while a non-operator gets only
        // the usage.
        assertEquals(SUBCOMMANDS.size() + 1, helpAsPlayer(true).size());
    }

    private List<String> helpAsPlayer(boolean op) {
        List<String> messages = new ArrayList<>();
        // An anonymous player collects its messages in a list instead of printing them.
        server.dispatch(new Player() {
            @Override
            public void sendMessage(String message) {
                messages.add(message);
            }

            @Override
            public boolean isOp() {
                return op;
            }
        }, "dramelia help");
        return messages;
    }

    @Test
    void tabCompletesSubcommandNames() throws Exception {
        start(null);
        // The trailing tab asks for completions, and the three matching names come back as one
        // line joined by spaces.
        assertEquals(Set.of("save", "set_upload_key", "set_save_interval"), Set.of(type("dramelia S\t").get(0).split(" ")));
        // With two arguments the completer returns an empty list, which joins to one empty line.
        assertEquals(List.of(""), type("dramelia save s\t"));
    }

    @Test
    void manualSaveUploadsWorldWithoutExclusions() throws Exception {
        start(ACCEPTED_KEY);
        List<String> lines = save();
        assertEquals(List.of("[Dramelia] Starting manual backup", "[Dramelia] Starting world backup", "[Dramelia] World backup done",
                "[Dramelia] Starting upload to cloud"), lines.subList(0, 4));
        // The folder in the stored path is server.getName(), which is what the service received as
        // world_name.
        assertTrue(lines.get(4).startsWith("[Dramelia] Save stored as BukkitStandIn/save-"), lines.get(4));
        try (ZipFile zip = new ZipFile(stored().get(0).toFile())) {
            Set<String> entries = zip.stream().map(ZipEntry::getName).collect(Collectors.toSet());
            // Entry names are relative to the server folder, so the plugin's config.yml is
            // included, while world/cache and world/session.lock match the exclusions and are left
            // out.
            assertEquals(Set.of("world/level.dat", "world/region/r.0.0.mca", "plugins/Dramelia/config.yml"), entries);
        }
        assertTrue(server.getWorlds().get(0).isAutoSave());
    }

    @Test
    void timerRunsBackupWithoutCommand() throws Exception {
        start(ACCEPTED_KEY);
        // One tick is enough only if the timer was scheduled with no delay, since the task runs
        // once its wait count is used up.
        server.tick();
        awaitBackup();
        assertEquals(1, stored().size());
    }

    @Test
    void refusedKeyUploadsNothing() throws Exception {
        start("refused-key");
        assertTrue(save().contains("[Dramelia] Your Dramelia user key isn't correct. Go check your config file"));
        assertEquals(List.of(), stored());
    }

    @Test
    void failedUploadIsLoggedAsSevere() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // The plugin's logger is named after plugin.yml's name, so this handler sees its records;
        // the handler is removed before the flush so later tests add nothing to it.
        Logger logger = Logger.getLogger("Dramelia");
        logger.addHandler(handler);
        // A file where the service would make its world folder, so it cannot store the save
        Files.writeString(storage.resolve("BukkitStandIn"), "");
        start(ACCEPTED_KEY);
        save();
        logger.removeHandler(handler);
        handler.flush();
        assertTrue(log.toString().contains("SEVERE: Error uploading save file. Check your logs and contact Dramelia support."), log.toString());
        // The service's JSON reply is logged as a second severe line.
        assertTrue(log.toString().contains("SEVERE: {\"message\":\"Could not store the save"), log.toString());
    }

    @Test
    void intervalZeroSchedulesNoTimer() throws Exception {
        start(null);
        assertEquals("[Dramelia] Automatic backups disabled.", type("dramelia set_save_interval 0").get(0));
        assertTrue(server.tasks.isEmpty());
        assertTrue(type("dramelia reload").contains("[Dramelia] Dramelia reloaded"));
        // Reload must not bring the timer back from the saved interval of 0.
        assertTrue(server.tasks.isEmpty());
    }

    @Test
    void saveDuringRunningBackupStartsNone() throws Exception {
        start(null);
        // The flag is static, so finally clears it for the tests that follow.
        DrameliaBukkitRunnable.setSaveRunning(true);
        try {
            // Only the manual start line appears, because no backup begins and so no save thread
            // is left to wait for.
            assertEquals(List.of("[Dramelia] Starting manual backup"), save());
        } finally {
            DrameliaBukkitRunnable.setSaveRunning(false);
        }
    }

    @Test
    void reloadRereadsHandEditsAndKeepsSetKey() throws Exception {
        start(null);
        // Hand-edited with no userKey; reload must pick up the new interval and exclusion.
        Files.writeString(configFile, "general:\n  intervalBetweenSaves: 3\n  excludeFromSave: [cache]\n");
        type("dramelia reload");
        assertEquals(3, Dramelia.config.getIntervalBetweenSaves());
        // A plain name is kept as a literal by quoting it with \Q and \E.
        assertEquals(List.of("\\Qcache\\E"), Dramelia.config.getExcludedFilesRegex());
        type("dramelia set_upload_key abc");
        assertEquals("abc", Dramelia.config.getUserKey());
        String config = Files.readString(configFile);
        // set_upload_key writes the whole config, so the hand-edited interval and exclusion
        // survive next to the new key.
        assertTrue(config.contains("userKey: abc") && config.contains("intervalBetweenSaves: 3") && config.contains("- cache"), config);
    }

    @Test
    void keyCheckSendsTheKeyItIsGiven() throws Exception {
        start(null);
        // Called directly rather than through a command, with the key the service accepts.
        assertTrue(DrameliaHttpUtils.isDrameliaUserKeyValid(ACCEPTED_KEY));
    }
}
