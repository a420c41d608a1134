/*
 * Interface that a share reports to, with either a result code and JSON details or the exception
 * that stopped it.
 */
package com.norvarel.qu.open.share;

import org.json.JSONObject;

/**
 * A share's result: errCode 0 done, 1 failed, 2 cancelled, 3 app missing.
 */
public interface QShareCallback {
    void shareResult(int platform, int errCode, JSONObject object);

    void shareError(int platform, Exception e);
}
