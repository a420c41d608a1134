/*
 * Generates a log id by hashing a call counter, the server clock, the wall clock, time since boot
 * and a random int, joined with bars. The method lock and the counter make each input string
 * within a process distinct even when the clocks and the random value repeat.
 */
package com.norvarel.qukan.lib.statistic;

import android.os.Build;
import android.os.SystemClock;

import com.norvarel.framework.core.codec.HashUtil;
import com.norvarel.qukan.config.ServerClock;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 流水表唯一标识符
 */
class LogIdGenerator {

    private static final Random random = new Random(System.currentTimeMillis());

    private static final AtomicLong counter = new AtomicLong(0);

    static synchronized String generateLogId() {
        long serverClock = ServerClock.getInstance().getServerClock();
        long wallClockBeforeRebootWithClockOffset = System.currentTimeMillis();
        // Time since boot is in nanoseconds from API 17 on, and in milliseconds before that.
        long realTimeElapsedFromRebootWithClockOffset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? SystemClock.elapsedRealtimeNanos() : SystemClock.elapsedRealtime();
        int ramdomInt = random.nextInt();
        return HashUtil.hash(counter.getAndIncrement() + "|" + serverClock + "|"
                + wallClockBeforeRebootWithClockOffset + "|" + realTimeElapsedFromRebootWithClockOffset
                + "|" + ramdomInt);
    }
}
