package com.milero.sdk.downloader;

import com.milero.sdk.download.HeaderMap;

/**
 * Hears a download on the thread that runs it.
 */
public interface DownloadListener {
    /** totalLength is -1 when the server gives no length. */
    void onStart(int what, boolean isResume, long resumeLength, HeaderMap headers, long totalLength);

    void onProgress(int what, int progress, long downloadLength, long totalLength);

    void onFinish(int what, String filePath);
}
