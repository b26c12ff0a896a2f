package com.taldavik.accapp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking request to the web shop at Setting.webUrl. The caller's query ("&full_orders=ok", ...)
 * follows the shop login (userWeb, passWeb); the answer is the body as text, records ending in ';'
 * and fields in ','. Callers run it on worker threads, or on the UI thread after
 * ArbSystem.enableWeb4. A site that does not answer or refuses throws, and callers log it.
 */
public class GetUrlWeb {

    public String getURL(String params) throws Exception {
        return read(open(params));
    }

    // ExportWeb sends tables and images as the body of a POST
    public String postURL(String params, byte[] data) throws Exception {
        HttpURLConnection connection = open(params);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream write = connection.getOutputStream();
        try {
            write.write(data);
            write.flush();
            write.close();
        } catch (Exception e) {
            try {
                write.close();
            } catch (Exception ignored) {
            }
            connection.disconnect();
            throw e;
        }
        return read(connection);
    }

    private HttpURLConnection open(String params) throws Exception {
        String link = Setting.webUrl + "?user=" + URLEncoder.encode(Setting.userWeb, "UTF-8")
                + "&pass=" + URLEncoder.encode(Setting.passWeb, "UTF-8") + params;
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    // Throws on an error status, as getInputStream does
    private String read(HttpURLConnection connection) throws Exception {
        String res = "";
        InputStreamReader isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
        BufferedReader reader = new BufferedReader(isr);
        try {
            String line = "";
            while ((line = reader.readLine()) != null) {
                res += line.trim() + "\n";
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return res.trim();
    }
}
