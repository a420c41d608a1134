/*
 * Writes a response body to a file under a given directory and name, reporting progress on the
 * Android main thread. dispatchResponse creates the directory when it is missing and copies the
 * body into the file in 16 KiB chunks. After each chunk it posts an onDownloadProgress callback to
 * the main looper. The output, stream, body and response are closed whether the copy ends normally
 * or throws, and the finished file is returned; the other callbacks are empty hooks for
 * subclasses.
 */
package com.norvarel.framework.http.napi.handler;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpRequestHandler;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.util.DnsFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHandler implements HttpRequestHandler<File> {

    protected String destFileDir;
    protected String destFileName;
    /**
     * 16 * 1024 gives 16384 bytes per read.
     */
    protected final int BUFF_SIZE = 16*1024;

    public FileHandler(String destFileDir, String destFileName) {

        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File dispatchResponse(@Nullable HttpRequest request, HttpResponse response) throws Throwable {
        if (response == null) {
            throw new IOException("Cannot get http response!");
        }

        File targetFileDir = new File(destFileDir);

        if (! targetFileDir.exists()) {
            // If the directory cannot be created, the failure surfaces when the FileOutputStream
            // is opened.
            targetFileDir.mkdirs();
        }

        File destFile = new File(targetFileDir, destFileName);

        Handler handler = new Handler(Looper.getMainLooper());

        HttpBody body = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            body = response.getBody();

            if (body == null) {
                throw new IOException("Cannot get http response!");

            } else {
                in = body.openStream();
                // Opening a FileOutputStream this way truncates an existing file of the same name.
                fos = new FileOutputStream(destFile);
                // This is -1 when the length is unknown, and it is passed to the progress callback
                // as is.
                final long total = body.getContentLength();
                long curr = 0;
                byte []buff = new byte[BUFF_SIZE];
                int cnt = 0;
                while ((cnt = in.read(buff)) > 0) {
                    fos.write(buff, 0, cnt);
                    curr += cnt;
                    // The Runnable needs a final copy, and because posts run later on the main
                    // thread, each callback sees the count at its own chunk: 16384, then 32768 and
                    // so on, possibly after the file is already closed.
                    final long fCurr = curr;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadProgress(request, fCurr, total);
                        }
                    });
                }
            }
        } finally {

            // The output is closed before the input side is released.
            DnsFactory.closeQuietly(fos);
            DnsFactory.closeQuietly(in);
            DnsFactory.closeQuietly(body);
            DnsFactory.closeQuietly(response);
        }

        return destFile;
    }

    /**
     * 下载进度
     */
    public void onDownloadProgress(@Nullable HttpRequest request, long currSize, long totalSize) {
    }

    @Override
    public void onSuccess(@Nullable HttpRequest request, int code, File data) {
    }

    @Override
    public void onFailed(@Nullable HttpRequest request, String errorInfo, Throwable error) {

    }

    @Override
    public void onUploadProgress(@Nullable HttpRequest request, long currSize, long totalSize) {

    }

    @Override
    public void onCancel(@Nullable HttpRequest request) {

    }
}
