package com.onestep.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a carrier's one-step login SDK, which is not served. The real SDK asks the
 * carrier's gateway, over the SIM's mobile data, for a token that proves the phone number; here
 * this class is the gateway. With a carrier's SIM and a phone number on the device (the
 * platform's TelephonyManager), prefetch and login answer CODE_SUCCESS with a token for that
 * number, which the account server checks with phoneOf; without them, CODE_NO_GATEWAY. The
 * operator is read from the SIM: "cmcc", "cucc", "ctcc", or "" without one.
 */
public class OneStepAuthClient {
    public static final int CODE_SUCCESS = 103000;
    public static final int CODE_NO_GATEWAY = 200002;
    /** The tokens given, and the numbers they prove. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private final Context context;

    public interface Listener {
        void onResult(int code, String token, String operator, String msg);
    }

    private OneStepAuthClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A client on the given context's device. */
    public static OneStepAuthClient getInstance(Context context) {
        return new OneStepAuthClient(context);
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
        final String phone = getPhoneNumber();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (operator.isEmpty() || phone.isEmpty()) {
                listener.onResult(CODE_NO_GATEWAY, null, operator, "carrier gateway unreachable");
            } else {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, phone);
                listener.onResult(CODE_SUCCESS, token, operator, "ok");
            }
        });
    }

    private String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The gateway's check of a token, as the account server asks it: the number the token proves,
     * or null for a token it did not give.
     */
    public static String phoneOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }
}
