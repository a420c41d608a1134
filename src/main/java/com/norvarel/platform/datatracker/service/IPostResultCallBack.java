package com.norvarel.platform.datatracker.service;

import java.util.List;

/**
 * The end of a post of events.
 */
public interface IPostResultCallBack<T> {
    void onPostFinished();

    void onPostFailed(List<T> entryList, Throwable throwable);

    void onPostSuccess(List<T> entryList);
}
