/*
 * Static helpers that choose the body stream of an HttpURLConnection and unwrap gzip content.
 * openStream reads the error stream for status codes of 400 and above and the normal input stream
 * otherwise, and both pass through decode. As an Executor, this class refuses to run requests.
 */
package com.milero.sdk.download;

import com.milero.sdk.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * okhttpconnection 获取InputStream或errorStream
 */
public class ResponseStreams implements Executor {
    public static InputStream openStream(int statusCode, String encoding,
                                       HttpURLConnection httpConnection) throws IOException {
        // For example, a 404 response reads from getErrorStream, while a 304 response reads from
        // getInputStream.
        return statusCode >= 400 ? errorStream(encoding, httpConnection) : inputStream(encoding, httpConnection);
    }

    public static InputStream decode(String contentEncoding, InputStream inputStream) throws IOException {
        InputStream wrappedStream = inputStream;
        if (Strings.isGzipEncoding(contentEncoding)) {
            // Only gzip is unwrapped. Any other encoding, or none, returns the stream unchanged.
            wrappedStream = new GZIPInputStream(inputStream);
        }
        return wrappedStream;
    }

    public static InputStream errorStream(String contentEncoding, HttpURLConnection httpConnection) throws IOException {
        return decode(contentEncoding, httpConnection.getErrorStream());
    }

    public static InputStream inputStream(String contentEncoding, HttpURLConnection httpConnection) throws IOException {
        return decode(contentEncoding, httpConnection.getInputStream());
    }

    /**
     * 不支持用URLConnection执行请求,调用即抛出异常
     */
    @Override
    public Response execute(Request<?> request) {
        // sneakyThrow lets a checked Exception leave a method that declares none. The outer throw
        // is never reached, because sneakyThrow throws first.
        throw ResponseStreams.<RuntimeException>sneakyThrow(new Exception("Does not use URLConnectionNetworkExecutor,please use OKHttp!" ));
    }

    // 不包装地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown as it
        // is.
        throw (T) thrown;
    }
}
