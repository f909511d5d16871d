/*
 * Broadcasts prefixed status messages to the whole server, either fixed texts from MessageType or
 * free text such as the upload service's reply.
 */
package net.dramelia.utils;

import org.bukkit.Bukkit;

public class DrameliaChatUtils {
    public static final String CHAT_PREFIX = "[Dramelia] ";

    public enum MessageType {
        BACKUP_STARTED("Starting world backup"),
        BACKUP_DONE("World backup done"),
        UPLOAD_STARTED("Starting upload to cloud"),
        USERKEY_INCORRECT("Your Dramelia user key isn't correct. Go check your config file");

        private final String message;

        MessageType(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static void sendMessage(MessageType messageType) {
        sendMessage(messageType.getMessage());
    }

    public static void sendMessage(String message) {
        // Every message gets the "[Dramelia] " prefix and goes to all online players.
        Bukkit.getServer().broadcastMessage(CHAT_PREFIX + message);
    }
}
