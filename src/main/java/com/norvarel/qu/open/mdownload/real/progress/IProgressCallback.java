/*
 * Receives a download's bytes so far and its total.
 */
package com.norvarel.qu.open.mdownload.real.progress;

public interface IProgressCallback {
    void on(long downSize, long total);
}
