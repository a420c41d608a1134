package com.norvarel.framework.http.napi;

public enum Priority {
    MIDDLE
}
