/*
 * Sends one JSON POST synchronously on its own thread, without timeouts, and stores the reply's
 * JSON text in a caller-owned array. Callers should read that array after join(). If the request
 * or parsing fails, the array is left as it was.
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

public class PostJsonThread extends Thread {

    public final String url;
    public final JSONObject body;
    /**
     * Single-slot output, read by the caller after join(). It is written only when the reply
     * parses as a JSON object.
     */
    public final String[] result;

    public PostJsonThread(String url, JSONObject body, String[] result) {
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

            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = body.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            StringBuilder resultBuilder = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Trimming and joining lines with no separator is safe for JSON, because raw
                    // line breaks cannot occur inside JSON strings.
                    resultBuilder.append(line.trim());
                }
            }

            JsonObject bodyJson = (JsonObject) JsonParser.parseString(resultBuilder.toString());
            // The text is Gson's compact re-serialization of the parsed object, not the raw reply
            // bytes.
            result[0] = bodyJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
