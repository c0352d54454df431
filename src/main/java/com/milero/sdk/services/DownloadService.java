/*
 * Background download worker: each intent carries a url in its "url" extra, and the file is
 * fetched into the SDK download directory unless a file of the same name is already there.
 * Progress and completion go out as broadcasts with the actions ppa_download_progress and
 * ppa_download_success. The static downloadState tracks the phase for other code to read.
 */
package com.milero.sdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.HttpMethod;
import com.milero.sdk.downloader.DownloadListener;
import com.milero.sdk.downloader.DownloadTask;
import com.milero.sdk.downloader.Downloader;
import com.milero.sdk.helper.FileUtil;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.helper.StoragePaths;

import java.io.File;

public class DownloadService extends IntentService {

    /***
     * 下载状态
     * 0:开始下载,1:正在下载,3:下载完成
     */
    public static int downloadState = 0;

    public DownloadService() {
        super("download_service");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Bundle bundle = intent.getExtras();
        String url = bundle.getString("url");
        download(url);
    }


    public void download(String url) {
        // One Intent is reused for every broadcast, so extras accumulate: a success broadcast
        // still carries the last progress value.
        final Intent intent = new Intent();
        LogUtil.logInfo(StoragePaths.getDownloadDir().getAbsolutePath());
        DownloadTask task = new DownloadTask(url, HttpMethod.GET, StoragePaths.getDownloadDir().getAbsolutePath(), true, true);
        // Path used to detect an earlier finished download; it joins the task directory and
        // FileUtil.getFileName(url) with a slash.
        final String filePath = String.format("%s/%s", task.getDirPath(), FileUtil.getFileName(url));
        File file = new File(filePath);
        // An existing file short-circuits the download and reports success at once with what 0.
        if (FileUtil.exists(file)) {
            LogUtil.logInfo("what = %d filePath = %s", 0, filePath);
            intent.setAction("ppa_download_success");
            intent.putExtra("filePath", filePath);
            sendBroadcast(intent);
        } else {
            Downloader.INSTANCE.startTask(0, task, new DownloadListener() {

                @Override
                public void onProgress(int what, int progress, long downloadLength, long totalLength) {
                    downloadState = 1;
                    intent.setAction("ppa_download_progress");
                    intent.putExtra("progress", progress);
                    sendBroadcast(intent);

                }

                @Override
                public void onFinish(int what, final String filePath) {
                    downloadState = 3;
                    LogUtil.logInfo("what = %d filePath = %s", what, filePath);
                    LogUtil.logInfo("finish " + filePath);
                    intent.setAction("ppa_download_success");
                    intent.putExtra("filePath", filePath);
                    sendBroadcast(intent);

                }

                @Override
                public void onStart(int what, boolean isResume, long resumeLength, HeaderMap headers, long totalLength) {
                    LogUtil.logInfo("start");
                    downloadState = 0;
                }
            });
        }
    }


}
