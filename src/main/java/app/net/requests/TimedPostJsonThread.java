/*
 * Does the same synchronous JSON POST on its own thread as the untimed variant, but bounds
 * connecting and reading by a caller-supplied timeout. The reply's JSON text is stored in a
 * caller-owned array, to be read after join(). A timeout, an HTTP error status or an unparsable
 * reply leaves the array unchanged.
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

public class TimedPostJsonThread extends Thread {

    public final String url;
    /**
     * Milliseconds. Zero means no limit, and a negative value makes the setters throw, which lands
     * in the catch.
     */
    public final int timeout;
    public final JSONObject body;
    public final String[] result;

    public TimedPostJsonThread(String url, int timeout, JSONObject body, String[] result) {
        this.url = url;
        this.timeout = timeout;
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
            // Each limit applies separately. With 3000, connecting may take up to 3 s, and each
            // blocking read may take another 3 s, so the total can exceed 3 s.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = body.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            StringBuilder resultBuilder = new StringBuilder();
            // A read that passes the timeout throws SocketTimeoutException, which is caught below.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    resultBuilder.append(line.trim());
                }
            }

            JsonObject bodyJson = (JsonObject) JsonParser.parseString(resultBuilder.toString());
            // The stored text is Gson's compact form of the reply object.
            result[0] = bodyJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
