package com.milero.sdk.downloader;

import com.milero.sdk.download.HttpMethod;

/**
 * What to download and where: the file goes to {@code dirPath/FileUtil.getFileName(url)}.
 */
public class DownloadTask {
    private final String url;
    private final HttpMethod method;
    private final String dirPath;
    private final boolean isRange;
    private final boolean deleteOld;

    /**
     * @param isRange   resume a partial download left from an earlier try
     * @param deleteOld delete a finished file of the same name before downloading
     */
    public DownloadTask(String url, HttpMethod method, String dirPath, boolean isRange, boolean deleteOld) {
        this.url = url;
        this.method = method;
        this.dirPath = dirPath;
        this.isRange = isRange;
        this.deleteOld = deleteOld;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getRequestMethod() {
        return method;
    }

    public String getDirPath() {
        return dirPath;
    }

    public boolean isRange() {
        return isRange;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }
}
