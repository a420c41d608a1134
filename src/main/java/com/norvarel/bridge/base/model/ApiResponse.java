/*
 * Groups the answer types that the handlers fill in and hand to the page, one plain public-field
 * class per kind of call: device, app, position, storage, clipboard, steps, downloads, sharing,
 * login and account tokens. Many carry an ErrorInfo beside their result fields. None has behaviour
 * of its own; the classes are only containers.
 */
package com.norvarel.bridge.base.model;

import org.json.JSONObject;

/**
 * Public-field answer models that the handlers hand to the page. An errorInfo with a non-zero
 * code turns the answer into an error answer with that code and message.
 */
public class ApiResponse {

    /**
     * Failure code and message; PositionHelper uses 1 for a missing permission and 2 for no fix.
     */
    public static class ErrorInfo {
        public int errorCode;
        public String errorMsg;
    }

    /**
     * The same pair under the errcode/errmsg names that ResponseItem also uses.
     */
    public static class ErrInfo {
        public int errcode;
        public String errmsg;
    }

    /**
     * Filled by AppHelper.getSystemInfo: screen size in physical pixels for the current
     * orientation, pixelRatio as the display density, and language as Locale.toString, such as
     * en_US.
     */
    public static class SystemInfo {
        public String brand;
        public String model;
        public String system;
        public String platform;
        public int screenWidth;
        public int screenHeight;
        public float pixelRatio;
        public String language;
    }

    /**
     * Filled by AppHelper.getAppInfo, with nativeId taken from BridgeHelper.
     */
    public static class AppInfo {
        public String packageId;
        public String versionName;
        public int versionCode;
        public String nativeId;
    }

    /**
     * Filled by PositionHelper: coordinates in degrees with accuracy in metres on success,
     * otherwise only errorInfo, with the coordinates left at 0.
     */
    public static class PositionInfo {
        public double latitude;
        public double longitude;
        public float accuracy;
        public ErrorInfo errorInfo;
    }

    public static class AppExistInfo {
        public int exists;
    }

    public static class StorageData {
        public String data;
    }

    public static class ClipboardData {
        public String data;
    }

    /**
     * Mirrors StepServer's getters: today's steps, the counter's last raw reading and whether the
     * device has a step counter.
     */
    public static class StepCounterData {
        public int todayStepCount;
        public int recordStepCount;
        public boolean countSensor;
    }

    public static class QEncryptData {
        public String encrypt;
    }

    public static class OpenNativePageInfo {
        public ErrorInfo errorInfo;
    }

    public static class DownloadKey {
        public String downloadId;
    }

    public static class DownloadFileData {
        public String action;
        public long progress;
        public long totalBytesWritten;
        public long totalBytesExpectedToWrite;
        public int errorCode;
    }

    public static class ShareInfo {
        public JSONObject object;
        public int type;
        public int code;
        public ErrorInfo errorInfo;
    }

    public static class LoginInfo {
        public String token;
        public String memberId;
        public ErrorInfo errorInfo;
    }

    public static class LogoutInfo {
        public ErrorInfo errorInfo;
    }

    public static class BindPhoneInfo {
        public String telephone;
        public ErrorInfo errorInfo;
    }

    public static class WxInfo {
        public String openId;
        public String unionId;
        public String nickname;
        public String headImgUrl;
        public ErrorInfo errorInfo;
    }

    public static class UserInfo {
        public String token;
        public String memberId;
        public String nickname;
        public String avatar;
        public String telephone;
        public ErrorInfo errorInfo;
    }

    public static class OAuthData {
        public String token;
        public ErrorInfo errorInfo;
    }

    public static class AppBuTokenData {
        public String token;
        public ErrorInfo errorInfo;
    }

    public static class PassportTokenData {
        public String token;
        public ErrorInfo errorInfo;
    }

    public static class UpdateContactData {
        public int count;
        public String error;
    }
}
