/*
 * Base fragment that reads its web key and target URL from its arguments and reports two timings
 * through ReportUtil. The first is the visible time from each onResume to the next onPause. The
 * second is the whole lifetime from onCreate to onDestroy. Both reports from one instance carry
 * the same lazily created id, and subclasses supply the page title.
 */
package com.norvarel.qu.open;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.norvarel.framework.core.common.App;
import com.norvarel.qu.open.utlis.ReportUtil;

import java.util.UUID;

public abstract class QBaseFragment extends Fragment {
    protected static final long Q_ACTIVITY_MIN_TIME = 600L;
    protected long cpuStartTime = 0L;
    protected long cpuResumeTime = 0L;

    String uuid = null;

    String mWebKey = "";
    String mTargetUrl = "";

    protected String getBundleString(String key) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        } else {
            return bundle.getString(key);
        }
    }

    protected int getBundleInt(String key, int defaultValue) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * A string value takes precedence: '1' or 'true' gives true, and any other non-empty string
     * gives false. For example, 'TRUE' gives false because the match is case-sensitive. An empty
     * or missing string falls back to the stored boolean or to the default.
     */
    protected boolean getBundleBoolean(String key, boolean defaultValue) {
        boolean rlt = defaultValue;

        Bundle bundle = getArguments();
        if (bundle != null) {

            String strVal = bundle.getString(key, "");
            if (TextUtils.isEmpty(strVal)) {
                rlt = bundle.getBoolean(key, defaultValue);
            } else {
                rlt = "1".equals(strVal) || "true".equals(strVal);
            }

        }

        return rlt;
    }

    // 用于上报
    private synchronized String getUuid() {
        if (this.uuid != null) {
            return this.uuid;
        }
        this.uuid = UUID.randomUUID().toString();
        this.uuid = this.uuid.replace("-", "");
        return this.uuid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there are no arguments, both fields become null and replace their empty-string
        // defaults.
        mWebKey = getBundleString("key_web");
        mTargetUrl = getBundleString(Const.WEBVIEW_URL);

        cpuStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.cpuResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Measures the time since the last onResume and reports it under code 100017.
        long duration = SystemClock.elapsedRealtime() - this.cpuResumeTime;
        ReportUtil.reportTimeForWeb(
                App.get(),
                this.mWebKey,
                100017,
                duration,
                this.getPageTitle(),
                this.mTargetUrl,
                this.getUuid()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Measured from onCreate, so it covers the fragment's whole lifetime, including paused
        // periods.
        long duration = SystemClock.elapsedRealtime() - this.cpuStartTime;
        ReportUtil.reportTimeForWeb(
                App.get(),
                this.mWebKey,
                100018,
                duration,
                this.getPageTitle(),
                this.mTargetUrl,
                this.getUuid()
        );
    }

    protected abstract String getPageTitle();
}
