/*
 * Copies a subclass-supplied input stream into an output stream in 4 KB chunks, posting start,
 * progress, error and completion events for one task id to a listener through Dispatcher.
 * Subclasses give the stream and its length and may hook onPrepare and onFinished. The cancelled
 * flag is read before the copy and before each chunk, and while set it makes getLength report 0.
 */
package com.milero.sdk.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.milero.sdk.io.IoUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ProgressDataSource implements DataSource {
    public String name, mimeType;
    public boolean cancelled = false;
    public Listener listener;
    /**
     * Passed to every StateNotifier so the listener can tell tasks apart.
     */
    public int taskId;

    /**
     * Constructor
     *
     * @param name    The file name.
     * @param mimeType String of mime type. If <code>null</code> mime type will
     *                be determined from the name's extension.
     */
    public ProgressDataSource(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * Copy the source to the given stream in 4 kb chunks, reporting
     * progress to the listener. A cancelled task stops before the next chunk.
     */
    @Override
    public void writeTo(OutputStream os) {
        // Return for cancelled tasks
        if (isCancelled()) {
            // A task cancelled before starting gets onFinished but posts no listener events.
            onFinished();
            return;
        }

        InputStream is = null;

        try {
            // Open stream
            is = openStream();
            if (is == null) {
                // Returning here still runs the finally block, so the listener gets a completion
                // event, but onFinished is skipped.
                return;
            }

            is = IoUtils.buffer(is);

            // Let subclasses prepare
            onPrepare();

            // Notify listener that the task has started
            notifyStart();

            // Read after notifyStart, so a cancel in between yields 0, which turns off progress
            // reporting below.
            final long fileSize = getLength();
            final byte[] buffer = new byte[4 * 1024];
            int bytesRead = 0, previous = 0;
            long bytesCopied = 0;

            while (!isCancelled() && (bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);

                // Bytes are only counted while a listener is set and the length is known, which
                // also keeps the percentage from dividing by zero.
                if (fileSize != 0 && listener != null) {
                    bytesCopied += bytesRead;
                    int percentage = (int) ((bytesCopied * 100) / fileSize);
                    // Reports only percentages divisible by 3, 5 or 7, and never the same one
                    // twice in a row. With a 409600-byte file each 4096-byte chunk adds 1%, so 1
                    // and 2 are skipped and 3 is the first posted; 0 is never posted because
                    // previous starts at 0.
                    if ((percentage % 3 == 0 || percentage % 5 == 0
                            || percentage % 7 == 0)
                            && (previous != percentage)) {
                        notifyProgress(percentage);
                        previous = percentage;
                    }
                }
            }
        } catch (Exception e) {
            DebugConfig.logException(e);
            // On failure the listener gets an error event and then, from finally, a completion
            // event, posted in that order.
            notifyError(e);
        } finally {
            IoUtils.closeQuietly(is);
            notifyComplete();
        }
        // Runs after a normal copy or a caught exception.
        onFinished();
    }


    @Override
    public final long getLength() {
        if (isCancelled()) {
            return 0;
        } else {
            return getSourceLength();
        }
    }

    @Override
    public String getName() {
        // An empty name is replaced once by the current time in milliseconds and kept, so later
        // calls return the same value.
        if (TextUtils.isEmpty(name)) {
            name = Long.toString(System.currentTimeMillis());
        }
        return name;
    }

    @Override
    public String getMimeType() {
        String name = getName();
        if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(name)) {
            // With no MIME type given, the name's extension picks one, e.g. "report.pdf" gives
            // extension "pdf"; an unknown extension leaves it empty and the fallback below
            // applies.
            String ext = MimeTypeMap.getFileExtensionFromUrl(name);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        // Use octet-stream as default type
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    /**
     * @return length of the source
     */
    public abstract long getSourceLength();

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract InputStream openStream() throws FileNotFoundException;

    public void onFinished() {
    }

    public void onPrepare() {
    }

    public void notifyProgress(int percentage) {
        // Each event gets its own notifier that captures the task id and listener at this moment,
        // so Dispatcher can run it later.
        StateNotifier notifier = new StateNotifier(taskId, listener);
        notifier.setProgress(percentage);
        Dispatcher.getInstance().post(notifier);
    }

    public void notifyError(Exception e) {
        StateNotifier notifier = new StateNotifier(taskId, listener);
        notifier.setError(e);
        Dispatcher.getInstance().post(notifier);
    }

    public void notifyStart() {
        StateNotifier notifier = new StateNotifier(taskId, listener);
        notifier.markStarted();
        Dispatcher.getInstance().post(notifier);
    }

    public void notifyComplete() {
        StateNotifier notifier = new StateNotifier(taskId, listener);
        notifier.markComplete();
        Dispatcher.getInstance().post(notifier);
    }

    public class StateNotifier implements Runnable {
        public final int taskId;
        public final Listener listener;
        public int state;
        public int progress;
        public Exception error;
        private static final int STARTED = 0;
        private static final int CANCELED = 1;
        private static final int PROGRESSING = 2;
        private static final int COMPLETED = 3;
        private static final int ERROR = 4;

        public StateNotifier(int taskId, Listener listener) {
            this.taskId = taskId;
            this.listener = listener;
        }

        public void markComplete() {
            this.state = COMPLETED;
        }

        public void setError(Exception e) {
            this.state = ERROR;
            this.error = e;
        }

        public void setProgress(int percentage) {
            this.state = PROGRESSING;
            this.progress = percentage;
        }

        public void markStarted() {
            this.state = STARTED;
        }

        @Override
        public void run() {
            // A missing listener makes every posted event a no-op.
            if (listener == null) {
                return;
            }

            switch (state) {
                case STARTED:
                    listener.onStarted(taskId);
                    break;


                case PROGRESSING:
                    listener.onProgress(taskId, progress);
                    break;

                case COMPLETED:
                    listener.onComplete(taskId);
                    break;

                case ERROR:
                    listener.onError(taskId, error);
                    break;

                case CANCELED:
                    listener.onCanceled(taskId);
                    break;

                default:
                    break;
            }
        }
    }
}
