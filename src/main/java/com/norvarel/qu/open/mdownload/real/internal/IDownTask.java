/*
 * One download's work, run to its end by exec and addressed by its mark for pause and resume.
 */
package com.norvarel.qu.open.mdownload.real.internal;

/**
 * The work of one download.
 */
public interface IDownTask {
    void exec();

    String getMark();

    long getTotalLength();

    void pause();

    void resume();
}
