/*
 * Runs a download in one worker on FirePoint.workers, and exec blocks until that worker ends. The
 * worker writes into temp.download inside the working folder. Only after a full read is the
 * destination replaced by that file and the folder removed. The task object itself is the lock its
 * worker waits on, which is why resume is synchronized and notifies.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import com.norvarel.qu.open.mdownload.real.DownloadFileManager;
import com.norvarel.qu.open.mdownload.tools.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * A download in one stream, for a server that serves no ranges: it starts from the first byte
 * and pauses in place.
 */
class NormalTask implements IDownTask {
    private final InnerRequest request;
    private NoRangeDownloadWorker worker;

    NormalTask(InnerRequest request) {
        this.request = request;
    }

    @Override
    public void exec() {
        File workSpace = DownloadFileManager.cleanAndCreateWorkingDir(request.getMark(), request.getDestFilePath());
        File temp = new File(workSpace, "temp.download");
        worker = new NoRangeDownloadWorker(request.downloadUrl, request.getMark(),
                new FilePart(0, 0, request.getLength() - 1, temp, null), this);
        try {
            // A failure in the worker arrives as ExecutionException and is rethrown as a
            // RuntimeException carrying the worker's own cause.
            FirePoint.workers.submit(worker).get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The old destination is deleted first, so the rename does not meet an existing file.
        FileUtil.delete(new File(request.getDestFilePath()));
        FileUtil.renameFile(temp.getAbsolutePath(), request.getDestFilePath());
        FileUtil.deleteDir(workSpace.getAbsolutePath(), true);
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
    public void pause() {
        // Before exec has created the worker, pause does nothing.
        if (worker != null) {
            worker.pause();
        }
    }

    @Override
    public synchronized void resume() {
        if (worker != null) {
            worker.resume();
        }
        // notifyAll needs this lock held, which the synchronized method gives. It wakes the worker
        // blocked in checkPause, which then finds the flag cleared.
        notifyAll();
    }
}
