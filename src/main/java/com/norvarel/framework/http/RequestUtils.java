package com.norvarel.framework.http;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.http.basic.BreakPointUtil;
import com.norvarel.framework.http.basic.OkHttpClientFactory;
import com.norvarel.framework.http.callback.RequestCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.BreakPointInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The basic layer's requests.
 */
public class RequestUtils {

    public static class Builder {
        private final String url;
        private boolean breakPoint;
        private RequestCallback callback;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * A download that stopped continues from where it did, by the saved break point.
         */
        public Builder breakPoint(boolean breakPoint) {
            this.breakPoint = breakPoint;
            return this;
        }

        public Builder callback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Downloads the URL into the file in the background; the callback gets the file.
         */
        public void download(final File file) {
            ThreadUtil.runOnBackground(() -> {
                try {
                    runDownload(file);
                    callback.onSuccess(file);
                } catch (HttpError e) {
                    callback.onFailed(new APIStatus(e.code, e));
                } catch (Exception e) {
                    callback.onFailed(new APIStatus(0, e));
                }
            });
        }

        private void runDownload(File file) throws IOException {
            BreakPointInfo point = breakPoint ? BreakPointUtil.loadBreakPoint(url) : null;
            if (point == null || !file.exists()) {
                point = new BreakPointInfo(url, 0);
                file.delete();
            } else {
                point.offset = file.length();
            }
            Request.Builder request = new Request.Builder().url(url);
            if (point.offset > 0) {
                request.header("Range", "bytes=" + point.offset + "-");
            }
            try (Response response = OkHttpClientFactory.getInstance().buildDownloadClient(callback)
                    .newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new HttpError(response.code());
                }
                if (response.code() != 206) {
                    point.offset = 0;
                }
                if (breakPoint) {
                    BreakPointUtil.saveBreakPoint(point);
                }
                BreakPointUtil.writeBody(response.body(), file, point);
            }
            if (breakPoint) {
                new File(BreakPointUtil.getTempFilePath(url)).delete();
            }
        }
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("http " + code);
            this.code = code;
        }
    }
}
