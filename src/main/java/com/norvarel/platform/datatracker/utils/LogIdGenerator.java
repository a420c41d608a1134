/*
 * Builds a log id by joining a per-class-load counter, two wall-clock readings, a boot-clock
 * reading and a random int with "|", then passing the string through StringEncoder.encode;
 * synchronized keeps counter and random draws paired per call.
 */
package com.norvarel.platform.datatracker.utils;

import android.os.Build;
import android.os.SystemClock;

import com.norvarel.framework.core.codec.StringEncoder;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 日志id生成
 */

public class LogIdGenerator {

    private static final Random sRandom = new Random(System.currentTimeMillis());
    private static final AtomicLong sId = new AtomicLong(0);

    public synchronized static String generateId() {
        long timeStamp = System.currentTimeMillis();

        long currentTimeMillis = System.currentTimeMillis();
        long bootTimeStamp;
        // The boot reading is in nanoseconds on API 17 and above but in milliseconds below it, so
        // its size differs across devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bootTimeStamp = SystemClock.elapsedRealtimeNanos();
        } else {
            bootTimeStamp = SystemClock.elapsedRealtime();
        }

        int pdcsc = sRandom.nextInt();
        // The counter starts at 0, so the first raw string has the form
        // "0|<ms>|<ms>|<boot>|<rand>"; it keeps two calls within one millisecond distinct.
        String origin = sId.getAndIncrement() + "|" + timeStamp + "|" + currentTimeMillis + "|" + bootTimeStamp + "|" + pdcsc;

        return StringEncoder.encode(origin);
    }

}
