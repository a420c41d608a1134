/*
 * Groups the option objects for bridge requests as nested classes made only of public fields, with
 * no behaviour beyond a few defaults and one toString. That shape lets them be filled field by
 * field from parsed parameters, for example through EntityUtil.parseParams, and passed to
 * IH5BridgeInterface methods such as login, track or uploadImageToServices.
 */
package com.norvarel.bridge.base.model;

import java.util.HashMap;

public class ApiRequest {
    /**
     * A caller that sets only url gets MODE_NORMAL, ENGINE_DEFAULT and a translucent status bar,
     * because all three fields start at those constants.
     */
    public static class WebViewOptions {
        public static final int MODE_NORMAL = 1;
        public static final int MODE_STANDALONE = 2;

        public static final int ENGINE_DEFAULT = 1;
        public static final int ENGINE_X5 = 2;//x5
        public static final boolean TRANSLUCENT_STATUS_BAR_ENABLE = true;
        public String url;
        public int mode = MODE_NORMAL;
        public int engine = ENGINE_DEFAULT;
        public boolean translucentStatusBarEnable= TRANSLUCENT_STATUS_BAR_ENABLE;
        @Override
        public String toString() {
            // Only url, mode and engine are printed, and the status bar flag is left out; url "a"
            // with both defaults prints "a 1, 1".
            return String.format("%s %d, %d", url, mode, engine);
        }
    }

    public static class GameBoardItem {
        public String url;
    }

    public static class GetWxInfoItem {
        public String token;
    }

    public static class UpdateContactInfoItem {
        public String method;
        public String host;
        public String token;
    }

    public static class LoginItem {
        public String from;
    }

    public static class SocialLoginItem {
        public String type;
    }

    public static class ShareItem {
        public String title;
        public String desc;
        public String imgUrl;
        public String link;
        public String type;
        public int target;
        /**
         * Each PicsInfo may carry a nested ImageInfo, so a share can describe images placed inside
         * pictures.
         */
        public PicsInfo[] pics;
        public String wayType;
    }

    public static class ImageInfo {
        public String url;
        public Pos pos;
        public boolean isCenter;

        /**
         * This Pos holds floats with a width and height; PicsInfo.Pos below is a separate type
         * with an int size, so refer to each through its outer class.
         */
        public static class Pos {
            public float x;
            public float y;
            public float height;
            public float width;
        }
    }

    public static class PicsInfo {
        public String type;
        public String background;
        public Pos pos;
        public ImageInfo image;
        public String url;

        public static class Pos {
            public float x;
            public float y;
            public int size;
        }
    }

    public static class OpenHostWebViewItem {
        public String url;
        /**
         * Free-form options keyed by name; nothing here fixes which keys are read.
         */
        public HashMap<String, Object> options;
    }

    public static class OpenNativePageItem {
        public String schemeUrl;
        public HashMap<String, Object> options;
    }

    public static class DownloadFileItem {
        public String url;
        public String filePath;
        public String install = "1";//默认 1-需要安装；0-不需要安装,
        public String check = "1";//默认 1-检查文件完整性；0-不需要检查
    }

    public static class DownloadFileAsyncItem {
        public String action;
        public String downloadId;
    }

    public static class UploadImageItem {
        public String token;
        public String biz;
        public boolean encode;
        public boolean needCrop;
        public boolean privacy;
        public String nativeId;
    }

    public static class ImageViewItem{
        public String[] links;
        public int position;
    }

    public static class OpenAppItem {
        public String packageName;
    }

    public static class CheckAppExistItem {
        public String packageName;
    }

    public static class SetClipboardDataItem {
        public String content;
    }

    public static class SetStorageItem {
        public String key;
        public String value;
    }

    public static class GetStorageItem {
        public String key;
    }

    public static class NavigationBarColor {
        public String backgroundColor;
        public String foreColor;
    }

    /**
     * Carries one tracking event for IH5BridgeInterface.track; the snake_case names are kept
     * exactly as written.
     */
    public static class TrackerData {
        public String topic;
        public String element;
        public String platform;
        public String ref_module_id;
        public String page;
        public String event;
        public String referer;
        public String app;
        public String action;
        public String refer_event_id;
        public String module;
        /**
         * Extra event fields as a free-form map, alongside the fixed fields above.
         */
        public HashMap<String, Object> extend_info;
        public String protocol_version;
    }
}
