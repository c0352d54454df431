/*
 * Downloads one URL into a directory over HttpURLConnection and can resume a partial download.
 * startTask names the target after the URL's last path segment and streams the body into a sibling
 * ".tmp" file. It renames that file to the target only after the stream ends. parseLength turns
 * Content-Length into a byte count, or -1 when it is missing. The single enum constant holds no
 * fields, so each call keeps all of its state in locals.
 */
package com.milero.sdk.downloader;

import com.milero.sdk.download.ConnectionFactory;
import com.milero.sdk.download.HeaderMap;
import com.milero.sdk.download.ResponseStreams;
import com.milero.sdk.helper.FileUtil;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files synchronously on the calling thread.
 */
public enum Downloader {
    INSTANCE;

    /**
     * Writes to {@code name.tmp} and renames it to the file name only when complete. The listener
     * hears onStart once, onProgress when the percentage changes and onFinish with the path; a
     * failure is logged and ends the task without onFinish.
     */
    public void startTask(int what, DownloadTask task, DownloadListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(task.getDirPath());
            // The result of mkdirs is ignored; if the directory cannot be made, opening the temp
            // stream throws and the catch below logs it.
            dir.mkdirs();
            File target = new File(dir, FileUtil.getFileName(task.getUrl()));
            File temp = new File(dir, target.getName() + ".tmp");
            // Only the finished file is deleted, so an existing .tmp can still be resumed.
            if (task.isDeleteOld()) {
                target.delete();
            }
            // The temp file's size is the resume offset: 4096 bytes already on disk sends "Range:
            // bytes=4096-".
            long resume = task.isRange() && temp.exists() ? temp.length() : 0;
            conn = ConnectionFactory.getInstance().openConnection(new URL(task.getUrl()), null);
            conn.setRequestMethod(task.getRequestMethod().name());
            if (resume > 0) {
                conn.setRequestProperty("Range", "bytes=" + resume + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            // Only 206 counts as a resume. A 200 means the server sent the whole file, so the
            // offset drops to 0 and the temp file is overwritten instead of appended to.
            boolean isResume = code == HttpURLConnection.HTTP_PARTIAL;
            if (!isResume) {
                resume = 0;
            }
            HeaderMap headers = new HeaderMap();
            headers.setResponseCode(code);
            headers.addAll(conn.getHeaderFields());
            long length = parseLength(conn.getHeaderField("Content-Length"));
            // On a 206 the Content-Length covers only the remaining bytes, so the resumed part is
            // added: 4096 + 6144 = 10240.
            long total = length < 0 ? -1 : resume + length;
            listener.onStart(what, isResume, resume, headers, total);

            in = IoUtils.buffer(ResponseStreams.openStream(code, conn.getContentEncoding(), conn));
            out = new FileOutputStream(temp, isResume);
            byte[] buffer = new byte[8192];
            long done = resume;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Skips progress when the length is unknown (-1) or 0, which also avoids dividing
                // by zero. Example: 5120 of 10240 gives 50, and a repeated 50 is not reported
                // again.
                if (total > 0) {
                    int progress = (int) (done * 100 / total);
                    if (progress != last) {
                        last = progress;
                        listener.onProgress(what, progress, done, total);
                    }
                }
            }
            // Closing before the rename releases the file. Setting out to null keeps the finally
            // block from closing it a second time.
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename " + temp + " to " + target);
            }
            listener.onFinish(what, target.getAbsolutePath());
        } catch (Exception e) {
            LogUtil.error("Download failed: " + e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns -1 for a null or non-numeric header, and startTask treats -1 as an unknown total.
     */
    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
