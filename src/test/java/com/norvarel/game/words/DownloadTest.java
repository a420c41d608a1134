/*
 * Tests downloads started by the page's downloadFile call and their status updates. serve
 * registers seeded random bytes on the server. ready sets up free disk room and the downloader,
 * opens the game and marks the bridge ready. download starts a transfer and returns its
 * downloadId. awaitStatus watches the page's scripts for handleDownloadStatus carrying that id and
 * status. Finished files land in files/qdown under the URL's last segment.
 */
package com.norvarel.game.words;

import com.norvarel.qu.open.mdownload.real.QDown;
import com.norvarel.qu.open.mdownload.status.TaskStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends BridgeTestBase {

    /**
     * The Random is seeded with the size, so the same size always gives the same bytes. The
     * returned array is what the file must equal.
     */
    private byte[] serve(String name, int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        server.files.put(name, data);
        return data;
    }

    /** downloadFile, answered at once with the download's mark. */
    private String download(String url) throws Exception {
        // With no callback the call answers at once. The id sits in the data text's own data
        // object.
        JSONObject result = new JSONObject(call("downloadFile", new JSONObject().put("url", url).put("install", "0"), null));
        return new JSONObject(result.getString("data")).getJSONObject("data").getString("downloadId");
    }

    private void awaitStatus(String mark, String status) {
        await("handleDownloadStatus " + status, () -> {
            String script = String.valueOf(page().getLastEvaluatedJavascript());
            // All three must be present in the latest evaluated script: the handler name, this
            // download's id and the status.
            return script.contains("handleDownloadStatus") && script.contains(mark) && script.contains(status);
        });
    }

    private void ready() throws Exception {
        // The downloader asks StatFs for free room, which Robolectric reports as none until told.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // QApp sets the downloader up once a JVM; each test's app has its own files.
        QDown.init(app);
        openGame();
        // dsinit lets the status calls into the page go out; until it runs they are held.
        call("_dsb.dsinit", null, null);
    }

    @Test
    public void aFileServedInRangesArrivesWhole() throws Exception {
        // 3 × 1,048,576 + 17 = 3,145,745 bytes. The odd 17 makes the last piece a partial one.
        byte[] data = serve("words.pack", 3 * 1024 * 1024 + 17);
        ready();
        String mark = download(server.BASE + "files/range/words.pack");
        awaitStatus(mark, "success");
        File file = new File(app.getFilesDir(), "qdown/words.pack");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Served by range, this file took exactly three GET requests.
        assertTrue(server.requests.toString(), server.count("GET /files/range/words.pack") == 3);
    }

    @Test
    public void aFileServedWholeArrivesWhole() throws Exception {
        byte[] data = serve("words.txt", 200 * 1024 + 3);
        ready();
        String mark = download(server.BASE + "files/plain/words.txt");
        awaitStatus(mark, "success");
        assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "qdown/words.txt").toPath()));
    }

    @Test
    public void aUrlThatFailsEndsInFail() throws Exception {
        ready();
        // An unknown scheme fails without reaching the server.
        awaitStatus(download("words://nowhere"), "fail");
        String mark = download(server.BASE + "files/range/missing.bin");
        awaitStatus(mark, "fail");
        // A missing file ends in fail and leaves no file behind.
        assertTrue(!new File(app.getFilesDir(), "qdown/missing.bin").exists());
        // The server offers the files, then answers their downloads with an error.
        serve("words.pack", 300 * 1024);
        serve("words.txt", 1000);
        // fileGetCode 500 makes the server answer the downloads themselves with an error, for both
        // the range path and the plain path.
        server.fileGetCode = 500;
        awaitStatus(download(server.BASE + "files/range/words.pack"), "fail");
        awaitStatus(download(server.BASE + "files/plain/words.txt"), "fail");
        assertTrue(!new File(app.getFilesDir(), "qdown/words.txt").exists());
    }

    @Test
    public void aPausedDownloadResumesAndCompletes() throws Exception {
        byte[] data = serve("big.pack", 2 * 1024 * 1024);
        // A 20 ms delay per chunk keeps the transfer running long enough to be paused partway. It
        // is set back to 0 so the resume finishes quickly.
        server.fileChunkDelayMs = 20;
        ready();
        String mark = download(server.BASE + "files/range/big.pack");
        // Waits until some progress is recorded, so the pause hits a running task.
        await("the download running", () -> {
            TaskStatus status = QDown.getTaskStatus(mark);
            return status != null && status.progress > 0;
        });
        JSONObject pause = new JSONObject().put("action", "pause").put("downloadId", mark);
        assertEquals(0, callAndWait("downloadFileAsync", pause).getInt("errcode"));
        // The status is PAUSED as soon as the pause call answers.
        assertEquals(TaskStatus.PAUSED, QDown.getTaskStatus(mark).getStatus());
        server.fileChunkDelayMs = 0;
        JSONObject resume = new JSONObject().put("action", "resume").put("downloadId", mark);
        // A range download takes a resume once its workers have stopped; until then it answers 1.
        await("the resume taken", () -> {
            try {
                return callAndWait("downloadFileAsync", resume).getInt("errcode") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        awaitStatus(mark, "success");
        // The resumed file must match byte for byte, so no piece was lost or written twice across
        // the pause.
        assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "qdown/big.pack").toPath()));
    }
}
