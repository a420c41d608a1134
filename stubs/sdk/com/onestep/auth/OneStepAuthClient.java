package com.onestep.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

/**
 * Stand-in for a carrier's one-step login SDK, which is not served. The real SDK asks the
 * carrier's gateway, over the SIM's mobile data, for a token that proves the phone number. This
 * device reaches no carrier gateway, so prefetch and login answer CODE_NO_GATEWAY. The operator is
 * read from the SIM: "cmcc", "cucc", "ctcc", or "" without one.
 */
public class OneStepAuthClient {
    public static final int CODE_NO_GATEWAY = 200002;
    private static OneStepAuthClient instance;
    private final Context context;

    public interface Listener {
        void onResult(int code, String token, String operator, String msg);
    }

    private OneStepAuthClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OneStepAuthClient getInstance(Context context) {
        if (instance == null) {
            instance = new OneStepAuthClient(context);
        }
        return instance;
    }

    public String getOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = tm == null ? null : tm.getSimOperator();
        if (sim == null) {
            return "";
        }
        if (sim.startsWith("46000") || sim.startsWith("46002") || sim.startsWith("46007")) {
            return "cmcc";
        }
        if (sim.startsWith("46001") || sim.startsWith("46006")) {
            return "cucc";
        }
        if (sim.startsWith("46003") || sim.startsWith("46005") || sim.startsWith("46011")) {
            return "ctcc";
        }
        return "";
    }

    public void prefetch(Listener listener) {
        answer(listener);
    }

    public void login(Listener listener) {
        answer(listener);
    }

    private void answer(final Listener listener) {
        final String operator = getOperator();
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResult(CODE_NO_GATEWAY, null, operator, "carrier gateway unreachable"));
    }
}
