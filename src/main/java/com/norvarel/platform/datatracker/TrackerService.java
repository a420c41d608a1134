package com.norvarel.platform.datatracker;

import java.util.List;
import java.util.Map;

/**
 * Keeps events and posts them.
 */
public interface TrackerService<T extends TrackEvent> {
    void onEvent(T event);

    void onEvent(List<T> events);

    void onEvent(Map<String, Object> params);

    void post();

    void post(List<T> events);

    void post(T event);
}
