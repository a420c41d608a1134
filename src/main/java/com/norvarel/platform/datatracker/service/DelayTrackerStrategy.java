package com.norvarel.platform.datatracker.service;

import com.norvarel.platform.datatracker.IStrategy;

/**
 * The default: post when 20 events are kept, and every minute, 50 events at a time.
 */
public class DelayTrackerStrategy implements IStrategy {

    @Override
    public int getPostMaxEventCount() {
        return 20;
    }

    @Override
    public long getPostPeriodSeconds() {
        return 60;
    }

    @Override
    public int getBatchEventCount() {
        return 50;
    }
}
