package com.norvarel.game.common.util;

import com.norvarel.platform.datatracker.DataTracker;

/**
 * Page views of the native screens, reported to the data tracker.
 */
public class PageTracker {

    public static void onPageShow(String page, String pageId) {
        DataTracker.newEvent().page(page, pageId).onPageShow().track();
    }
}
