/*
 * Sends one JSON POST synchronously on its own thread and records whether the reply's resultCode
 * is exactly "success". The outcome is passed back through a caller-owned array. Any failure
 * leaves that array untouched.
 */
package app.net.requests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostBooleanThread extends Thread {

    public final String url;
    public final JSONObject body;
    /**
     * Single-slot output that the caller must size to at least one. The caller should read it
     * after join(), which makes this thread's write visible.
     */
    public final boolean[] result;

    public PostBooleanThread(String url, JSONObject body, boolean[] result) {
        this.url = url;
        this.body = body;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            URL infoUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) infoUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Closing the stream finishes the request body before the reply is read.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = body.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            StringBuilder resultBuilder = new StringBuilder();
            // getInputStream throws for HTTP error statuses, so error replies end in the catch
            // with result[0] unchanged.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    resultBuilder.append(line.trim());
                }
            }

            // A reply that is not a JSON object fails the cast, and a missing resultCode throws.
            // Both are caught. The comparison is case-sensitive, so "Success" yields false.
            JsonObject bodyJson = (JsonObject) JsonParser.parseString(resultBuilder.toString());
            result[0] = bodyJson.get("resultCode").getAsString().equals("success");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
