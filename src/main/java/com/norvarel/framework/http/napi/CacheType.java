package com.norvarel.framework.http.napi;

public enum CacheType {
    Disable
}
