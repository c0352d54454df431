/*
 * Tests the SDK request path from ApiSender through the executor to the callback, against the
 * local server and a throwaway JDK HttpServer, and also tests parameter encoding and the file
 * Downloader. Heard records what a request's callback received and whether any callback ran off
 * the main looper; tests poll it with waitFor, which idles the main looper while worker threads
 * answer. The failure test pairs each kind of broken reply with the exception class it must carry,
 * and counts handler hits to observe retries. Fetched records a download's start line, progress
 * values and final path.
 */
package galdenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.HttpExecutorFactory;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.download.HttpConfig;
import com.milero.sdk.downloader.DownloadListener;
import com.milero.sdk.downloader.DownloadTask;
import com.milero.sdk.downloader.Downloader;
import com.milero.sdk.exception.NetworkException;
import com.milero.sdk.exception.RequestException;
import com.milero.sdk.exception.RequestTimeoutException;
import com.milero.sdk.exception.UrlException;
import com.milero.sdk.http.Response;
import com.milero.sdk.io.IoUtils;
import com.milero.sdk.request.ApiSender;
import com.milero.sdk.request.RequestDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;

import sdkserver.SdkServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's HTTP stack (ApiSender → executor → OkHttp → callback) and the file downloader. */
public class HttpStackTest extends GameHarness {

    /** What a request's callback heard, and whether it heard it on the main thread. */
    static class Heard implements ResponseCallback<String> {
        /**
         * Both stay null until the matching callback runs, which is what the waitFor conditions
         * test.
         */
        Response<String> succeeded, failed;
        boolean offMain;

        @Override
        public void onSucceed(int what, Response<String> response) {
            // The |= keeps the flag set once any callback has run off the main looper.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            succeeded = response;
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            failed = response;
        }
    }

    @Test
    public void apiSenderDeliversTheJsonReplyOnTheMainThread() {
        launch();
        SdkServer.Account ann = new SdkServer.Account();
        ann.userId = "777";
        ann.name = "ann";
        // A space, &, = and ü in the password check that form encoding round-trips; the server
        // must log the same string.
        ann.password = "p w&1=ü";
        server.accounts.put("ann", ann);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "ann");
        params.put("password", "p w&1=ü");
        Heard heard = new Heard();
        ApiSender.postLogin(game, params, "the-tag", heard);
        waitFor(() -> heard.succeeded != null);

        assertFalse(heard.offMain);
        JSONObject reply = JSON.parseObject(heard.succeeded.get());
        assertEquals(0, reply.getIntValue("ret"));
        assertEquals("777", reply.getJSONObject("data").getString("user_id"));
        // The response still exposes the request it answers, including its parameters, tag and
        // method.
        assertEquals("ann", heard.succeeded.request().getParams().getValue("name"));
        assertEquals("the-tag", heard.succeeded.getTag());
        assertEquals(HttpMethod.POST, heard.succeeded.request().getRequestMethod());
        assertEquals(200, heard.succeeded.getHeaders().getResponseCode());
        assertTrue(heard.succeeded.getHeaders().getValue("content-type").startsWith("application/json"));
        // The server's last logged call shows which path was hit and the password after the server
        // decoded it.
        Map<String, String> call = server.calls.get(server.calls.size() - 1);
        assertEquals("/user/login.php", call.get("path"));
        assertEquals("p w&1=ü", call.get("password"));
    }

    @Test
    public void localRepliesDecodeByTheirCharsetAndFailuresCarryTheMatchingException() throws Exception {
        launch();
        int closedPort;
        // Binds a free loopback port and closes it at once, leaving a port where nothing listens,
        // so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        AtomicInteger texts = new AtomicInteger(), drops = new AtomicInteger(), slows = new AtomicInteger();
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets the five-second /slow handler run without holding up the other
        // handlers.
        ExecutorService pool = Executors.newCachedThreadPool();
        local.setExecutor(pool);
        local.createContext("/text", ex -> {
            texts.incrementAndGet();
            byte[] body = "<html>busy</html>".getBytes("UTF-8");
            // The declared length equals the body's byte count, so the reply is complete but is
            // HTML, not JSON.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.createContext("/gbk", ex -> {
            // The body is encoded and declared as GBK, so reading the right text back shows the
            // reply was decoded by its declared charset, not as UTF-8.
            byte[] body = "{\"msg\":\"更新完成\"}".getBytes("GBK");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=GBK");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // Closes the connection without an answer: a transport failure on every attempt.
        local.createContext("/drop", ex -> {
            drops.incrementAndGet();
            ex.close();
        });
        local.createContext("/slow", ex -> {
            slows.incrementAndGet();
            try {
                // Sleeps for 5000 ms, far longer than the 300 ms read timeout set later.
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        local.start();
        String base = "http://127.0.0.1:" + local.getAddress().getPort();
        try {
            Heard refused = send("http://127.0.0.1:" + closedPort + "/sdk/conf.php");
            Heard notJson = send(base + "/text");
            Heard dropped = send(base + "/drop");
            // An ftp URL has a scheme the stack does not accept, so it must fail with
            // UrlException.
            Heard badUrl = send("ftp://127.0.0.1:" + closedPort + "/x");
            Heard gbk = send(base + "/gbk");
            // All five requests run at once, and the wait ends only when each has reached its
            // expected callback.
            waitFor(() -> refused.failed != null && notJson.failed != null && dropped.failed != null
                    && badUrl.failed != null && gbk.succeeded != null);
            assertEquals("更新完成", JSON.parseObject(gbk.succeeded.get()).getString("msg"));
            assertEquals(UrlException.class, badUrl.failed.getException().getClass());
            assertEquals(NetworkException.class, refused.failed.getException().getClass());
            assertEquals(RequestException.class, notJson.failed.getException().getClass());
            // A 200 reply whose body is not JSON fails as RequestException with the JSONException
            // as its cause.
            assertTrue(notJson.failed.getException().getCause() instanceof JSONException);
            assertEquals(RequestException.class, dropped.failed.getException().getClass());
            assertTrue(dropped.failed.getException().getCause() instanceof IOException);
            // The shipped config retries transport failures 3 times; a bad body is not retried.
            assertEquals(1, texts.get());
            // The 4 hits on /drop are the first attempt plus 3 retries.
            assertEquals(4, drops.get());

            // Sets a read timeout of 300 ms and clears the dispatcher, so the next send does not
            // reuse the dispatcher built under the old config.
            HttpExecutorFactory.setConfig(HttpConfig.builder(game).setReadTimeout(300).build());
            RequestDispatcher.instance = null;
            Heard slow = send(base + "/slow");
            waitFor(() -> slow.failed != null);
            assertEquals(RequestTimeoutException.class, slow.failed.getException().getClass());
            // A single hit on /slow shows the timeout was not retried.
            assertEquals(1, slows.get());
            assertFalse(refused.offMain || notJson.offMain || dropped.offMain || badUrl.offMain || slow.offMain);
            assertNull(refused.succeeded);
        } finally {
            // Stops the server and its threads even if an assertion failed.
            local.stop(0);
            pool.shutdownNow();
        }
    }

    private Heard send(String url) {
        Heard heard = new Heard();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_id", "game1001");
        // The tag is empty, and the only parameter is app_id.
        ApiSender.postToUrl(url, params, "", game, heard);
        return heard;
    }

    @Test
    public void requestParamsMergeEmptyKeysAndKeepTheirOrderInTheQuery() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put(null, 1);
        params.put("a", "ü&=");
        params.put("", 2);
        // Port 1 is never contacted, because this test only builds the request.
        ApiSender.StringApiRequest request = new ApiSender.StringApiRequest("http://127.0.0.1:1/x", params, HttpMethod.GET, null);
        assertEquals(2, request.getParams().getValue(""));
        assertEquals(2, request.getParams().getValue(null));
        assertEquals(1, request.getParams().getValues("").size());
        // The null and "" keys merge into one entry whose value 2 comes from the later put, and
        // the 1 is gone. The query keeps insertion order and form-encodes values: a space becomes
        // +, and ü, & and = become %C3%BC, %26 and %3D.
        assertEquals("b=x+y&a=%C3%BC%26%3D&=2", request.buildQuery());
    }

    @Test
    public void downloaderWritesTheFileReportingStartProgressAndFinish() throws Exception {
        // Seed 3 makes the 300000-byte body the same on every run; both files share it.
        byte[] apk = new byte[300000];
        new Random(3).nextBytes(apk);
        server.putFile("a.apk", apk);
        server.putFile("b.apk", apk);
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "dl");

        Fetched a = download(dir, "a.apk");
        // A fresh download reports what 5, no resume, offset 0, the full 300000 bytes and status
        // 200.
        assertEquals("start 5 resume=false from=0 total=300000 code=200", a.start);
        assertProgressRisesTo100(a.progress, 0);
        assertEquals(new File(dir, "a.apk").getAbsolutePath(), a.finish);
        assertArrayEquals(apk, read(new File(dir, "a.apk")));
        // After finishing, only the final file remains and the .tmp file is gone.
        assertFalse(new File(dir, "a.apk.tmp").exists());

        // A partial file left by an earlier try is resumed from where it stopped.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b.apk.tmp"))) {
            // Writes the first 120000 bytes, 40% of the file, as the earlier partial download.
            out.write(apk, 0, 120000);
        }
        Fetched b = download(dir, "b.apk");
        // The resumed request is answered with 206 from offset 120000, while the total still
        // reports the whole 300000 bytes.
        assertEquals("start 5 resume=true from=120000 total=300000 code=206", b.start);
        // The first progress value must exceed 40, because 120000 of 300000 bytes were already on
        // disk.
        assertProgressRisesTo100(b.progress, 40);
        assertArrayEquals(apk, read(new File(dir, "b.apk")));

        // A missing file ends the task without finish and leaves no file.
        Fetched missing = download(dir, "none.apk");
        // No start line and no finish path mean the listener heard nothing beyond possible
        // progress.
        assertNull(missing.start);
        assertNull(missing.finish);
        assertFalse(new File(dir, "none.apk").exists());
    }

    /** What a download's listener heard. */
    static class Fetched implements DownloadListener {
        String start, finish;
        List<Integer> progress = new ArrayList<>();

        @Override
        public void onStart(int what, boolean isResume, long resumeLength, HeaderMap headers, long totalLength) {
            start = "start " + what + " resume=" + isResume + " from=" + resumeLength + " total=" + totalLength
                    + " code=" + headers.getResponseCode();
        }

        @Override
        public void onProgress(int what, int progress, long downloadLength, long totalLength) {
            this.progress.add(progress);
        }

        @Override
        public void onFinish(int what, String filePath) {
            finish = filePath;
        }
    }

    private Fetched download(File dir, String name) {
        Fetched heard = new Fetched();
        // The task id 5 reappears as the what value in every listener callback.
        Downloader.INSTANCE.startTask(5, new DownloadTask(server.url() + "/files/" + name, HttpMethod.GET,
                dir.getAbsolutePath(), true, false), heard);
        return heard;
    }

    private static void assertProgressRisesTo100(List<Integer> progress, int above) {
        // Demands more than three reports, each strictly higher than the one before, ending at
        // exactly 100; the first must exceed the above value.
        assertTrue(progress.toString(), progress.size() > 3 && progress.get(0) > above);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return IoUtils.readAll(in);
        }
    }
}
