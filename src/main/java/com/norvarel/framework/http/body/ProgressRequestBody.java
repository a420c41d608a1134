/*
 * Wraps a RequestBody so that writing it reports upload progress. The constructors build or accept
 * the inner body, and content type and length come from that body. writeTo runs the bytes through
 * a CountingSink, which posts a ProgressUpdateEvent after each chunk through
 * ProgressUpdateEvent.post rather than through progressListener.
 */
package com.norvarel.framework.http.body;

import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.http.ContentTypes;
import com.norvarel.framework.http.callback.ResponseCallback;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    protected RequestBody requestBody;
    protected ResponseCallback progressListener;
    protected CountingSink countingSink;

    public ProgressRequestBody(File file, ResponseCallback progressListener){
        requestBody = RequestBody.create(ContentTypes.FILE_TYPE,file);
        this.progressListener = progressListener;
    }

    public ProgressRequestBody(InputStream inputStream, ResponseCallback progressListener){
        requestBody = RequestBody.create(ContentTypes.FILE_TYPE, FileUtil.readStream(inputStream));
        this.progressListener = progressListener;
    }

    public ProgressRequestBody(RequestBody requestBody, ResponseCallback progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() {
        // An IOException from the inner body gives -1, the usual value for an unknown length.
        long length = -1;
        try {
            length = requestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink on each writeTo restarts the count, so a body written again starts
        // from zero.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        requestBody.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink, so the final event is
        // posted before writeTo returns.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;
        private long contentLength = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The total is fetched on the first write; a -1 stays, and then done is never true.
            // For 10,000 bytes written as 8,192 and 1,808, the events are (8192, 10000, false)
            // then (10000, 10000, true).
            if (contentLength == 0) {
                contentLength = contentLength();
            }
            bytesWritten += byteCount;
            ProgressUpdateEvent progressUpdateEvent = new ProgressUpdateEvent(bytesWritten,
                    contentLength, bytesWritten == contentLength);
            progressUpdateEvent.post();
        }
    }
}
