package com.norvarel.qu.open.upload.model;

/**
 * The upload's answer to the page; the bridge's completion handler under the upload's name.
 */
public interface CompletionHandler extends com.norvarel.bridge.base.apimodel.CompletionHandler {
}
