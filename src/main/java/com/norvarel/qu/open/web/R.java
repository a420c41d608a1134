package com.norvarel.qu.open.web;

public final class R {
    public static final class id {

        /**
         * 页面根view id
         */
        public static final int root_view = 0x7f0901d2;
    }

    public static final class string {



        public static final int app_name = 0x7f0e0024;

        public static final int error_ssl_cert_invalid  = 0x7f0e0067;
    }

    public static final class layout {
        public static final int activity_base_webview = 0x7f0b0030;
    }
}
