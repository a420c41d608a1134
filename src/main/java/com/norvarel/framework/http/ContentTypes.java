package com.norvarel.framework.http;

import okhttp3.MediaType;

public class ContentTypes {
    public static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
}
