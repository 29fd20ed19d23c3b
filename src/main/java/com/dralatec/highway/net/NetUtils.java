/*
 * Sends a JSON body by HTTP POST, with a 30-second connect timeout and a 30-second read timeout,
 * and wraps the reply's status, message and body in an Apache HttpResponse. Any I/O failure, such
 * as an unreachable host or a timeout, is logged and turns into null, so callers must check for
 * null before reading the status.
 */
package com.dralatec.highway.net;

import com.dralatec.DralatecUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

/**
 * Network helpers of the Highway client.
 */
public class NetUtils {

    private static final String TAG = "DRALATEC NetUtils";
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * POSTs the JSON to the url.
     * @return the reply's status and body, or null when the connection failed
     */
    public static HttpResponse post(JSONObject jsonObject, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            // Without output enabled the connection would not accept the request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = connection.getOutputStream();
            try {
                // The body is encoded as UTF-8 to match the charset named in the Content-Type
                // header.
                out.write(jsonObject.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }

            int statusCode = connection.getResponseCode();
            // For a status of 400 or more getInputStream throws, so error replies are read from
            // the error stream instead; that stream can be null, which readAll treats as an empty
            // body.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode,
                    connection.getResponseMessage());
            response.setEntity(new StringEntity(readAll(in), ContentType.APPLICATION_JSON));
            return response;
        } catch (IOException e) {
            DralatecUtils.LogError(TAG, "Couldn't POST to " + url + ": " + e.getMessage());
            return null;
        } finally {
            // Disconnecting in finally frees the connection on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null stream gives an empty body rather than an exception.
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toString("UTF-8");
    }
}
