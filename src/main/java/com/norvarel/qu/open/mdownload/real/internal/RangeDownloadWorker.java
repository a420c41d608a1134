/*
 * Downloads one byte range of a file over HTTP into a data file and keeps resume progress in a
 * small per-part meta file. call runs executeWithRetry, which repeats executeInternal after an
 * IOException. executeInternal maps the meta file and reads the saved next-byte index through
 * getBytesStart. It then sends a Range request from that index to the part's end and passes the
 * body stream to a load loop. Each pass of the loop writes a chunk, stores the new next-byte index
 * with syncMeta, publishes the chunk size to ProgressHub and calls checkPause, so a pause stops
 * the part with its progress already saved.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import android.os.SystemClock;
import android.util.Log;

import com.norvarel.qu.open.mdownload.exceptions.PauseException;
import com.norvarel.qu.open.mdownload.real.progress.ProgressHub;
import com.norvarel.qu.open.mdownload.tools.DownloadLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * range请求下载岗
 *
 */
public class RangeDownloadWorker extends ABSDownloadThreadTask {

    private static final String RANGE_HEADER = "Range";

    private static final String RANGE_FORMAT = "bytes=%s-%s";

    /**
     * Prefix of the failure messages raised while fetching a part.
     */
    private static final String ERR_PREFIX = "NoRange:";

    private static final String TAG = "QDown";

    /**
     * Retries after the first attempt; with 2, executeWithRetry tries a part at most three times.
     * The field is static, so one value applies to every worker.
     */
    public static int RETRY_COUNT = 2;

    /**
     * the data filePart byte len
     */
    private final long length;

    /**
     * Running byte total shared by all workers in the process; in this class only the
     * memory-mapped load loop adds to it.
     */
    public static AtomicLong count = new AtomicLong();

    /**
     * fileSize is the whole file's size, not the part's; it is kept in length and used only to
     * size the data file on the memory-mapped path.
     */
    RangeDownloadWorker(String mark, FilePart filePart, String url , long fileSize, RangeTask rangeTask) {
        super(mark, url, filePart, rangeTask);
        this.length = fileSize;
    }

    /**
     * Runs on an executor thread and returns the part's data file, which other parts may share at
     * other offsets.
     */
    @Override
    public File call() throws Exception {
        DownloadLogger.d(TAG, "task " + this.filePart.index + " running in " + Thread.currentThread().getName());
        File destFile = filePart.file;
        executeWithRetry(destFile, RETRY_COUNT);
        return destFile;
    }

    /**
     * meta文件的访问模式
     *
     * @return
     */
    private String metaFileMode() {
        return "rwd";
    }

    /**
     * 数据下载文件的访问模式
     *
     * @return
     */
    private String dataFileMode() {
        // In "rwd" mode RandomAccessFile writes each content change synchronously to the storage
        // device.
        return "rwd";
    }

    /**
     * Returns false, so executeInternal takes the RandomAccessFile branch.
     */
    private boolean byFileMap() {
        return false;
    }

    /**
     * Returns false, so the timing and position logging in both load loops is skipped.
     */
    private boolean debug() {
        return false;
    }

    /**
     * get the mapped byte buffer
     *
     * @param fileMappedBuffer
     * @return
     */
    private MappedByteBuffer getMapBuffer(MappedByteBuffer fileMappedBuffer) {
        return fileMappedBuffer;
    }

    /**
     * repeat perform tasks
     *
     * @param dest
     * @param retryCount
     * @throws Exception
     */
    private void executeWithRetry(File dest, int retryCount) throws Exception {
        // An IOException counts as a failure, and the part is requested again from its saved
        // progress. Other exceptions leave at once, including the unchecked PauseException and the
        // RuntimeException for a missing body. Example: with retryCount 2 the loop runs until it
        // succeeds or fails a third time.
        int failures = 0;
        boolean success = false;
        IOException ioe = null;
        do {
            try {
                executeInternal(dest);
                success = true;
            } catch (IOException e) {
                ioe = e;
                failures++;
            }
        } while (failures <= retryCount && !success);

        // Reached with success false only after retryCount + 1 failures, so ioe holds the last
        // one.
        if (!success && ioe != null)
            throw ioe;
    }

    /**
     * internal perform task method
     *
     * @param destFile
     * @throws Exception
     */
    private void executeInternal(File destFile) throws Exception {
        // First byte of the part; it is both the default resume point and the base that partOffset
        // is measured from.
        long len = filePart.start;

        DownloadLogger.d(TAG, "executeInternal: 1");

        String metaFileMode = metaFileMode();
        Log.d(TAG, "metaFileMode: " + metaFileMode);
        RandomAccessFile metaRaf = new RandomAccessFile(filePart.metaFile, metaFileMode);
        RandomAccessFile rangeAccessFile = null;
        InputStream is = null;
        Response response = null;
        try {
            int fixedLen = MAGIC_LEN + 8; //内容为魔数+long值，即当前下载进度
            DownloadLogger.d(TAG, "executeInternal: 2");
            // Setting the length first makes the file exactly big enough for the read-write
            // mapping of the magic plus one long.
            metaRaf.setLength(fixedLen);
            DownloadLogger.d(TAG, "executeInternal: 3");
            MappedByteBuffer metaByteBuf = metaRaf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, fixedLen);

            DownloadLogger.d(TAG, "executeInternal: 4");
            // Resumes from the stored index when the magic matches and the index lies past the
            // part start; otherwise it starts at the part start. The relative read leaves the
            // buffer position past the magic.
            long from = getBytesStart(metaByteBuf, len);

            DownloadLogger.d(TAG, "executeInternal: 5");
            long to = filePart.end;
            // The stored index is one past the last byte written, so from - 1 == to means the part
            // is done. Example: a part 0..99 whose meta holds 100 returns here without a request.
            if (from - 1 == to) {
                DownloadLogger.d(TAG, "call: loaded in " + filePart.index);
                return;
            }

            // When starting from the part's first byte, the magic is written at offset 0 so a
            // later run accepts the stored index.
            if (from == len) {
                metaByteBuf.clear();
                metaByteBuf.put(MAGIC_BYTES);
            }

            // partOffset below counts the bytes of this part already on disk. Example: a part
            // starting at 1000 with a stored index of 1500 gets offset 500 and asks for
            // bytes=1500-<end>.
            DownloadLogger.d(TAG, "executeInternal: 6");
            //related the http part offset
            long partOffset = from - len;

            //构建http请求
            Request request = new Request.Builder()
                    .url(url)
                    .header(RANGE_HEADER, String.format(RANGE_FORMAT, from, to))
                    .build();

            // Uses the shared OkHttp client. execute blocks until the headers arrive, and a
            // network error here is an IOException that executeWithRetry retries.
            response = FirePoint.ins().getClient().newCall(request).execute();
            // Only a partial answer holds the asked bytes; an error page or the whole file does not.
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException(ERR_PREFIX + "HTTP " + response.code() + " for part " + filePart.index);
            }
            ResponseBody responseBody = response.body();

            // A missing body throws a RuntimeException, which executeWithRetry does not catch.
            if (responseBody == null) {
                throw new RuntimeException(ERR_PREFIX + "empty response body!!!");
            }

            is = responseBody.byteStream();

            DownloadLogger.d(TAG, "executeInternal: 7 file->" + destFile.length());

            String dataFileMode = dataFileMode();
            Log.d(TAG, "dataFileMode: " + dataFileMode);
            // Opening a RandomAccessFile does not truncate it, so bytes written by other parts and
            // by earlier attempts stay in place.
            rangeAccessFile = new RandomAccessFile(destFile, dataFileMode);

            // syncMeta writes the index at an absolute offset, so this reset affects only relative
            // access to the buffer.
            metaByteBuf.position(0);
            if (!byFileMap()) {
                // len + partOffset equals from, so writing starts exactly where the Range answer
                // begins.
                rangeAccessFile.seek(len + partOffset);
                loadDataWithRAF(metaByteBuf, from, is, rangeAccessFile);
            } else {
                // This branch sizes the data file to the whole length and maps only this part's
                // window, so positions in the mapped buffer are relative to the part start.
                rangeAccessFile.setLength(length);
                MappedByteBuffer dataByteBuf = rangeAccessFile.getChannel().
                        map(FileChannel.MapMode.READ_WRITE, filePart.start, filePart.getLen());
                //seek
                dataByteBuf.position((int) partOffset);
                //write out
                loadDataWithFileMap(metaByteBuf, from, is, dataByteBuf);
            }
        } finally {
            // Closes the meta file, the data file, the body stream and then the response, which
            // releases the connection. Whatever was opened is closed on success, early return or
            // failure.
            metaRaf.close();
            if (rangeAccessFile != null) {
                rangeAccessFile.close();
            }
            if (is != null) {
                is.close();
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Copies the body into the data file in chunks of up to 8 KB. len is the index of the
     * response's first byte, so after each chunk the meta holds len plus the bytes read so far.
     * Example: len 1500 and two full chunks leave 17884.
     */
    private void loadDataWithRAF(MappedByteBuffer metaByteBuf, long len, InputStream is, RandomAccessFile
            rangeAccessFile) throws Exception {
        //http 响应数据存放buf
        byte[] buffer = new byte[1024 * 8]; // length 8k
        int readed = 0;
        long startReaded = 0;

        long totalDataWriteCost = 0;
        long totalMetaWriteCost = 0;
        DownloadLogger.d(TAG, "executeInternal: 9");

        boolean debug = debug();

        // read returns -1 at the end of the body. Each chunk is handled in this order: data write,
        // meta update, progress, pause check. Because of that order, the stored index never runs
        // ahead of the bytes written.
        while ((readed = is.read(buffer)) != -1) {
            //take out condition judge
            long getPos = 0, dataWriteCost = 0, metaWriteCost = 0;
            if (debug) {
                getPos = SystemClock.elapsedRealtime();
                DownloadLogger.d(TAG, "loadData: data pos" + filePart.index + "-->" + rangeAccessFile.getFilePointer());
            }
            //数据落盘
            rangeAccessFile.write(buffer, 0, readed);
            //take out condition judge
            if (debug) {
                metaWriteCost = SystemClock.elapsedRealtime();
                dataWriteCost = metaWriteCost - getPos;
                totalDataWriteCost += dataWriteCost;
            }
            // Counts only this response's bytes, not the bytes of the part written in earlier
            // runs.
            startReaded += readed;
            if (debug) {
                DownloadLogger.d(TAG, "loadData: data pos" + filePart.index + "222");
            }
            //进度写入meta文件
            syncMeta(metaByteBuf, byteIndexToStartNextTime(len, startReaded));
            //take out condition judge
            if (debug) {
                metaWriteCost = SystemClock.elapsedRealtime() - metaWriteCost;
                totalMetaWriteCost += metaWriteCost;
            }
            //publish progress
            ProgressHub.publish(mark, readed, false);
            //checkPauseFlag
            checkPause();
        }
        if (debug) {
            DownloadLogger.d(TAG, "totalFileWriteCost " + filePart.index + " :" + totalDataWriteCost);
            DownloadLogger.d(TAG, "totalMetaWriteCost " + filePart.index + " :" + totalMetaWriteCost);
        }
    }

    /**
     * Runs the same chunk loop as loadDataWithRAF, but puts the bytes into the part's mapped
     * window and also adds each chunk to the shared count.
     */
    private void loadDataWithFileMap(MappedByteBuffer metaByteBuf, long len, InputStream is, MappedByteBuffer
            mappedDataByteBuf) throws Exception {

        //http 响应数据存放buf
        byte[] buffer = new byte[1024 * 8];
        int readed = 0;
        long startReaded = 0;

        long totalDataWriteCost = 0;
        long totalMetaWriteCost = 0;
        DownloadLogger.d(TAG, "executeInternal: 9");

        //get buf
        MappedByteBuffer mapBuffer = getMapBuffer(mappedDataByteBuf);

        boolean debugCost = debug();

        while ((readed = is.read(buffer)) != -1) {
            long getPos = 0, dataWriteCost = 0, metaWriteCost = 0;
            if (debugCost) {
                getPos = SystemClock.elapsedRealtime();
                DownloadLogger.d(TAG, "loadData: data pos" + filePart.index + "-->" + mapBuffer.position());
            }
            //数据落盘
            mapBuffer.put(buffer, 0, readed);
            if (debugCost) {
                metaWriteCost = SystemClock.elapsedRealtime();
                dataWriteCost = metaWriteCost - getPos;
                totalDataWriteCost += dataWriteCost;
            }
            startReaded += readed;

            // Process-wide total across all workers, logged after every chunk.
            long l = count.addAndGet(readed);

            Log.d("progressc--", "len: " + l);

            if (debugCost) {
                DownloadLogger.d(TAG, "loadData: data pos" + filePart.index + "222");
            }
            //进度写入meta文件
            syncMeta(metaByteBuf, byteIndexToStartNextTime(len, startReaded));
            if (debugCost) {
                metaWriteCost = SystemClock.elapsedRealtime() - metaWriteCost;
                totalMetaWriteCost += metaWriteCost;
            }
            //publish progress
            ProgressHub.publish(mark, readed, false);
            // A pause throws here, after the chunk and its index are stored.
            checkPause();
        }

        if (debugCost) {
            DownloadLogger.d(TAG, "totalFileWriteCost " + filePart.index + " :" + totalDataWriteCost);
            DownloadLogger.d(TAG, "totalMetaWriteCost " + filePart.index + " :" + totalMetaWriteCost);
        }
    }

    /**
     * byte index to resume from next time
     *
     * @param bytesStart
     * @param byteIndex
     * @return
     */
    private long byteIndexToStartNextTime(long bytesStart, long byteIndex) {
        // Example: a response starting at byte 1500 with 300 bytes read gives 1800, the first byte
        // not yet written.
        return bytesStart + byteIndex;
    }

    /**
     * 开始偏移量
     *
     * @return
     */
    private long getBytesStart(MappedByteBuffer metaByteBuffer, long defaultStart) {
        // A stored index at or below defaultStart is ignored, so the result never lies before the
        // part start. Any read failure is caught and printed, and the default is kept.
        long st = defaultStart;
        try {
            //magic judge
            byte[] magicBytes = new byte[MAGIC_LEN];
            metaByteBuffer.get(magicBytes, 0, MAGIC_LEN);
            // if equal
            if (Arrays.equals(MAGIC_BYTES, magicBytes)) {
                long progressStart = metaByteBuffer.getLong();
                if (progressStart > st) {
                    st = progressStart;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return st;
    }

    /**
     * 落盘进度
     *
     * @param metaByteBuf
     * @param len
     * @throws IOException
     */
    private static void syncMeta(MappedByteBuffer metaByteBuf, long len) throws IOException {
        //from << prefixLen
        metaByteBuf.putLong(MAGIC_LEN, len);
    }

    /**
     * 检查当前任务是否已经被暂停，若暂停则抛出暂停异常
     *
     * @throws InterruptedException
     */
    @Override
    protected void checkPause() throws InterruptedException {
        // The flag is read once per chunk, so a worker stops only after the chunk in progress.
        // PauseException then propagates out of call to the executor.
        if (pauseFlag) {
            throw new PauseException("pause");
        }
    }
}
