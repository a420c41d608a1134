/*
 * Holds the log table names and picks the test table or the collect table by flag; isDev checks
 * whether the environment string is dev.
 */
package com.norvarel.qukan.lib.statistic;

import com.norvarel.qukan.config.AppConfig;

public class StatisticConfig {

    public static String testLogTable = "qtt_test_log";
    public static String collectLogTable = "qukan_client_collect_v2";
    public static String mreportLogTable = "mreport_log";

    static String getTableName(boolean test) {
        return test ? testLogTable : collectLogTable;
    }

    static boolean isDev() {
        return "dev".equals(AppConfig.getEnvironment());
    }
}
