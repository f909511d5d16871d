/*
 * Runs one backup off the main thread: it checks the user key with the upload service, zips the
 * server's world container into memory, turns autosave back on, uploads the archive and broadcasts
 * the service's reply. Whatever the outcome, the finally block restores autosave and clears the
 * static running flag so the next timer run or manual save can start.
 */
package net.dramelia.threads;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.dramelia.Dramelia;
import net.dramelia.DrameliaBukkitRunnable;
import net.dramelia.utils.DrameliaChatUtils;
import net.dramelia.utils.DrameliaHttpResponse;
import net.dramelia.utils.DrameliaHttpUtils;
import net.dramelia.utils.DrameliaWorldUtils;
import net.dramelia.utils.DrameliaZipUtils;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class DrameliaBackupThread extends Thread {
    private final Dramelia dramelia;
    private final Server server;
    private final File worldFolder;

    public DrameliaBackupThread(Dramelia dramelia, Server server) {
        super("dramelia_save_thread");
        this.dramelia = dramelia;
        this.server = server;

        this.worldFolder = Bukkit.getWorldContainer();
    }

    @Override
    public void run() {
        try {
            if (DrameliaHttpUtils.isDrameliaUserKeyValid(Dramelia.config.getUserKey())) {
                DrameliaChatUtils.sendMessage(DrameliaChatUtils.MessageType.BACKUP_STARTED);
                ByteArrayOutputStream byteArrayOutputStream = DrameliaZipUtils.zipWorldFolder(worldFolder);
                DrameliaChatUtils.sendMessage(DrameliaChatUtils.MessageType.BACKUP_DONE);

                // Autosave comes back on as soon as the archive is in memory, so worlds can save
                // again during the upload.
                DrameliaWorldUtils.enableWorldSave(server);

                DrameliaChatUtils.sendMessage(DrameliaChatUtils.MessageType.UPLOAD_STARTED);
                DrameliaHttpResponse response = DrameliaHttpUtils.sendWorldSaveToDrameliaServer(byteArrayOutputStream);
                DrameliaChatUtils.sendMessage(response.getMessage());
                // Only 201 counts as success; any other status logs the full JSON body after its
                // message is broadcast.
                if (response.getStatus() != 201) {
                    this.dramelia.getLogger().severe("Error uploading save file. Check your logs and contact Dramelia support.");
                    this.dramelia.getLogger().severe(response.getJsonObject().toString());
                }
            } else {
                DrameliaChatUtils.sendMessage(DrameliaChatUtils.MessageType.USERKEY_INCORRECT);
            }
        } catch (IOException exception) {
            // Only I/O failures are logged here; other exceptions still pass through finally.
            this.dramelia.getLogger().severe(exception.getMessage());
        } finally {
            DrameliaWorldUtils.enableWorldSave(server);
            DrameliaBukkitRunnable.setSaveRunning(false);
        }
    }
}
