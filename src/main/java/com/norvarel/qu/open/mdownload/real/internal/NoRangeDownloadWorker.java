/*
 * Downloads a whole file over one connection into filePart.file, using the client from FirePoint.
 * It returns that file once the body has been read to its end. A failed HTTP status or a missing
 * body throws a RuntimeException. Progress goes to ProgressHub by mark as chunk sizes, which the
 * hub adds up, and checkPause blocks the reading thread between chunks. The range bounds of
 * filePart are not read here.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import com.norvarel.qu.open.mdownload.real.progress.ProgressHub;
import com.norvarel.qu.open.mdownload.tools.LocalFileHelper;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Single-connection download that always restarts from byte zero.
 */
public class NoRangeDownloadWorker extends ABSDownloadThreadTask {
    private static final String ERR_PREFIX = "NoRange:";

    /**
     * The task id is passed on as the mark, the key under which progress is published.
     */
    public NoRangeDownloadWorker(String url, String taskId, FilePart filePart, Object lock) {
        super(taskId, url, filePart, lock);
    }

    @Override
    public File call() throws Exception {
        File localFile = filePart.file;

        // An existing file is deleted and recreated, so no stale bytes remain.
        if (localFile.exists()) {
            LocalFileHelper.deleteFileWithException(localFile, ERR_PREFIX + "Error delete decayed download file");
            LocalFileHelper.createFileWithException(localFile, ERR_PREFIX + "Error create download file");
        }
        // A plain GET with no Range header, so the server sends the whole body.
        Request request = new Request.Builder().url(url).build();

        // execute blocks the worker thread until the response headers arrive.
        Response response = FirePoint.ins().getClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new RuntimeException(ERR_PREFIX + "HTTP " + response.code() + " from url: " + url);
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new RuntimeException(ERR_PREFIX + "empty response body!!!");
        } else {
            Source source = Okio.source(responseBody.byteStream());
            BufferedSink bufferedSink = null;
            try {
                // Okio.sink opens the file for writing from its start, so bytes left from an
                // earlier attempt are overwritten.
                bufferedSink = Okio.buffer(Okio.sink(localFile));
                long readCount = 0;
                // Reads up to 8192 bytes per step and flushes each chunk. Each publish carries that
                // chunk's size, not a running total.
                while ((readCount = source.read(bufferedSink.buffer(), 8192 )) != -1) {
                    bufferedSink.flush();
                    ProgressHub.publish(mark,readCount,false);
                    // Checked after every chunk, so a pause takes effect between reads.
                    checkPause();
                }
            } finally {
                // Closed also when a failed read or write ends the loop.
                source.close();
                if (bufferedSink != null) {
                    bufferedSink.close();
                }
                response.close();
            }
        }

        // The file now holds the whole body; moving it into place is left to the caller.
        return localFile;
    }
}
