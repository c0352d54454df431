/*
 * Streams a file of known bytes through FileDataSource.writeTo into memory while an Events
 * listener records each callback as a string. The first test runs writeTo on a worker thread and
 * then drains the main looper, so one list comparison checks the copied bytes, the callback order,
 * and that each callback reached the main thread. The second test covers a file deleted before
 * writeTo and a source already flagged cancelled.
 */
package galdenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milero.sdk.download.FileDataSource;
import com.milero.sdk.download.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The upload source FileDataSource and the progress rules of download.ProgressDataSource it rests on. */
@RunWith(RobolectricTestRunner.class)
public class UploadSourceTest {

    /** Events as the listener hears them; each must arrive on the main thread. */
    static class Events implements Listener {
        /**
         * Callbacks in arrival order; any callback delivered off the main thread gets an "off-main
         * " prefix, so comparing against plain strings fails.
         */
        final List<String> seen = new ArrayList<>();

        private void hear(String event) {
            seen.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off-main " + event);
        }

        @Override
        public void onStarted(int taskId) {
            hear("start " + taskId);
        }

        @Override
        public void onProgress(int taskId, int percentage) {
            hear("" + percentage);
        }

        @Override
        public void onComplete(int taskId) {
            hear("complete " + taskId);
        }

        @Override
        public void onError(int taskId, Exception e) {
            hear("error " + taskId + " " + e.getClass().getSimpleName());
        }

        @Override
        public void onCanceled(int taskId) {
            hear("cancel " + taskId);
        }
    }

    @Test
    public void fileSourceCopiesTheFileAndReportsOnTheMainThread() throws Exception {
        // 200 chunks of 4 KB: every whole percentage is passed once.
        byte[] data = new byte[4096 * 200];
        // Seeded with 1 so the content is the same on each run.
        new Random(1).nextBytes(data);
        File file = write("upload.bin", data);
        FileDataSource source = new FileDataSource(file);
        Events events = new Events();
        source.listener = events;
        source.taskId = 9;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo runs off the main thread, so unprefixed entries can only come from callbacks
        // posted to the main looper.
        Thread worker = new Thread(() -> source.writeTo(out));
        worker.start();
        worker.join();
        // The worker has finished, and the callbacks queued on the main looper run here, before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(data, out.toByteArray());
        List<String> expected = new ArrayList<>();
        expected.add("start 9");
        // Only percentages divisible by 3, 5 or 7 are expected: 33 + 20 + 14 multiples, minus 6 +
        // 4 + 2 counted twice, gives 55 progress entries between start and complete.
        for (int p = 1; p <= 100; p++) {
            if (p % 3 == 0 || p % 5 == 0 || p % 7 == 0) {
                expected.add("" + p);
            }
        }
        expected.add("complete 9");
        assertEquals(expected, events.seen);
    }

    @Test
    public void aMissingFileReportsErrorThenCompleteAndACancelledSourceNothing() throws Exception {
        File file = write("gone.bin", new byte[10000]);
        FileDataSource gone = new FileDataSource(file);
        // The source is built while the file exists, so writeTo meets a missing file.
        assertTrue(file.delete());
        Events events = new Events();
        gone.listener = events;
        gone.taskId = 4;
        gone.writeTo(new ByteArrayOutputStream());
        shadowOf(Looper.getMainLooper()).idle();
        // An error is followed by complete for the same task rather than replacing it.
        assertEquals(Arrays.asList("error 4 FileNotFoundException", "complete 4"), events.seen);

        FileDataSource cancelled = new FileDataSource(write("kept.bin", new byte[10000]));
        Events none = new Events();
        cancelled.listener = none;
        // The source is flagged before writeTo, so no bytes, a length of 0 and not even a start
        // event are expected.
        cancelled.cancelled = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cancelled.writeTo(out);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, out.size());
        assertEquals(0, cancelled.getLength());
        assertTrue(none.seen.isEmpty());
    }

    private static File write(String name, byte[] data) throws Exception {
        // Files go in the Robolectric application's cache directory, and a file with the same name
        // is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
