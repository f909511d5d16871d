// Stand-in for the cloud backup service that the plugin uploads to: a small working replacement
// on 127.0.0.1 that checks upload keys and keeps each uploaded save in a storage folder.
package cloudsave;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSaveService {
    // Usage: CloudSaveService <port> <storage folder> <accepted key>...
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), Arrays.asList(args).subList(2, args.length));
        System.out.println("Backup service on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, File storage, List<String> acceptedKeys) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check-upload-key/", exchange -> {
            List<String> form = Arrays.asList(new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&"));
            boolean accepted = acceptedKeys.stream().anyMatch(key -> form.contains("user_key=" + URLEncoder.encode(key, UTF_8)));
            answer(exchange, accepted ? 200 : 403, accepted ? "Upload key accepted" : "Upload key refused");
        });
        server.createContext("/upload/", exchange -> upload(exchange, storage, acceptedKeys));
        server.start();
        return server;
    }

    /**
     * Stores save_file under storage/<world_name>/ in a new file, never over an earlier upload.
     */
    private static void upload(HttpExchange exchange, File storage, List<String> acceptedKeys) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        try {
            MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("Content-Type")));
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart part = multipart.getBodyPart(i);
                String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
                fields.put(name, part.getInputStream().readAllBytes());
            }
        } catch (MessagingException exception) {
            answer(exchange, 400, "Not a multipart form: " + exception);
            return;
        }
        byte[] userKey = fields.get("user_key");
        byte[] worldName = fields.get("world_name");
        byte[] saveFile = fields.get("save_file");
        if (userKey == null || !acceptedKeys.contains(new String(userKey, UTF_8))) {
            answer(exchange, 403, "Upload key refused");
        } else if (saveFile == null || worldName == null) {
            answer(exchange, 400, "save_file and world_name are needed");
        } else {
            try {
                Path root = storage.toPath().toAbsolutePath();
                Path file = Files.createTempFile(Files.createDirectories(root.resolve(new String(worldName, UTF_8))), "save-", ".zip");
                Files.write(file, saveFile);
                answer(exchange, 201, "Save stored as " + root.relativize(file) + " (" + saveFile.length + " bytes)");
            } catch (IOException exception) {
                answer(exchange, 500, "Could not store the save: " + exception);
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        byte[] body = json.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
