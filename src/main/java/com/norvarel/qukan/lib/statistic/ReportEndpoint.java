/*
 * Chooses the report address once, at class load: the test address when the environment is dev,
 * otherwise the production one.
 */
package com.norvarel.qukan.lib.statistic;

import com.norvarel.qukan.config.AppConfig;

class ReportEndpoint {

    static final String reportUrl = "dev".equals(AppConfig.getEnvironment())
            ? "https://test-log.example/report"
            : "https://log.example/report";
}
