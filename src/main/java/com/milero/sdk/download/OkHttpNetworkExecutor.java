/*
 * Sends one request over HttpURLConnection from ConnectionFactory and returns the open connection
 * wrapped as a Response. GET and HEAD add the encoded params to the URL, and POST writes them as a
 * UTF-8 form body. The request is sent when the response code is read, and the headers are then
 * copied into a HeaderMap together with that code. On success the caller owns the connection and
 * must close the Response. On failure the connection is disconnected before the exception is
 * passed on.
 */
package com.milero.sdk.download;

import com.milero.sdk.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network executor: sends a request through {@link ConnectionFactory} (OkHttp). GET and HEAD
 * carry the params in the query; POST sends them as a form body.
 */
public class OkHttpNetworkExecutor implements Executor {

    public OkHttpNetworkExecutor() {
    }

    @Override
    public Response execute(Request<?> request) throws Exception {
        HttpMethod method = request.getRequestMethod();
        String query = request.buildQuery();
        String url = request.getUrl();
        // Appends the query for methods without a body. For example, "/api?a=1" with query "b=2"
        // becomes "/api?a=1&b=2", and "/api" becomes "/api?b=2". An empty query leaves the URL as
        // it is.
        if (!method.allowsBody() && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = ConnectionFactory.getInstance().openConnection(new URL(url), null);
        try {
            // The timeouts come from the request, not from HttpConfig.
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setRequestMethod(method.name());
            HeaderMap requestHeaders = request.getHeaders();
            // Every value of a name is added separately, so a multi-valued header is sent once per
            // value.
            for (String key : requestHeaders.keySet()) {
                for (String value : requestHeaders.getValues(key)) {
                    conn.addRequestProperty(key, value);
                }
            }
            if (method.allowsBody()) {
                // Only a body needs output: OkHttpURLConnection turns a GET with output into POST.
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                // setRequestProperty replaces any Content-Type that the header loop added, so a
                // POST always goes out as a form body.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            // Reading the code sends the request and waits for the status.
            int code = conn.getResponseCode();
            HeaderMap headers = new HeaderMap();
            // Set before the real headers are added, so the code is saved along with them.
            headers.setResponseCode(code);
            headers.addAll(conn.getHeaderFields());
            // HEAD responses have no body, so the stream is null.
            InputStream stream = method == HttpMethod.HEAD ? null
                    : ResponseStreams.openStream(code, conn.getContentEncoding(), conn);
            return new ConnectionResponse(conn, code, headers, stream);
        } catch (Exception e) {
            conn.disconnect();
            throw e;
        }
    }

    private static class ConnectionResponse implements Response {
        private final HttpURLConnection conn;
        private final int code;
        private final HeaderMap headers;
        private final InputStream stream;

        ConnectionResponse(HttpURLConnection conn, int code, HeaderMap headers, InputStream stream) {
            this.conn = conn;
            this.code = code;
            this.headers = headers;
            this.stream = stream;
        }

        @Override
        public int getResponseCode() {
            return code;
        }

        @Override
        public HeaderMap getHeaders() {
            return headers;
        }

        @Override
        public InputStream getStream() {
            return stream;
        }

        @Override
        public void close() throws IOException {
            // Closes the body stream first, then disconnects, so the stream is released even when
            // it is null or closing it fails.
            IoUtils.closeQuietly(stream);
            conn.disconnect();
        }
    }
}
