/*
 * Prepares and runs the carrier's one-step login. prefetch records the SIM's operator name and
 * asks the SDK whether the number can be verified, storing the answer in available and operator.
 * login hands the SDK's result straight to the caller's callback, and isAvailable stays false
 * until a prefetch answer arrives.
 */
package com.norvarel.open.biz.login.fastlogin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvarel.open.biz.login.fastlogin.callback.FastLoginCallback;
import com.onestep.auth.OneStepAuthClient;

/**
 * The one-step login through the carrier's SDK: prefetch checks that the carrier can prove the
 * SIM's number, and then the login is offered.
 */
public class FastLoginManager {
    private static final FastLoginManager INSTANCE = new FastLoginManager();
    private static final int CODE_SUCCESS = 103000;
    /**
     * Volatile because the SDK's answer may set these on a different thread from the one that
     * reads them.
     */
    private volatile boolean available;
    private volatile String operator = "";
    private volatile String carrier = "";

    public static FastLoginManager getInstance() {
        return INSTANCE;
    }

    public void prefetch(Context context) {
        OneStepAuthClient client = OneStepAuthClient.getInstance(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = tm == null || tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
        client.prefetch((code, token, operator, msg) -> {
            this.operator = operator;
            // Code 103000 counts for any operator, but 0 counts only for "cucc", so any other
            // operator with 0 gives false. Each answer overwrites the one before it.
            available = code == CODE_SUCCESS || ("cucc".equals(operator) && code == 0);
        });
    }

    public void login(Context context, FastLoginCallback callback) {
        OneStepAuthClient.getInstance(context).login(callback::onResult);
    }

    public boolean isAvailable() {
        return available;
    }

    public String getOperator() {
        return operator;
    }

    public String getCarrier() {
        return carrier;
    }
}
