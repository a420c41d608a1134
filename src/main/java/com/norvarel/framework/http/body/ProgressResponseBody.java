/*
 * Wraps a ResponseBody so that reading it reports download progress to a ResponseCallback.
 * source() wraps the inner source once in a counting ForwardingSource. Each read sends a
 * ProgressUpdateEvent straight to onDownload on the reading thread and hands the same event to
 * ThreadUtil.post for onProgress.
 */
package com.norvarel.framework.http.body;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.http.callback.ResponseCallback;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ResponseCallback progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ResponseCallback progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and reused, so every read goes through one counter and
        // the total keeps growing across calls.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }


    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream (-1) adds nothing and sets done: reads of 8,192, 1,808 and -1 give
                // totals of 8,192, 10,000 and 10,000, with done only on the last.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                final ProgressUpdateEvent event = new ProgressUpdateEvent(totalBytesRead,
                        responseBody.contentLength(), bytesRead == -1);
                if (progressListener != null) {
                    progressListener.onDownload(event);
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgress(event);
                        }
                    });
                }
                return bytesRead;
            }
        };
    }

}
