package com.milero.sdk.download;

/**
 * Events of a {@link ProgressDataSource}, delivered on the main thread by the {@link Dispatcher}.
 */
public interface Listener {
    void onStarted(int taskId);

    void onProgress(int taskId, int percentage);

    void onComplete(int taskId);

    void onError(int taskId, Exception e);

    void onCanceled(int taskId);
}
