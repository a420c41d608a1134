package com.norvarel.platform.datatracker.service;

import android.content.Context;

import com.norvarel.platform.datatracker.IStrategy;
import com.norvarel.platform.datatracker.TrackerService;

import java.util.HashMap;

/**
 * One service per kind of event (page and event, cmd, inno) and per strategy; a request without
 * a strategy uses the default one. The instant services post each event as it comes.
 */
public class TrackerServiceManager {
    private static final IStrategy INSTANT = new IStrategy() {
        @Override
        public int getPostMaxEventCount() {
            return 1;
        }

        @Override
        public long getPostPeriodSeconds() {
            return 0;
        }

        @Override
        public int getBatchEventCount() {
            return 10;
        }
    };

    private final Context context;
    private final IStrategy defaultStrategy;
    private final HashMap<String, TrackerService> trackerServiceMap = new HashMap<>();
    private final HashMap<String, TrackerService> cmdTrackerServiceMap = new HashMap<>();
    private final HashMap<String, TrackerService> innoTrackerServiceMap = new HashMap<>();

    public TrackerServiceManager(Context context, IStrategy defaultStrategy) {
        this.context = context;
        this.defaultStrategy = defaultStrategy;
        getTrackerService(null);
        getCmdTrackerService(null);
        getInnoTrackerService(null);
    }

    private static String key(IStrategy strategy) {
        return strategy.getPostMaxEventCount() + "_" + strategy.getPostPeriodSeconds() + "_" + strategy.getBatchEventCount();
    }

    public synchronized TrackerService getTrackerService(IStrategy strategy) {
        IStrategy s = strategy == null ? defaultStrategy : strategy;
        TrackerService service = trackerServiceMap.get(key(s));
        if (service == null) {
            service = new DelayTrackerService(context, s, null);
            trackerServiceMap.put(key(s), service);
        }
        return service;
    }

    public TrackerService getInstantTrackerService() {
        return getTrackerService(INSTANT);
    }

    public synchronized TrackerService getCmdTrackerService(IStrategy strategy) {
        IStrategy s = strategy == null ? defaultStrategy : strategy;
        TrackerService service = cmdTrackerServiceMap.get(key(s));
        if (service == null) {
            service = new CmdDelayTrackerService(context, s, null);
            cmdTrackerServiceMap.put(key(s), service);
        }
        return service;
    }

    public TrackerService getCmdInstantTrackerService() {
        return getCmdTrackerService(INSTANT);
    }

    public synchronized TrackerService getInnoTrackerService(IStrategy strategy) {
        IStrategy s = strategy == null ? defaultStrategy : strategy;
        TrackerService service = innoTrackerServiceMap.get(key(s));
        if (service == null) {
            service = new InnoDelayTrackerService(context, s, null);
            innoTrackerServiceMap.put(key(s), service);
        }
        return service;
    }

    public TrackerService getInnoInstantTrackerService() {
        return getInnoTrackerService(INSTANT);
    }

    public HashMap<String, TrackerService> getTrackerServiceMap() {
        return trackerServiceMap;
    }

    public HashMap<String, TrackerService> getCmdTrackerServiceMap() {
        return cmdTrackerServiceMap;
    }

    public HashMap<String, TrackerService> getInnoTrackerServiceMap() {
        return innoTrackerServiceMap;
    }
}
