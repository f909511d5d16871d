/*
 * Captures the status code and JSON body of an upload reply and closes the response, so callers
 * can read both after the connection is released.
 */
package net.dramelia.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class DrameliaHttpResponse {
    private final int status;
    private final JsonObject jsonObject;

    public DrameliaHttpResponse(CloseableHttpResponse closeableHttpResponse) throws IOException {
        this.status = closeableHttpResponse.getStatusLine().getStatusCode();
        JsonParser jsonParser = new JsonParser();

        // The whole body must be one JSON object; getMessage further expects a string field named
        // "message".
        this.jsonObject = jsonParser.parse(EntityUtils.toString(closeableHttpResponse.getEntity())).getAsJsonObject();
        closeableHttpResponse.close();
    }

    public int getStatus() {
        return status;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public String getMessage() {
        return jsonObject.get("message").getAsString();
    }
}
