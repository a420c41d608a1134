/*
 * Probes a URL with a HEAD request carrying a Range header to learn whether the server serves byte
 * ranges and how long the content is. checkRangeSupport sends the request through the shared
 * client and fails on a non-2xx answer. It then reads Content-Range, Accept-Ranges and
 * Content-Length into a Resp.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import com.norvarel.qu.open.mdownload.tools.DownloadLogger;
import com.norvarel.qu.open.mdownload.tools.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个用来检测指定URL 下载地址是否支持Range请求的类
 *
 */
public class UrlChecker {

    /**
     * Result of a probe: whether ranges are supported, and the reported length, which is -1 when
     * it is missing or not a number.
     */
    public static class Resp {
        private boolean supportRange;
        private long contentLength;

        public Resp(boolean supportRange, long contentLength) {
            this.supportRange = supportRange;
            this.contentLength = contentLength;
        }

        public boolean isSupportRange() {
            return supportRange;
        }

        public long getContentLength() {
            return contentLength;
        }
    }

    /**
     * 校验
     *
     * @param url
     * @return
     */
    public static Resp checkRangeSupport(String url) {
        // When StringUtils.isEmpty reports the url empty, no request is sent and null is returned.
        Resp resp = null;
        if (!StringUtils.isEmpty(url)) {
            String rangeHeader = "Range";
            String methodForCheck = "HEAD";
            // The Range request value, asking for the whole file from byte 0.
            String wholeFileRange = "bytes=0-";

            OkHttpClient client = FirePoint.ins().getClient();
            Request request = new Request.Builder()
                    .url(url)
                    .method(methodForCheck, null)
                    .header(rangeHeader, wholeFileRange)
                    .build();
            Response response = null;
            try {
                // A network failure is rethrown as an unchecked RuntimeException.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // A URL the server does not serve fails here, before any worker writes its answer.
            if (!response.isSuccessful()) {
                response.close();
                throw new RuntimeException("HTTP " + response.code() + " from url: " + url);
            }
            String content = contentRange(response);
            String acceptRanges = acceptRanges(response);
            // Range support is assumed when the answer is 206, carries any Content-Range, or
            // carries an Accept-Ranges value other than none. A plain 200 without those headers
            // counts as no range support.
            boolean acceptRange = response.code() == HttpURLConnection.HTTP_PARTIAL || !StringUtils.isEmpty(content)
                    || (!StringUtils.isEmpty(acceptRanges) && !"none".equals(acceptRanges));
            // On a 206 this is the length of the answered range, which for bytes=0- covers the
            // whole content.
            long contentLen = contentLength(response);
            DownloadLogger.d("QDown", "content-length-->" + contentLen);
            response.close();
            resp = new Resp(acceptRange, contentLen);
        }
        return resp;
    }


    private static String contentRange(Response response) {
        String content = response.headers().get("Content-Range");
        return content == null ? "" : content;
    }

    private static String acceptRanges(Response response) {
        String content = response.headers().get("Accept-Ranges");
        return content == null ? "" : content;
    }

    private static long contentLength(Response response) {
        return contentLength(response.headers());
    }

    private static long contentLength(Headers headers) {
        return stringToLong(headers.get("Content-Length"));
    }

    /**
     * A null or non-numeric header value gives -1.
     */
    private static long stringToLong(String s) {
        if (s == null)
            return -1;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // not a number, fall back to -1
        }
        return -1;
    }

}
