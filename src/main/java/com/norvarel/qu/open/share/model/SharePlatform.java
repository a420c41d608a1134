/*
 * Integer codes for where a share goes, passed as the platform argument of callbacks;
 * ShareCallbackDispatcher treats 1 and 2 as WeChat shares.
 */
package com.norvarel.qu.open.share.model;

/**
 * Where a share goes: WeChat chat or timeline, QQ, Qzone or Weibo.
 */
public class SharePlatform {
    public static final int SHARE_WX = 1;
    public static final int SHARE_TIMELINE = 2;
    public static final int SHARE_QQ = 3;
    public static final int SHARE_QZONE = 4;
    public static final int SHARE_SINA = 5;
}
