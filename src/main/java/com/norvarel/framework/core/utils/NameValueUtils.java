package com.norvarel.framework.core.utils;

/**
 * Request parameters as name/value pairs.
 */
public class NameValueUtils {

    public static class NameValuePair {
        private final String name;
        private final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
