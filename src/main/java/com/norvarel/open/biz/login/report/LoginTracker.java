/*
 * Sends one tracking event per login step, pairing positional values with fixed key names.
 */
package com.norvarel.open.biz.login.report;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;

/**
 * Login steps, reported to the data tracker. The values after the event are, in order, the
 * carrier's operator, the carrier, the result, and on failure its code and message.
 */
public class LoginTracker {
    private static final String[] KEYS = {"operator", "carrier", "result", "code", "msg"};

    public static void track(String page, String event, String... values) {
        HashMap<String, Object> extend = new HashMap<>();
        // Values pair with keys by position: three values fill operator, carrier and result only,
        // and any value past the fifth is dropped.
        for (int i = 0; i < values.length && i < KEYS.length; i++) {
            extend.put(KEYS[i], values[i]);
        }
        DataTracker.newEvent().page(page).event(event).extendInfo(extend).track();
    }
}
