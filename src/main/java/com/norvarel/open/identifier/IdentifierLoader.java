/*
 * Asks the device's identifier service once per start call and reports through the callback given
 * at construction. It passes the three ids when the service answers OK, and otherwise passes the
 * service's code to onError.
 */
package com.norvarel.open.identifier;

import android.content.Context;

import com.device.identifier.IdentifierService;

/**
 * Loads the identifiers from the device's identifier service.
 */
public class IdentifierLoader {
    private final Callback callback;

    public interface Callback {
        void onSuccess(String oaid, String vaid, String aaid);

        void onError(long errorCode);
    }

    public IdentifierLoader(Callback callback) {
        this.callback = callback;
    }

    public void start(Context context) {
        IdentifierService.request(context, (code, oaid, vaid, aaid) -> {
            if (code == IdentifierService.OK) {
                callback.onSuccess(oaid, vaid, aaid);
            } else {
                callback.onError(code);
            }
        });
    }
}
