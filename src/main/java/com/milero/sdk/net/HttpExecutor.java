/*
 * Runs BaseRequest objects on a shared pool of daemon threads and hands each outcome to a Callback
 * on the main thread. send first posts showLoading, then queues perform on a worker. perform
 * applies the config's timeouts, executes the request through the config's executor and reads the
 * whole body. It decodes the body only for a non-HEAD 2xx response and retries transport failures
 * up to the retry count. toRequestException maps failures to RequestException subclasses, and a
 * null exception in the final Response routes it to onSucceed, otherwise to onFailed.
 */
package com.milero.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.milero.sdk.download.DebugConfig;
import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.download.HttpConfig;
import com.milero.sdk.exception.NetworkException;
import com.milero.sdk.exception.RequestException;
import com.milero.sdk.exception.RequestTimeoutException;
import com.milero.sdk.exception.ServerNotFoundException;
import com.milero.sdk.exception.UrlException;
import com.milero.sdk.http.Response;
import com.milero.sdk.io.IoUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests on worker threads and delivers the results on the main thread.
 */
public class HttpExecutor {
    /**
     * The pool is static, so all HttpExecutor instances share it. It creates threads on demand,
     * and as daemons they do not keep the JVM alive.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-http");
            t.setDaemon(true);
            return t;
        }
    });

    private final HttpConfig config;

    public HttpExecutor(HttpConfig config) {
        this.config = config;
    }

    /**
     * Callable from any thread. The callback (may be null) hears showLoading, then onSucceed or
     * onFailed, then hideLoading, on the main thread. A response with a status other than 2xx
     * goes to onSucceed undecoded (null result), for the callback to judge by its code.
     */
    public <T> void send(final int what, final BaseRequest<T> request, final Callback<T> callback) {
        // This post happens before the work is queued, and the main looper runs posts in order, so
        // showLoading always precedes the result.
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.showLoading(what);
                }
            });
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = perform(request);
                // With a null callback the request still runs, and its result is discarded.
                if (callback == null) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.getException() == null) {
                                callback.onSucceed(what, response);
                            } else {
                                callback.onFailed(what, response);
                            }
                        } finally {
                            // The finally block makes hideLoading run even when onSucceed or
                            // onFailed throws; the exception still propagates on the main thread.
                            callback.hideLoading(what);
                        }
                    }
                });
            }
        });
    }

    private <T> Response<T> perform(BaseRequest<T> request) {
        request.setConnectTimeout(config.getConnectTimeout());
        request.setReadTimeout(config.getReadTimeout());
        // attempt starts at 0, so a retry count of 2 allows up to three tries.
        for (int attempt = 0; ; attempt++) {
            com.milero.sdk.download.Response raw = null;
            HeaderMap headers = null;
            try {
                raw = config.getExecutor().execute(request);
                headers = raw.getHeaders();
                // Error bodies are read fully too, before the status code is checked.
                byte[] body = IoUtils.readAll(raw.getStream());
                int code = raw.getResponseCode();
                T result = null;
                // A non-2xx status yields a null result with no exception, so it reaches
                // onSucceed. HEAD responses carry no body to decode.
                if (request.getRequestMethod() != HttpMethod.HEAD && code >= 200 && code < 300) {
                    result = request.decode(headers, body);
                }
                return new Response<>(request, headers, result, null);
            } catch (Exception e) {
                DebugConfig.logException(e);
                // Retries only IOExceptions other than MalformedURLException; an IOException
                // thrown by decode is retried as well. Any other exception fails at once.
                boolean transport = e instanceof IOException && !(e instanceof MalformedURLException);
                if (!transport || attempt >= config.getRetryCount()) {
                    // headers is still null if execute threw, and Response then substitutes an
                    // empty HeaderMap.
                    return new Response<>(request, headers, null, toRequestException(e));
                }
            } finally {
                // Runs on every attempt, including after the return above, so each raw response is
                // released.
                IoUtils.closeQuietly(raw);
            }
        }
    }

    /**
     * Already-mapped RequestExceptions pass through unchanged. For example, a ConnectException,
     * which is a SocketException, becomes NetworkException, and anything unmatched becomes a plain
     * RequestException.
     */
    static RequestException toRequestException(Exception e) {
        if (e instanceof RequestException) {
            return (RequestException) e;
        } else if (e instanceof UnknownHostException) {
            return new ServerNotFoundException(e);
        } else if (e instanceof SocketTimeoutException) {
            return new RequestTimeoutException(e);
        } else if (e instanceof SocketException) {
            return new NetworkException(e);
        } else if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            // ConnectionFactory rejects other protocols with IllegalArgumentException.
            return new UrlException(e);
        }
        return new RequestException(e);
    }

    private static void post(Runnable task) {
        // Creates a new Handler for each post. All of them feed the main looper, so tasks run in
        // the order they were posted.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
