/*
 * Runs a blocking HTTP GET with HttpURLConnection and turns the result into a plain string, using
 * fixed marker texts for failures. Because it blocks on the network, callers have to run it off
 * the Android main thread.
 */
package com.cysator.pordiez;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    /**
     * GETs the url and returns the body as text: "null" when the server answers with an error or
     * an empty body, "networkError" when it can't be reached.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // getResponseCode is what sends the request and waits for the status line. A 404 or a
            // 500 returns "null" here without reading the body.
            if (conn.getResponseCode() >= 400) {
                return "null";
            }
        } catch (IOException e) {
            return "networkError";
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            String response = body.toString("UTF-8");
            return response.isEmpty() ? "null" : response;
        } catch (IOException e) {
            return "null";
        } finally {
            conn.disconnect();
        }
    }
}
