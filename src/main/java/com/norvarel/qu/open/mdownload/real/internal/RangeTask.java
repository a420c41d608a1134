/*
 * Runs one HTTP range download by splitting the file into one or three inclusive byte ranges, each
 * fetched by its own RangeDownloadWorker into one shared temporary file. exec prepares a working
 * directory, the temp file and one meta file per part, builds the parts from contentLength, runs
 * all workers through FirePoint.workers.invokeAll and waits on each result. When every part
 * finishes, it replaces the destination with the temp file and deletes the working directory. A
 * PauseException from a worker is rethrown unwrapped, and any other failure is wrapped in a
 * RuntimeException. pause and resume act on the workers that exec created.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import android.os.SystemClock;
import android.util.Log;

import com.norvarel.qu.open.mdownload.exceptions.PauseException;
import com.norvarel.qu.open.mdownload.real.DownloadFileManager;
import com.norvarel.qu.open.mdownload.tools.DownloadLogger;
import com.norvarel.qu.open.mdownload.tools.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okio.BufferedSink;
import okio.Okio;

/**
 * 基于http range 请求协议的下载任务
 */
public class RangeTask implements IDownTask {

    /**
     * 每个任务下载时开启多少条线程
     */
    public static final int DOWN_THREAD_NUM_FOR_ONE_TASK = 3;

    /**
     * 文件大小超过该值（约1.2M）时使用多线程下载
     */
    public static final long THRESHOLD = 1024 * 1024 * 1 + (1024 * 1024 * 2) / 10;

    /**
     * 任务IO文件块底层结构
     */
    private List<FilePart> dataParts = new ArrayList<>();

    /**
     * Size the parts are computed from; it also decides between one and three parts.
     */
    private final long contentLength;

    /**
     * 元信息文件命名
     */
    private static final String META_FILE_NAME = "temp%s.meta";

    private final InnerRequest request;

    /**
     * 工作线程
     */
    private List<ABSDownloadThreadTask> rangeDownloadThreadTasks = new ArrayList<>();

    public RangeTask(InnerRequest request, long contentLength) {
        this.request = request;
        this.contentLength = contentLength;
    }

    @Override
    public String getMark() {
        return request.getMark();
    }

    @Override
    public long getTotalLength() {
        return request.getLength();
    }

    @Override
    public void exec() {

        //计算出任务几个线程
        int threadNum = computeThreadNum(contentLength);
        //目标文件
        String destFilePath = request.getDestFilePath();

        File workSpace = DownloadFileManager.cleanAndCreateWorkingDir(request.getMark(), request.getDestFilePath());

        File destFile = getTempDownloadFile(workSpace, request.getLength());

        DownloadLogger.d("QDown", "exec: dest file len-->" + destFile.length());

        // Existing meta files are reused when all of them are present, which lets an interrupted
        // download resume its progress.
        Map<Integer, File> metaFiles = checkMetaFiles(workSpace, threadNum);

        // Every part points at the same temp file, and each worker writes only inside its own byte
        // range.
        dataParts = createDataParts(destFile, metaFiles);

        for (FilePart filePart : dataParts) {
            ABSDownloadThreadTask task = new
                    RangeDownloadWorker(getMark(), filePart, request.downloadUrl, request.getLength(), this);
            rangeDownloadThreadTasks.add(task);
        }

        try {
            // invokeAll blocks until every worker has ended, by success, pause or failure. get
            // then rethrows the first failed part in list order, wrapped in an ExecutionException.
            List<Future<File>> futures = FirePoint.workers.invokeAll(rangeDownloadThreadTasks);
            for (Future<File> future : futures) {
                future.get();
            }
        } catch (Exception e) {
            // A pause is rethrown unwrapped so the caller can tell it apart from a failure; the
            // temp file and meta files are left in place.
            if (e.getCause() instanceof PauseException) {
                throw (PauseException) e.getCause();
            }
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Reached only when every part has completed.
        long costs = SystemClock.elapsedRealtime();
        //重命名
        FileUtil.delete(new File(destFilePath));
        // The finished temp file replaces any existing destination. Deleting the working directory
        // also removes the meta files, so a later run of the same download starts over.
        FileUtil.renameFile(destFile.getAbsolutePath(), destFilePath);
        //删除工作空间
        FileUtil.deleteDir(workSpace.getAbsolutePath(), true);
        costs = SystemClock.elapsedRealtime() - costs;
        DownloadLogger.d("QDown", "write out cost--->" + costs);

    }

    /**
     * Creates temp.download if it is missing and keeps an existing one, so bytes from an earlier
     * run remain for resumed parts.
     */
    private File getTempDownloadFile(File workSpace, long fileSize) {
        File file = new File(workSpace, "temp.download");
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new RuntimeException("failed create temp download file");
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("failed create temp download file", e);
        }
        return file;
    }

    /**
     * Rebuilds the destination by appending each part's file in list order through an Okio
     * buffered sink; an IOException is printed and not rethrown.
     */
    private void writeOut(List<FilePart> dataParts, InnerRequest request) {
        File destFile = new File(request.getDestFilePath());
        if (destFile.exists()) {
            if (!destFile.delete()) {
                throw new RuntimeException("unable to delete file-->" + destFile);
            }
        }
        try {
            destFile.createNewFile();
            BufferedSink sink = Okio.buffer(Okio.appendingSink(destFile));
            int size = dataParts.size();
            for (int i = 0; i < size; i++) {
                FilePart filePart = dataParts.get(i);
                sink.writeAll(Okio.source(filePart.file));
                sink.flush();
                DownloadLogger.d("QDown", "out part len-->" + filePart.getLen());
            }
            DownloadLogger.d("QDown", "out len-->" + destFile.length());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits contentLength evenly over the parts, and the last part also takes the remainder.
     * Example: 3,000,001 bytes over 3 parts gives 0-999999, 1000000-1999999 and 2000000-3000000.
     */
    private List<FilePart> createDataParts(File destFile, Map<Integer, File> metaFiles) {
        List<FilePart> parts = new ArrayList<>();
        int threadNum = metaFiles.size();
        long total = contentLength;
        long len = total / threadNum;
        for (int i = 0; i < threadNum; i++) {
            //计算每个分片的长度，最后一片包含余下的字节
            long myFileByteLen;
            if (i == threadNum - 1) {
                myFileByteLen = total - (i * len);
            } else {
                myFileByteLen = len;
            }

            Log.d("QDown", "exec: dest file len 2-->" + destFile.length());
            parts.add(new FilePart(i, i * len, (i * len + myFileByteLen - 1), destFile, metaFiles.get(i)));
        }
        return parts;
    }

    /**
     * 校验元信息文件是否已经存在
     *
     * @param workingDir
     * @param fileNum
     */
    private Map<Integer, File> checkMetaFiles(File workingDir, int fileNum) {
        // Returns the same name map in every case. If even one meta file is missing, the working
        // directory goes through clearDir and all meta files are created again.
        boolean exist = true;
        Map<Integer, File> files = generateMetaFileNames(workingDir, fileNum);
        // check files exist
        if (files.size() > 0) {
            for (File file : files.values()) {
                if (!file.exists()) {
                    exist = false;
                    break;
                }
            }
        } else {
            exist = false;
        }
        if (!exist) {
            //clear working dir and recreate meta files
            FileUtil.clearDir(workingDir, null);
            exist = createMetaFile(files);
            if (!exist) {
                throw new RuntimeException("filed create meta files");
            }
        }
        return files;
    }

    /**
     * 创建元信息文件
     *
     * @param metaFiles
     */
    private boolean createMetaFile(Map<Integer, File> metaFiles) {
        // Looks files up by the keys 0..n-1 that generateMetaFileNames produces. createNewFile
        // returning false for an existing file counts as a failure and stops the loop.
        boolean create = true;
        int fileNum = metaFiles.size();
        for (int i = 0; i < fileNum; i++) {
            File metaFile = metaFiles.get(i);
            try {
                if (!metaFile.createNewFile()) {
                    throw new IOException("filed create meta file-->" + metaFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                create = false;
                break;
            }
        }
        return create;
    }

    /**
     * 生成元信息文件名
     *
     * @param workingDir
     * @param num
     * @return
     */
    private Map<Integer, File> generateMetaFileNames(File workingDir, int num) {
        // Produces temp0.meta, temp1.meta and so on, keyed by part index.
        Map<Integer, File> fileNames = new HashMap<>();
        for (int i = 0; i < num; i++) {
            File file = new File(workingDir, String.format(META_FILE_NAME, "" + i));
            fileNames.put(i, file);
        }
        return fileNames;
    }

    /**
     * 计算任务的线程数
     *
     * @param taskLength
     * @return
     */
    private int computeThreadNum(long taskLength) {
        // THRESHOLD is 1,258,291 bytes, so a file of exactly that size gets 1 thread and one byte
        // more gets 3.
        if (exceedFileSizeLimit(taskLength)) {
            return DOWN_THREAD_NUM_FOR_ONE_TASK;
        } else {
            return 1;
        }
    }

    /**
     * 是否超过IO文件大小限制
     *
     * @param taskLength
     * @return
     */
    private static boolean exceedFileSizeLimit(long taskLength) {
        return taskLength > THRESHOLD;
    }

    /**
     * 暂停当前下载任务
     */
    @Override
    public synchronized void pause() {
        // The list is filled by exec, so a pause before exec has run reaches no worker.
        for (ABSDownloadThreadTask rt : rangeDownloadThreadTasks) {
            rt.pause();
        }
    }

    /**
     * 恢复当前已被暂停的下载任务
     */
    @Override
    public synchronized void resume() {
        // Only workers whose pause flag is set are resumed. notifyAll then wakes any thread
        // waiting on this task's monitor, whose lock this synchronized method holds.
        boolean hasWakeUp = false;
        for (ABSDownloadThreadTask rt : rangeDownloadThreadTasks) {
            if (rt.getPauseFlag()) {
                //唤醒
                rt.resume();
                hasWakeUp = true;
            }
        }
        if (hasWakeUp) {
            notifyAll();
        }
    }
}
