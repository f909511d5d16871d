/*
 * Talks to the upload service over HTTP: one call checks a user key with a form POST, and the
 * other posts the zipped world as multipart form data. Each call builds a fresh client and closes
 * it when done. The base URL comes from an environment variable when it is set, otherwise from a
 * built-in default.
 */
package net.dramelia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.dramelia.Dramelia;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.bukkit.Bukkit;

public class DrameliaHttpUtils {
    private static final String ENV_CUSTOM_API_URL_BASE = "DRAMELIA_CUSTOM_API_URL_BASE";
    /**
     * Computed once when the class loads, so the environment variable is read only at that point.
     */
    private static final String UPLOAD_URL = getUrlBase() + "/upload/";
    private static final String USER_KEY_CHECK_URL = getUrlBase() + "/check-upload-key/";

    private static final String FILE_KEY = "save_file";
    private static final String USERKEY_KEY = "user_key";
    private static final String VERSION_KEY = "version";
    private static final String WORLD_NAME_KEY = "world_name";
    private static final String FILENAME = "save.zip";

    public static boolean isDrameliaUserKeyValid(String userKey) throws IOException {
        // An empty key is refused without any request; the key must not be null, since isEmpty is
        // called on it.
        if (userKey.isEmpty()) {
            return false;
        }

        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(USER_KEY_CHECK_URL);
        List<NameValuePair> params = Collections.singletonList(
                new BasicNameValuePair(USERKEY_KEY, userKey)
        );

        httpPost.setEntity(new UrlEncodedFormEntity(params));
        // Both the client and the response are closed on exit; only status 200 means the key is
        // accepted.
        try (httpClient; CloseableHttpResponse response = httpClient.execute(httpPost)) {
            return response.getStatusLine().getStatusCode() == 200;
        }
    }

    public static DrameliaHttpResponse sendWorldSaveToDrameliaServer(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost uploadFile = new HttpPost(UPLOAD_URL);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody(USERKEY_KEY, Dramelia.config.getUserKey(), ContentType.TEXT_PLAIN);
        builder.addTextBody(VERSION_KEY, getBukkitVersion(), ContentType.TEXT_PLAIN);
        builder.addTextBody(WORLD_NAME_KEY, Bukkit.getServer().getName(), ContentType.TEXT_PLAIN);

        // The archive goes out as the part named save_file with the filename save.zip, next to the
        // key, Bukkit version and server name text parts.
        builder.addBinaryBody(FILE_KEY, byteArrayOutputStream.toByteArray(), ContentType.APPLICATION_OCTET_STREAM, FILENAME);


        HttpEntity multipart = builder.build();

        uploadFile.setEntity(multipart);
        // Only the client is closed here; DrameliaHttpResponse closes the response after reading
        // its body.
        try (httpClient) {
            CloseableHttpResponse response = httpClient.execute(uploadFile);
            return new DrameliaHttpResponse(response);
        }
    }

    private static String getUrlBase() {
        if (System.getenv(ENV_CUSTOM_API_URL_BASE) != null) {
            return System.getenv(ENV_CUSTOM_API_URL_BASE);
        } else {
            return "https://api.cloudsave.example";
        }
    }

    private static String getBukkitVersion() {
        return Bukkit.getVersion();
    }
}
