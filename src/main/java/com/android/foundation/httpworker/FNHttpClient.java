/*
 * Opens one HttpURLConnection to the request's full address and sets timeouts, the content type, a
 * JSON Accept header and the caller's headers. It writes the body for methods other than GET, then
 * turns the status and body into an FNHttpResponse. Bodies of failing statuses are read from the
 * error stream, so the server's JSON still reaches FNHttpResponse.fromBody. Any I/O failure
 * becomes an error response with status -1 instead of an exception.
 */
package com.android.foundation.httpworker;

import com.android.foundation.util.FNResponseErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request over HTTP and reads the answer; it runs on the calling thread.
 */
public class FNHttpClient {

    /**
     * Used both as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT_MS = 30000;

    private final FNHttpUrl url;
    private final String postContent;
    private final Map<String, String> headers;
    private final String contentType;

    public FNHttpClient(FNHttpUrl url, String postContent, Map<String, String> headers, String contentType,
                        String resultType, boolean verifyHostName) {
        this.url = url;
        this.postContent = postContent;
        this.headers = headers;
        this.contentType = contentType;
    }

    public FNHttpResponse doRequest(String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.fullUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with null values are left out; FNHttpRequest.addHeader stores null
                    // when given a null value.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (postContent != null && !"GET".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postContent.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read through getErrorStream, which can be null when
            // there is no body; fromBody then gets an empty string.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return FNHttpResponse.fromBody(status, in == null ? "" : read(in));
        } catch (IOException e) {
            // Status -1 makes FNHttpResponse.retry true, so the caller may move on to the next
            // address.
            return new FNHttpResponse().evaluateError(null, -1, FNResponseErrorCode.MOB001, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The body is decoded as UTF-8 whatever charset the server declares.
            for (int count; (count = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
