/*
 * Sends analytics events from app code to tracker services. Callers build one of three fluent
 * request types: page/event/element requests, command requests and requests with module and
 * referer fields plus the OS level. Each type checks its fields (command requests are not
 * checked), flattens the set fields into a HashMap and passes it to a TrackerService. That service
 * comes from TrackerServiceManager, either by strategy or as an instant service. One DataTracker
 * instance owns the manager and is created by init or lazily by get(). TrackerConfig holds the
 * shared referer and page-entry timestamps, which onPageShow writes and onPageLeave and track
 * read.
 */
package com.norvarel.platform.datatracker;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.model.Module;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.platform.datatracker.service.DelayTrackerStrategy;
import com.norvarel.platform.datatracker.service.TrackerServiceManager;
import com.norvarel.platform.datatracker.utils.TrackerLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 数据上报统一代理
 *
 */
public final class DataTracker implements Module {
    private static final String TAG = DataTracker.class.getSimpleName();
    /**
     * Read by isInitialized together with mInstance. It is set only at the end of init, so it
     * never turns true before the instance exists.
     */
    private static volatile boolean mInitialized = false;
    /**
     * Copied from the provider in init. It stays false until init has run, so isDebug() reports
     * false before then.
     */
    private static boolean sIsDebug = false;
    private static final String MODULE_DATATRACKER_NAME = "dataTracker";       // 模块名称
    private static final int MODULE_DATATRACKER_VERSION = 1;                    // 模块版本

    /**
     * Assigned once inside synchronized init. get() reads it without the lock and only uses a null
     * value to start lazy initialization.
     */
    private static DataTracker mInstance;
    private TrackerServiceManager mTrackerServiceManager = null;
    //正则匹配page、event、element 参数
    private static Pattern sPagePattern = Pattern.compile("[a-zA-Z0-9_/.]+");
    /**
     * The event and element patterns differ from the page pattern only by lacking '/'. For
     * example, "home/detail" passes as a page but fails as an event or element.
     */
    private static Pattern sEventPattern = Pattern.compile("[a-zA-Z0-9_.]+");
    private static Pattern sElementPattern = Pattern.compile("[a-zA-Z0-9_.]+");

    private Context mContext;
    /**
     * Used only by the lazy path in get(). init(Context) looks the provider up through
     * ServiceManager instead.
     */
    private static IDataTrackerProvider mProvider = null;
    //冷启动开关
    private static boolean coldApplicationSwitch = false;

    private DataTracker(Context context, IDataTrackerProvider provider) {
        this.mContext = context;
        // The provider may supply its own strategy. When it returns null, DelayTrackerStrategy is
        // built and handed to TrackerServiceManager.
        IStrategy strategy = provider == null ? null : provider.getTrackerStrategy();
        if (strategy == null) {
            strategy = new DelayTrackerStrategy();
        }
        mTrackerServiceManager = new TrackerServiceManager(context, strategy);
    }

    /**
     * 获取 DataTracker 实例
     *
     */
    public static DataTracker get() {
        // Lazily initializes on first use with the provider from setProvider. If none was set,
        // init throws IllegalArgumentException, so setProvider must run before the first track
        // call.
        if (mInstance == null) {
            // Uses App.get() as the context, so a caller never needs a Context to send an event.
            init(App.get(), getProvider());
        }
        return mInstance;
    }

    private static boolean isInitialized() {
        // Both checks must hold, so a half-finished init still counts as uninitialized.
        return mInitialized && mInstance != null;
    }

    public static synchronized void init(Context context) {
        // If the ServiceManager lookup throws, the exception is printed and null is passed on, so
        // the two-argument init then throws IllegalArgumentException.
        init(context, getDataTrackerProvider());
    }

    public static synchronized void init(Context context, IDataTrackerProvider provider) {
        // Calls after a successful init do nothing. The first provider wins and later providers
        // and contexts are ignored.
        if (!isInitialized()) {
            if (provider == null) {
                throw new IllegalArgumentException("DataTracker provider is null.");
            }
            sIsDebug = provider != null ? provider.isDebugMode() : false;
            // Keeps the application context when there is one, so the long-lived singleton does
            // not hold on to a short-lived context such as an Activity.
            Context appCtx = context.getApplicationContext();
            if (appCtx != null) context = appCtx;
            // TrackerConfig is set up before mInstance is published. Request methods call
            // TrackerConfig.get() right after DataTracker.get() returns, so it must already be
            // ready then.
            TrackerConfig.init(context, provider);
            mInstance = new DataTracker(context, provider);
            // Set last, so isInitialized only turns true once the instance and config exist.
            mInitialized = true;
        }
    }

    private static IDataTrackerProvider getDataTrackerProvider() {
        IDataTrackerProvider provider = null;
        try {
            provider = ServiceManager.get(IDataTrackerProvider.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    /**
     * get debug mode
     *
     */
    public static boolean isDebug() {
        return sIsDebug;
    }

    @Override
    public int moduleVersion() {
        return MODULE_DATATRACKER_VERSION;
    }

    @Override
    public String moduleName() {
        return MODULE_DATATRACKER_NAME;
    }

    /**
     * Mutable builder for page/event/element events. Each setter returns this, onPageShow and
     * onPageLeave fill in action, event and timing, and track or trackImmediate checks the fields
     * and sends them.
     */
    public static class DataTrackerRequest {

        /**
         * 当前所在的页面名称，必填项
         */
        private String mPage;

        /**
         * 当前所在的页面编号, 选填项
         */
        private String mPageId;

        /**
         * referer 上一页面名称，选填项,
         * 为空时在 track 时自动从 TrackerConfig 取值, 无需手动赋值
         */
        private String mReferer;

        /**
         * referer 上一页面编号，选填项,
         * 为空时在 track 时自动从 TrackerConfig 取值, 无需手动赋值
         */
        private String mRefererId;

        /**
         * 当前所在页面的模块名称，选填项
         */
        private String mModule;

        /**
         * 当前事件名称
         */
        private String mEvent;

        /**
         * 元素名称，event 为空时必填
         */
        private String mElement;

        /**
         * 动作名称，选填
         */
        private String mAction;

        /**
         * 用户点击额外信息，选填
         */
        private HashMap<String, Object> mExtendInfo;
        /**
         * 指标 topic
         */
        private String mTopic;
        /**
         * 端类型
         */
        private String mAppName;

        /**
         * 平台类型
         */
        private String mPlatform;

        /**
         * 上报策略
         */
        private IStrategy mStrategy;

        /**
         * 设置页面信息
         */
        public DataTrackerRequest page(String page) {
            this.mPage = page;
            // Clears the page id so an id from an earlier page(page, id) call on this request does
            // not stay attached to a new page.
            this.mPageId = null;
            return this;
        }

        /**
         * 设置页面信息
         */
        public DataTrackerRequest page(String page, String pageId) {
            this.mPage = page;
            this.mPageId = pageId;
            return this;
        }

        /**
         * 设置页面所在的模块
         */
        public DataTrackerRequest module(String module) {
            this.mModule = module;
            return this;
        }

        /**
         * 设置事件
         */
        public DataTrackerRequest event(String event) {
            this.mEvent = event;
            return this;
        }

        /**
         * 设置元素
         */
        public DataTrackerRequest element(String element) {
            this.mElement = element;
            return this;
        }

        /**
         * 设置动作名称
         */
        public DataTrackerRequest action(String action) {
            this.mAction = action;
            return this;
        }

        /**
         * 设置 extendInfo
         */
        public DataTrackerRequest extendInfo(HashMap extendInfo) {
            // The first map passed in is stored by reference. Later merges, onPageLeave and
            // getParams then write into the caller's map. For example, extendInfo(a) then
            // extendInfo(b) copies b's entries into a. Passing null replaces any map set before
            // with null.
            if (mExtendInfo != null && extendInfo != null) {
                mExtendInfo.putAll(extendInfo);
            } else {
                mExtendInfo = extendInfo;
            }

            return this;
        }

        /**
         * 设置 topic
         */
        public DataTrackerRequest topic(String topic) {
            this.mTopic = topic;
            return this;
        }

        /**
         * 设置 app
         */
        public DataTrackerRequest app(String app) {
            this.mAppName = app;
            return this;
        }

        /**
         * 设置上一个页面的参考信息
         */
        public DataTrackerRequest referer(String referer) {
            this.mReferer = referer;
            // Clears the referer id so it cannot pair with a different referer name.
            this.mRefererId = null;
            return this;
        }

        /**
         * 设置上一个页面的参考信息
         */
        public DataTrackerRequest referer(String referer, String refererId) {
            this.mReferer = referer;
            this.mRefererId = refererId;
            return this;
        }

        /**
         * 设置平台信息
         */
        public DataTrackerRequest platform(String platform) {
            this.mPlatform = platform;
            return this;
        }


        /**
         * 设置页面浏览事件, 并记录 referer 与进入时间
         */
        public DataTrackerRequest onPageShow() {
            // Overwrites any action or event set earlier, so call it after those setters only if
            // the page-view values should win. The page must be set before this call, or nothing
            // is recorded in TrackerConfig.
            mAction = "show";
            mEvent = "view_page";
            String page = null;
            String pageId = null;
            if (mPage != null && mPage instanceof String) {
                page = mPage;
                pageId = mPageId;
            }

            if (!TextUtils.isEmpty(page)) {
                // Records this page as the referer for later requests, and records its entry time
                // for onPageLeave on a later request.
                TrackerConfig.get().setReferer(page, pageId);
                TrackerConfig.get().addPageTimestamp(page);
            }
            return this;
        }

        /**
         * 设置页面离开事件, 并计算停留时长
         */
        public DataTrackerRequest onPageLeave() {
            // Like onPageShow, this overwrites action and event. The page must already be set so
            // its entry time can be looked up.
            mAction = "leave";
            mEvent = "use_time";
            String page = null;
            if (mPage != null && mPage instanceof String) {
                page = mPage;
            }
            if (!TextUtils.isEmpty(page)) {
                long oldTime = TrackerConfig.get().getPageTimestamp(page);
                // No use_time is added unless a positive timestamp is found. This covers a page
                // that never went through onPageShow.
                if (oldTime > 0) {
                    // The dwell time is in milliseconds. For example, a show stored at 1000 and a
                    // leave at 4500 put use_time 3500 into extend_info.
                    long stayTime = System.currentTimeMillis() - oldTime;
                    // A zero or negative difference is only logged, and the request still sends
                    // without use_time.
                    if (stayTime > 0) {
                        if (mExtendInfo == null) {
                            mExtendInfo = new HashMap<>();
                        }
                        mExtendInfo.put("use_time", stayTime);
                    } else {
                        TrackerLog.d(TAG, "Tracker: onPageLeave, " + page + " stay error");
                    }
                } else {
                    TrackerLog.d(TAG, "Tracker: onPageLeave, " + page + " old time error");
                }
            } else {
                TrackerLog.d(TAG, "Tracker: onPageLeave, " + page + " is null");
            }
            return this;
        }


        /**
         * 设置上报策略
         */
        public DataTrackerRequest strategy(IStrategy strategy) {
            mStrategy = strategy;
            return this;
        }

        /**
         * 根据传入的参数，选择组装对应的参数集
         * 再根据当前运行的策略对参数集进行上报
         */
        public void track() {
            // checkParamsInvalid returns true on failure. An invalid request is dropped after an
            // error log and nothing is sent.
            if (!checkParamsInvalid()) {
                // The referer is filled only when none was set. It is read at send time and
                // written back into the request, so a second track on the same object reuses it.
                if (TextUtils.isEmpty(mReferer)) {
                    mReferer = TrackerConfig.get().getReferer();
                    mRefererId = TrackerConfig.get().getRefererId();
                }
                // DataTracker.get() may initialize here. It throws if no provider was set, so
                // setProvider must have run before the first track.
                TrackerServiceManager manager = DataTracker.get().mTrackerServiceManager;
                if (manager != null) {
                    // A null mStrategy is passed through as is, and the manager decides which
                    // service it maps to.
                    TrackerService service = manager.getTrackerService(mStrategy);
                    if (service != null) {
                        service.onEvent(getParams());
                    }
                }
            }
        }

        /**
         * Same checks and referer fill as track, but it always uses the manager's instant service
         * and ignores any strategy set on the request.
         */
        public void trackImmediate() {
            if (!checkParamsInvalid()) {
                if (TextUtils.isEmpty(mReferer)) {
                    mReferer = TrackerConfig.get().getReferer();
                    mRefererId = TrackerConfig.get().getRefererId();
                }
                TrackerServiceManager manager = DataTracker.get().mTrackerServiceManager;
                if (manager != null) {
                    TrackerService service = manager.getInstantTrackerService();
                    if (service != null) {
                        service.onEvent(getParams());
                    }
                }
            }
        }

        /**
         * 校验 page、event、element 格式是否正确
         */
        private boolean checkParamsInvalid() {
            // The checks run in order and only the first failure is logged. A page with a space
            // fails the format check. An empty event passes when the element is set, e.g. element
            // "btn_ok". Element is checked before event.
            boolean flag = true;
            if (TextUtils.isEmpty(mPage)) {
                TrackerLog.e(TAG, "checkParamsInvalid, page is empty");
            } else if (!sPagePattern.matcher(mPage).matches()) {
                TrackerLog.e(TAG, "checkParamsInvalid, page is wrong format");
            } else if (TextUtils.isEmpty(mEvent) && TextUtils.isEmpty(mElement)) {
                TrackerLog.e(TAG, "checkParamsInvalid, event and element is empty");
            } else if (!TextUtils.isEmpty(mElement) && !sElementPattern.matcher(mElement).matches()) {
                TrackerLog.e(TAG, "checkParamsInvalid, element is wrong format");
            } else if (!TextUtils.isEmpty(mEvent) && !sEventPattern.matcher(mEvent).matches()) {
                TrackerLog.e(TAG, "checkParamsInvalid, event is wrong format");
            } else {
                flag = false;
            }
            return flag;
        }

        /**
         * 将不为空的属性，组装到 HashMap 中
         */
        private HashMap<String, Object> getParams() {
            // Only non-empty fields become keys. Page id and referer id go under extend_info
            // rather than as top-level keys. For example, pageId "42" with no other extras gives
            // extend_info {extend_page_id: 42}. These ids are added to mExtendInfo before the
            // extend_info check below, so an id alone is enough to make extend_info appear.
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(mPage)) {
                params.put("page", mPage);
            }
            if (!TextUtils.isEmpty(mReferer)) {
                params.put("referer", mReferer);
            }
            if (!TextUtils.isEmpty(mPageId)) {
                if (mExtendInfo == null) {
                    mExtendInfo = new HashMap<>();
                }
                mExtendInfo.put("extend_page_id", mPageId);
            }
            if (!TextUtils.isEmpty(mRefererId)) {
                if (mExtendInfo == null) {
                    mExtendInfo = new HashMap<>();
                }
                mExtendInfo.put("extend_referer_id", mRefererId);
            }
            if (!TextUtils.isEmpty(mModule)) {
                params.put("module", mModule);
            }
            if (!TextUtils.isEmpty(mEvent)) {
                params.put("event", mEvent);
            }
            if (!TextUtils.isEmpty(mElement)) {
                params.put("element", mElement);
            }
            if (!TextUtils.isEmpty(mAction)) {
                params.put("action", mAction);
            }
            if (mExtendInfo != null && !mExtendInfo.isEmpty()) {
                params.put("extend_info", mExtendInfo);
            }
            if (!TextUtils.isEmpty(mTopic)) {
                params.put("topic", mTopic);
            }
            if (!TextUtils.isEmpty(mAppName)) {
                params.put("app", mAppName);
            }
            if (!TextUtils.isEmpty(mPlatform)) {
                params.put("platform", mPlatform);
            }
            return params;
        }
    }

    /**
     * Returns a fresh request on each call. Nothing is shared between requests except
     * TrackerConfig.
     */
    public static DataTrackerRequest newEvent() {
        return new DataTrackerRequest();
    }


    /**
     * Builder for command events. Unlike the other request types it has no field checks, so track
     * sends whatever was set, even an empty map.
     */
    public static class CmdDataTrackerRequest {
        /**
         * -1 means unset. getParams only emits cmd when it is above zero, so cmd(0) is dropped as
         * well.
         */
        private int mCmd = -1;
        private String mAction;
        private String mMetric;
        private String mTopic;
        private String mAppName;

        /**
         * 上报策略
         */
        private IStrategy mStrategy;

        private Map<String, Object> mHashMap;

        public CmdDataTrackerRequest topic(String topic) {
            this.mTopic = topic;
            return this;
        }

        public CmdDataTrackerRequest cmd(int cmd) {
            this.mCmd = cmd;
            return this;
        }

        public CmdDataTrackerRequest action(String action) {
            this.mAction = action;
            return this;
        }

        public CmdDataTrackerRequest metric(String metric) {
            this.mMetric = metric;
            return this;
        }

        public CmdDataTrackerRequest app(String app) {
            this.mAppName = app;
            return this;
        }

        public CmdDataTrackerRequest map(Map map) {
            // The map is kept by reference and copied into the params only at send time, so later
            // changes by the caller show up in the event.
            this.mHashMap = map;
            return this;
        }

        public CmdDataTrackerRequest strategy(IStrategy strategy) {
            mStrategy = strategy;
            return this;
        }

        public String getTopic() {
            // A non-empty topic field wins. Otherwise the map's "topic" entry is returned as a
            // string. getParams gives the same result, because map entries go in first and a
            // non-empty mTopic then overwrites the key.
            if (TextUtils.isEmpty(mTopic) && mHashMap != null && mHashMap.get("topic") != null) {
                return mHashMap.get("topic").toString();
            }
            return mTopic;
        }

        /**
         * 根据传入的参数，选择组装对应的参数集
         * 再根据当前运行的策略对参数集进行上报
         */
        public void track() {
            // There are no checks here. get() may initialize lazily and throws if no provider was
            // set.
            TrackerServiceManager manager = DataTracker.get().mTrackerServiceManager;
            if (manager != null) {
                TrackerService service = manager.getCmdTrackerService(mStrategy);
                if (service != null) {
                    service.onEvent(getParams());
                }
            }
        }

        /**
         * Uses the command instant service and ignores any strategy set on the request.
         */
        public void trackImmediate() {
            TrackerServiceManager manager = DataTracker.get().mTrackerServiceManager;
            if (manager != null) {
                TrackerService service = manager.getCmdInstantTrackerService();
                if (service != null) {
                    service.onEvent(getParams());
                }
            }
        }

        /**
         * 将不为空的属性，组装到 HashMap 中
         */
        private HashMap<String, Object> getParams() {
            HashMap<String, Object> params = new HashMap<>();
            // The map is copied first, so the explicit fields below override keys of the same
            // name. For example, map {action: "a"} plus action("b") sends action "b".
            if (mHashMap != null && !mHashMap.isEmpty()) {
                params.putAll(mHashMap);
            }
            if (!TextUtils.isEmpty(mTopic)) {
                params.put("topic", mTopic);
            }
            if (mCmd > 0) {
                params.put("cmd", mCmd);
            }
            if (!TextUtils.isEmpty(mAction)) {
                params.put("action", mAction);
            }
            if (!TextUtils.isEmpty(mMetric)) {
                params.put("metric", mMetric);
            }
            if (!TextUtils.isEmpty(mAppName)) {
                params.put("app", mAppName);
            }
            return params;
        }
    }

    public static CmdDataTrackerRequest newCmdEvent() {
        return new CmdDataTrackerRequest();
    }

    /**
     * Builder for events that carry module, referer-event and OS-level data. Event, page and
     * platform must be set, and every request it builds gets an os_code.
     */
    public static class InnoDataTrackerRequest {
        private String mTopic;
        private String mAppName;
        private String mAction;
        private String mEvent;
        private HashMap<String, Object> mExtendInfo;

        private String mModule;
        private String mRefModuleId;
        private String mPage;
        private String mPlatform;
        private String mReferer;
        private String mReferEventId;
        private String nm;
        private IStrategy mStrategy;

        public InnoDataTrackerRequest topic(String topic) {
            this.mTopic = topic;
            return this;
        }

        public InnoDataTrackerRequest action(String action) {
            this.mAction = action;
            return this;
        }

        public InnoDataTrackerRequest event(String event) {
            this.mEvent = event;
            return this;
        }

        public InnoDataTrackerRequest app(String app) {
            this.mAppName = app;
            return this;
        }

        /**
         * 设置 extendInfo
         */
        public InnoDataTrackerRequest extendInfo(HashMap extendInfo) {
            if (mExtendInfo != null && extendInfo != null) {
                mExtendInfo.putAll(extendInfo);
            } else {
                mExtendInfo = extendInfo;
            }
            return this;
        }

        public InnoDataTrackerRequest module(String module) {
            this.mModule = module;
            return this;
        }

        public InnoDataTrackerRequest refModuleId(String refModuleId) {
            this.mRefModuleId = refModuleId;
            return this;
        }

        public InnoDataTrackerRequest page(String page) {
            this.mPage = page;
            return this;
        }

        public InnoDataTrackerRequest platform(String platform) {
            this.mPlatform = platform;
            return this;
        }

        public InnoDataTrackerRequest referer(String referer) {
            this.mReferer = referer;
            return this;
        }

        public InnoDataTrackerRequest referEventId(String referEventId) {
            this.mReferEventId = referEventId;
            return this;
        }

        public InnoDataTrackerRequest nm(String nm) {
            this.nm = nm;
            return this;
        }

        /**
         * Overwrites event and page, so call this before anything that should change them.
         */
        public InnoDataTrackerRequest appUseTime(long useTime) {
            // Puts the value even when it is zero or negative. Only postAppUseTime filters out
            // values that are not positive before calling this.
            this.mEvent = "app_use_time";
            this.mPage = "view_page";
            if (mExtendInfo == null) {
                mExtendInfo = new HashMap<>();
            }
            mExtendInfo.put("app_use_time", useTime);
            return this;
        }

        /**
         * 设置上报策略
         */
        public InnoDataTrackerRequest strategy(IStrategy strategy) {
            mStrategy = strategy;
            return this;
        }

        /**
         * 设置页面浏览事件, 并记录 referer 与进入时间
         */
        public InnoDataTrackerRequest onPageShow() {
            // Uses the single-argument setReferer, so no referer id is stored, unlike
            // DataTrackerRequest.onPageShow.
            mAction = "show";
            mEvent = "view_page";
            String page = null;
            if (mPage != null && mPage instanceof String) {
                page = mPage;
            }
            // Both request types pass the page name to the same TrackerConfig calls. A show from
            // one type can therefore be matched by a leave from the other for the same page name.
            if (!TextUtils.isEmpty(page)) {
                TrackerConfig.get().setReferer(page);
                TrackerConfig.get().addPageTimestamp(page);
            }
            return this;
        }

        /**
         * 设置页面离开事件, 并计算停留时长
         */
        public InnoDataTrackerRequest onPageLeave() {
            mAction = "leave";
            mEvent = "use_time";
            String page = null;
            if (mPage != null && mPage instanceof String) {
                page = mPage;
            }
            if (!TextUtils.isEmpty(page)) {
                long oldTime = TrackerConfig.get().getPageTimestamp(page);
                // The same rules as DataTrackerRequest apply here: no positive timestamp means no
                // use_time, and a zero or negative difference is only logged.
                if (oldTime > 0) {
                    long stayTime = System.currentTimeMillis() - oldTime;
                    if (stayTime > 0) {
                        if (mExtendInfo == null) {
                            mExtendInfo = new HashMap<>();
                        }
                        mExtendInfo.put("use_time", stayTime);
                    } else {
                        TrackerLog.d(TAG, "Tracker: onPageLeave, " + page + " stay error");
                    }
                } else {
                    TrackerLog.d(TAG, "Tracker: onPageLeave, " + page + " old time error");
                }
            } else {
                TrackerLog.d(TAG, "Tracker: onPageLeave, " + page + " is null");
            }
            return this;
        }

        /**
         * 校验 event、page、platform 是否为空及 page 格式是否正确
         */
        private boolean checkParamsInvalid() {
            // The order is event, page, platform, then page format, and only the first failure is
            // logged. Event and element get no format check here, unlike DataTrackerRequest.
            boolean flag = true;
            if (TextUtils.isEmpty(mEvent)) {
                TrackerLog.e(TAG, "checkParamsInvalid, event is empty");
            } else if (TextUtils.isEmpty(mPage)) {
                TrackerLog.e(TAG, "checkParamsInvalid, page is empty");
            } else if (TextUtils.isEmpty(mPlatform)) {
                TrackerLog.e(TAG, "checkParamsInvalid, platform is empty");
            } else if (!sPagePattern.matcher(mPage).matches()) {
                TrackerLog.e(TAG, "checkParamsInvalid, page is wrong format");
            } else {
                flag = false;
            }
            return flag;
        }

        /**
         * Unlike DataTrackerRequest.track, there is no referer fill from TrackerConfig; only an
         * explicit referer is sent.
         */
        public void track() {
            if (!checkParamsInvalid()) {
                TrackerServiceManager manager = DataTracker.get().mTrackerServiceManager;
                if (manager != null) {
                    TrackerService service = manager.getInnoTrackerService(mStrategy);
                    if (service != null) {
                        service.onEvent(getParams());
                    }
                }
            }
        }

        /**
         * Uses the manager's instant service for this request type and ignores any strategy set on
         * the request.
         */
        public void trackImmediate() {
            if (!checkParamsInvalid()) {
                TrackerServiceManager manager = DataTracker.get().mTrackerServiceManager;
                if (manager != null) {
                    TrackerService service = manager.getInnoInstantTrackerService();
                    if (service != null) {
                        service.onEvent(getParams());
                    }
                }
            }
        }

        /**
         * Public, unlike the other request types, so the payload can be read without sending it.
         * Non-empty fields become keys.
         */
        public HashMap<String, Object> getParams() {
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(mTopic)) {
                params.put("topic", mTopic);
            }
            if (!TextUtils.isEmpty(mEvent)) {
                params.put("event", mEvent);
            }
            if (!TextUtils.isEmpty(mAction)) {
                params.put("action", mAction);
            }
            if (!TextUtils.isEmpty(mAppName)) {
                params.put("app", mAppName);
            }
            if (mExtendInfo != null && !mExtendInfo.isEmpty()) {
                params.put("extend_info", mExtendInfo);
            }
            if (!TextUtils.isEmpty(mModule)) {
                params.put("module", mModule);
            }
            if (!TextUtils.isEmpty(mRefModuleId)) {
                params.put("ref_module_id", mRefModuleId);
            }
            if (!TextUtils.isEmpty(mPage)) {
                params.put("page", mPage);
            }
            if (!TextUtils.isEmpty(mPlatform)) {
                params.put("platform", mPlatform);
            }
            if (!TextUtils.isEmpty(mReferer)) {
                params.put("referer", mReferer);
            }
            if (!TextUtils.isEmpty(mReferEventId)) {
                params.put("refer_event_id", mReferEventId);
            }
            if (!TextUtils.isEmpty(nm)) {
                params.put("nm", nm);
            }
            // Added on every call as the device's SDK integer, so the map is never empty.
            params.put("os_code", Build.VERSION.SDK_INT);
            return params;
        }
    }

    public static InnoDataTrackerRequest newInnoEvent() {
        return new InnoDataTrackerRequest();
    }

    /**
     * Calls post() on every service in the manager's three maps in turn. Within each map the order
     * follows HashMap iteration and is not fixed. It does nothing when the manager is null.
     */
    public void post() {
        if (mTrackerServiceManager != null) {
            HashMap<String, TrackerService> trackerServiceMap = mTrackerServiceManager.getTrackerServiceMap();
            if (trackerServiceMap != null) {
                for (TrackerService trackerService : trackerServiceMap.values()) {
                    if (trackerService != null) {
                        trackerService.post();
                    }
                }
            }
            HashMap<String, TrackerService> cmdTrackerServiceMap = mTrackerServiceManager.getCmdTrackerServiceMap();
            if (cmdTrackerServiceMap != null) {
                for (TrackerService trackerService : cmdTrackerServiceMap.values()) {
                    if (trackerService != null) {
                        trackerService.post();
                    }
                }
            }

            HashMap<String, TrackerService> innoTrackerServiceMap = mTrackerServiceManager.getInnoTrackerServiceMap();
            if (innoTrackerServiceMap != null) {
                for (TrackerService trackerService : innoTrackerServiceMap.values()) {
                    if (trackerService != null) {
                        trackerService.post();
                    }
                }
            }
        }
    }

    public void postAppUseTime(long appUseTime) {
        // The event is only sent for a positive time. Because appUseTime sets event and page and
        // this call sets platform, the request passes the checks of the third request type. It is
        // sent through DataTracker.get(), not through this instance's fields directly.
        if (mTrackerServiceManager.getInnoTrackerServiceMap() != null) {
            if (appUseTime > 0) {
                newInnoEvent()
                        .appUseTime(appUseTime)
                        .platform("android")
                        .track();
            }
        }
    }


    /**
     * Only read by get() when no instance exists yet. Once initialized, a new provider has no
     * effect, because init returns early.
     */
    public static void setProvider(IDataTrackerProvider provider) {
        mProvider = provider;
    }

    public static IDataTrackerProvider getProvider() {
        return mProvider;
    }

    /**
     * Only stored here and returned by isColdApplicationSwitch. Nothing in this class changes what
     * it does based on this value.
     */
    public static void setColdApplicationSwitch(boolean coldApplicationSwitch) {
        DataTracker.coldApplicationSwitch = coldApplicationSwitch;
    }

    public static boolean isColdApplicationSwitch() {
        return coldApplicationSwitch;
    }

}
