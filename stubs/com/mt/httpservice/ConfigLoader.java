/*
 * Small working replacement for the HTTP config reader (com.mt.httpservice), which cannot be had
 * here: a plain HTTP GET that returns the body's text.
 */
package com.mt.httpservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ConfigLoader {
    /** Fetches url and returns its body; an I/O failure or an error status throws. */
    public static String getConfig(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an error status as for an I/O failure.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
