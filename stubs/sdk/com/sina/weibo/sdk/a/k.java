package com.sina.weibo.sdk.a;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's id maker: a new id for a shared object.
 */
public class k {

    public static String a() {
        return UUID.randomUUID().toString();
    }
}
