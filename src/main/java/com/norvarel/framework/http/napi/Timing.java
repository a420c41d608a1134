package com.norvarel.framework.http.napi;

public interface Timing {
    long getStartTime();

    long getEndTime();
}
