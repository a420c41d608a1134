package com.norvarel.platform.datatracker;

/**
 * When events are posted: after so many are kept, every so many seconds (0 never), and how many
 * go in one post.
 */
public interface IStrategy {
    int getPostMaxEventCount();

    long getPostPeriodSeconds();

    int getBatchEventCount();
}
