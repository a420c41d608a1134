package com.norvarel.framework.http.napi;

public enum Method {
    Get, Post
}
