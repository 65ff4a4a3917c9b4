/*
 * Fetches a URL with a blocking HTTP GET on the calling thread and returns the body as UTF-8 text.
 * Any IOException, such as a refused connection, an error status or a timeout, is logged and
 * turned into "", so callers get "" for both a failure and an empty body.
 */
package com.synolix.fivetvpro.Util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebServiceAdapter {

    /** HTTP GET of url; the body as a string, or "" when the request fails. */
    public String getJSONFromUrl(String url) {
        StringBuilder body = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s of silence while reading.
            // When either runs out, an IOException is thrown, so the method returns "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, and this puts '\n' back after each line, so a body of
                // two lines comes back as "a\nb\n".
                body.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Log.d("XCIPTV_TAG", "Request failed: " + e.getMessage());
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return body.toString();
    }
}
