/*
 * Downloads images over HTTP on a new thread for each request, can read and write a file cache
 * keyed by the SHA-1 hex of the URL, and reports progress and the final bitmap to a listener
 * through one static Handler. loadImage rejects a URL already in the urls set and builds a
 * LoadNode that carries tag, URL, listener, sizes and result. It posts that node as message 2 for
 * progress and message 1 for completion. The URL leaves the set only after the callback is posted
 * and the cache is written.
 */
package com.norvarel.qu.open.single.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
     * initialises ImageLoader, and listener calls run on that thread. Exceptions from a listener
     * are swallowed here rather than propagating out of handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        ((LoadNode) msg.obj).callback();
                    } catch (Exception ignored) {
                    }
                    break;
                case 2:
                    try {
                        ((LoadNode) msg.obj).progress();
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    };

    /**
     * Concurrent-backed because worker threads remove entries while callers add them.
     */
    private static Set<String> urls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * 加载图片
     *
     * @param tag       标签
     * @param url       地址
     * @param isLocal   是否读取缓存
     * @param writable  是否保存缓存
     * @param cachePath 缓存路径
     * @param listener  监听器
     */
    public static void loadImage(Object tag, String url, boolean isLocal, boolean writable,
                                 final String cachePath, ImageLoadListener listener) {

        // The URL is recorded at once, so a second call for it while it loads does nothing.
        if (urls.add(url)) {

            final boolean getCache = isLocal;
            final boolean saveCache = writable;
            final String cacheDir = cachePath;
            final LoadNode loadNode = new LoadNode(tag, url, listener);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // With getCache false the loader always downloads; with getCache true it tries
                    // the cache file first and downloads only on a miss.
                    if (!getCache) {
                        try {
                            Map<String, Object> map = getInputStream(loadNode.url, null);
                            InputStream inputStream = (InputStream) map.get("stream");
                            // This is the Content-Length header, -1 when the server sends none;
                            // after the read it is replaced by the real byte count.
                            loadNode.length = (int) map.get("len");

                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[2048];
                            int tmp, sum = 0;
                            // 非 200 响应时没有输入流
                            if (inputStream == null) {
                                throw new IOException("No input stream");
                            }
                            // Each chunk of up to 2048 bytes posts a progress message; reads of
                            // 2048 then 952 bytes report 2048 then 3000. Every message carries the
                            // same LoadNode, so the listener sees the fields as they are when the
                            // Handler runs.
                            while ((tmp = inputStream.read(buffer)) != -1) {
                                sum += tmp;
                                outputStream.write(buffer, 0, tmp);
                                loadNode.progressLength = sum;
                                handler.obtainMessage(2, loadNode).sendToTarget();
                            }
                            loadNode.length = sum;
                            outputStream.close();
                            inputStream.close();
                            // decodeByteArray gives null for data that is not an image, which
                            // reaches the listener just like a network failure.
                            bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());

                        } catch (IOException ignored) {
                        }
                        loadNode.bitmap = bitmap;
                        // This is posted even after a failure, so a failed load still ends with
                        // one loaded call carrying a null bitmap.
                        handler.obtainMessage(1, loadNode).sendToTarget();

                    } else {
                        // The same URL always maps to the same 40-character file name.
                        Bitmap tmp = ImageCache.getCache(cacheDir, StringBySHA1(url));
                        if (tmp == null) {
                            try {
                                Map<String, Object> map = getInputStream(loadNode.url, null);
                                InputStream inputStream = (InputStream) map.get("stream");
                                loadNode.length = (int) map.get("len");

                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[2048];
                                int tmps, sum = 0;
                                // 非 200 响应时没有输入流
                                if (inputStream == null) {
                                    throw new IOException("No input stream");
                                }
                                while ((tmps = inputStream.read(buffer)) != -1) {
                                    sum += tmps;
                                    outputStream.write(buffer, 0, tmps);
                                    loadNode.progressLength = sum;
                                    handler.obtainMessage(2, loadNode).sendToTarget();
                                }
                                loadNode.length = sum;
                                outputStream.close();
                                inputStream.close();
                                bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());

                            } catch (IOException ignored) {
                            }

                            loadNode.bitmap = bitmap;
                            handler.obtainMessage(1, loadNode).sendToTarget();

                        } else {
                            bitmap = tmp;
                            // A hit has no stream, so progress is reported once as complete using
                            // getByteCount, the in-memory size (100 x 100 at 4 bytes per pixel
                            // gives 40000), not the file size.
                            loadNode.progressLength = tmp.getByteCount();
                            loadNode.length = tmp.getByteCount();
                            handler.obtainMessage(2, loadNode).sendToTarget();
                            loadNode.bitmap = tmp;
                            handler.obtainMessage(1, loadNode).sendToTarget();
                        }
                    }

                    // This runs for hits too, so a hit rewrites its own file.
                    if (saveCache) {
                        ImageCache.saveCache(bitmap, cacheDir, StringBySHA1(url));
                    }

                    // The URL is removed last, so a new request for it cannot start while this one
                    // is still saving.
                    urls.remove(loadNode.url);
                }
            }).start();
        }
    }

    private static String StringBySHA1(String url) {
        byte[] digestValue;
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(url.getBytes());
            digestValue = md.digest();
            StringBuilder sb = new StringBuilder("");
            // Each byte becomes two hex digits: a negative byte is shifted into 0..255 (-1 becomes
            // 255, giving ff), and values below 16 get a leading zero (10 gives 0a).
            for (byte b : digestValue) {
                int s = b;
                if (s < 0) {
                    s += 256;
                }
                if (s < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(s));
            }
            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Map<String, Object> getInputStream(String urlAddress, String cookie) throws IOException {
        URL url = new URL(urlAddress);
        Map<String, Object> map = new HashMap<>();
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();

        if (cookie != null && !"".equals(cookie)) {
            huc.setRequestProperty("Cookie", cookie);
        }
        huc.setRequestMethod("GET");
        huc.setDoInput(true);
        // getResponseCode sends the request. Any code but 200 leaves stream null, which the caller
        // turns into an IOException.
        int responseCode = huc.getResponseCode();
        int length = huc.getContentLength();
        InputStream inputStream = null;
        if (responseCode == 200) {
            inputStream = huc.getInputStream();
        }
        map.put("len", length);
        map.put("stream", inputStream);
        return map;
    }

    /**
     * The worker thread fills the sizes and bitmap, and the Handler reads them through callback
     * and progress.
     */
    private static class LoadNode {

        private int progressLength = 0;
        private int length = 0;
        private ImageLoadListener listener;
        private Bitmap bitmap;
        private Object tag;
        private String url;

        LoadNode(Object tag, String url, ImageLoadListener listener) {
            this.listener = listener;
            this.tag = tag;
            this.url = url;
        }

        /**
         * A null listener is skipped, so a load can run just to fill the cache.
         */
        private void callback() {
            if (listener != null) {
                listener.loaded(tag, bitmap, url);
            }
        }

        private void progress() {
            if (listener != null) {
                listener.progress(progressLength, length);
            }
        }
    }
}
