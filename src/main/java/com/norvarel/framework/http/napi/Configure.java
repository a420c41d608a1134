/*
 * Supplies timeouts, debug mock settings, a signing switch and base parameters to the request
 * engine. CommonConfigure gives fixed defaults with parameters taken from DnsFactory, while
 * NewEncodeConfigure keeps those defaults but turns signing off and supplies no base parameters.
 */
package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.util.DnsFactory;

import java.util.List;

public interface Configure {
    int connectTimeout();

    int readTimeout();

    int writeTimeout();


    int debugMockDelay();

    float debugMockFailed();

    boolean debugMode();

    boolean needSign();

    List<NameValueUtils.NameValuePair> basicParams();

    class CommonConfigure implements Configure {

        @Override
        public int connectTimeout() {
            return 30 * 1000;
        }

        @Override
        public int readTimeout() {
            return 30 * 1000;
        }

        @Override
        public int writeTimeout() {
            return 30 * 1000;
        }

        /**
         * Not part of the interface, so callers can reach it only through a CommonConfigure
         * reference.
         */
        public int retryCount() {
            return 0;
        }

        @Override
        public int debugMockDelay() {
            return 5 * 1000;
        }

        @Override
        public float debugMockFailed() {
            return 0.5f;
        }

        @Override
        public boolean debugMode() {
            return false;
        }

        @Override
        public boolean needSign() {
            return true;
        }

        @Override
        public List<NameValueUtils.NameValuePair> basicParams() {
            return DnsFactory.basicParams();
        }
    }

    class NewEncodeConfigure extends CommonConfigure {
        @Override
        public List<NameValueUtils.NameValuePair> basicParams() {
            // Returns null rather than an empty list, so code reading basicParams must handle
            // null.
            return null;
        }

        @Override
        public boolean needSign() {
            return false;
        }
    }
}
