/*
 * Keeps process-wide tracking state in one instance created by init: screen metrics, the current
 * and previous page, the session id, per-page start times, and the boot and background timestamps.
 * A lifecycle adapter registered on the Application drives this state. The first activity start
 * counts as app boot and posts data. Hiding the UI records use time and posts again. Coming back
 * after more than 30 seconds replaces the session id.
 */
package com.norvarel.platform.datatracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.platform.datatracker.lifecycle.ActivityLifecycleCallbacksAdapter;

import java.util.Map;
import java.util.UUID;

public class TrackerConfig {
    private static final String TAG = TrackerConfig.class.getSimpleName();
    private static final String REFERER_DEFAULT_PAGE_NAME = "default_page";
    private static TrackerConfig mInstance;
    private Context mContext;
    private IDataTrackerProvider dataTrackerProvider;
    private String mScreenWith;
    private String mScreenHeight;
    private String mScreenSize;
    private boolean mBooted;
    private String mSessionId;
    /**
     * Set by onUIHidden; enterForeground subtracts it from the current time to decide whether the
     * session has expired.
     */
    private long enterBackTimestamp;
    /**
     * Set at app boot; onUIHidden reports the time since this value as app use time.
     */
    private long bootTimestamp;

    private ActivityLifecycleCallbacksAdapter activityLifecycleCallbacksAdapter;
    /**
     * Current page name; setReferer moves it into mReferer when a different page arrives.
     */
    private String mNext = REFERER_DEFAULT_PAGE_NAME;
    private String mReferer;
    private String mRefererId;
    private String mNextId;
    private Map<String, Long> pageStayTime = new ArrayMap<>();
    int mCount = 0;
    /**
     * Set when the UI is hidden and cleared by the next activity start, which then checks the
     * session timeout.
     */
    boolean isEnterBackground;

    /**
     * Throws IllegalArgumentException until init has created the instance.
     */
    public static synchronized TrackerConfig get() {
        if (mInstance == null) {
            throw new IllegalArgumentException("TrackerConfig mInstance is null.");
        }
        return mInstance;
    }

    /**
     * Only the first call creates the instance; contexts and providers passed to later calls are
     * ignored.
     */
    public static void init(Context context, IDataTrackerProvider dataTrackerProvider) {
        if (mInstance == null) {
            mInstance = new TrackerConfig(context, dataTrackerProvider);
            // Moves the initial default page into the referer, so mReferer becomes
            // REFERER_DEFAULT_PAGE_NAME and mNext becomes null.
            mInstance.setReferer(null, null);
        }
    }

    private TrackerConfig(Context context, IDataTrackerProvider dataTrackerProvider) {
        this.mContext = context;
        this.dataTrackerProvider = dataTrackerProvider;
        // The adapter must exist before setContext registers it with the Application.
        initActivityLifecycleCallback();
        setContext(mContext);
        generateNewSessionId();
    }

    /**
     * Falls back to a DefaultDataTrackerProvider when none was given, created under a lock on
     * DataTracker.class.
     */
    public IDataTrackerProvider getProvider() {
        if (null == dataTrackerProvider) {
            synchronized (DataTracker.class) {
                if (null == dataTrackerProvider) {
                    dataTrackerProvider = new DefaultDataTrackerProvider();
                }
            }
        }
        return dataTrackerProvider;
    }

    /**
     * Prefers the application context. Callbacks are registered only when the stored context is an
     * Application, so any other context gets no lifecycle events.
     */
    public void setContext(Context context) {
        if (null == context) {
            return;
        }
        Context appContext;
        if ((null != (appContext = context.getApplicationContext()))) {
            this.mContext = appContext;
        } else if (null != context) {
            mContext = context;
        }

        if (mContext != null && mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getScreenWidth() {
        return mScreenWith;
    }

    public String getScreenHeight() {
        return mScreenHeight;
    }

    public String getScreenSize() {
        return mScreenSize;
    }

    /**
     * Shifts pages only on a change. With mNext "A", setReferer("B") makes the referer "A"; a
     * second setReferer("B") changes nothing. The referer id is left as it was.
     */
    public void setReferer(String next) {
        if (!TextUtils.equals(mNext, next)) {
            mReferer = this.mNext;
            this.mNext = next;
        }
    }

    /**
     * Like the one-argument form, but it also moves the current page's id into mRefererId.
     */
    public void setReferer(String next, String refererId) {
        if (!TextUtils.equals(mNext, next)) {
            mReferer = this.mNext;
            mRefererId = this.mNextId;

            this.mNext = next;
            this.mNextId = refererId;
        }
    }

    public String getReferer() {
        return TextUtils.isEmpty(mReferer) ? REFERER_DEFAULT_PAGE_NAME : mReferer;
    }

    public String getRefererId() {
        return mRefererId;
    }

    public String getSessionId() {
        return TextUtils.isEmpty(mSessionId) ? generateNewSessionId() : mSessionId;
    }

    public void addPageTimestamp(String pageName) {
        if (pageStayTime == null) {
            pageStayTime = new ArrayMap<>();
        }
        pageStayTime.put(pageName, System.currentTimeMillis());
    }

    /**
     * Returns the start time in milliseconds stored by addPageTimestamp, or 0 if there is none. It
     * removes the entry, so a second call for the same page returns 0 until the page is added
     * again.
     */
    public long getPageTimestamp(String pageName) {
        if (pageStayTime == null) {
            pageStayTime = new ArrayMap<>();
        }
        Long stayTime = pageStayTime.get(pageName);
        pageStayTime.remove(pageName);
        return null != stayTime ? stayTime : 0;
    }

    /**
     * Screen values are read once, on the first start that yields non-empty strings.
     */
    final void onActStarted(Activity activity) {
        if (TextUtils.isEmpty(mScreenWith)) {
            mScreenWith = DeviceUtil.getScreenWidth(activity);
        }
        if (TextUtils.isEmpty(mScreenHeight)) {
            mScreenHeight = DeviceUtil.getScreenHeight(activity);
        }
        if (TextUtils.isEmpty(mScreenSize)) {
            mScreenSize = getScreenPhysicalSize(activity);
        }
        // Back from the background: a long enough absence starts a new session.
        if (isEnterBackground) {
            isEnterBackground = false;
            enterForeground();
        }
        // mBooted is never reset here, so boot handling runs once per instance, on the first
        // activity start.
        if (mCount == 0 && !mBooted) {//app启动
            mBooted = true;
            onAppBoot();
        }
        mCount++;
    }

    private void initActivityLifecycleCallback() {
        if (activityLifecycleCallbacksAdapter == null) {
            activityLifecycleCallbacksAdapter = new ActivityLifecycleCallbacksAdapter() {

                @Override
                public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);
                    onActStarted(activity);
                }

                @Override
                public void onHidden(Activity activity) {
                    super.onHidden(activity);
                    onUIHidden();
                }
            };
        }
    }

    /**
     * Any exception from the post is swallowed so the lifecycle callback does not throw.
     */
    private void onAppBoot() {
        bootTimestamp = System.currentTimeMillis();
        try {
            DataTracker.get().post();
        } catch (Exception e) {
        }
    }

    final void enterForeground() {
        long offsetTimestamp = System.currentTimeMillis() - enterBackTimestamp;
        // 30 * 1000 ms is 30 seconds. Hidden at 100000 and back at 131000 gives 31000, so a new id
        // is made; back at 130000 gives exactly 30000, so the id is kept.
        if (offsetTimestamp > 30 * 1000) {//超过会话时间，则更新会话id
            generateNewSessionId();
        }
    }

    final void onUIHidden() {
        try {
            enterBackTimestamp = System.currentTimeMillis();
            isEnterBackground = true;
            // Use time is measured from boot, not from the last return: boot at 1000 and hidden at
            // 61000 reports 60000 ms, and each later hide again reports the total since boot.
            DataTracker.get().postAppUseTime(enterBackTimestamp - bootTimestamp);
            DataTracker.get().post();
        } catch (Exception e) {
        }
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters.
     */
    private synchronized String generateNewSessionId() {
        mSessionId = UUID.randomUUID().toString().replace("-", "");
        return mSessionId;
    }

    public String getScreenPhysicalSize(Activity activity) {
        String size = "";
        try {
            // compute the diagonal size in inches
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            double x = Math.pow(dm.widthPixels, 2);
            double y = Math.pow(dm.heightPixels, 2);
            double diagonalPixels = Math.sqrt(x + y);

            // density scales against a 160 dpi baseline, so density * 160 approximates pixels per
            // inch. For example, 1080x1920 at density 3 gives about 2202.9 px over 480, formatted
            // as "4.6".
            double diagonalDpi = dm.density * 160;
            double diagonalInches = diagonalPixels / diagonalDpi;

            // One decimal place; on any exception the empty string is returned.
            size = String.format("%.1f", diagonalInches);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}
