/*
 * Drives the login screen under Robolectric against the test server. Each test opens
 * LoginActivity, types into its fields and clicks its buttons, then uses await to wait for a
 * toast, an error text or the screen finishing, and finally checks UserManager and the server's
 * records. requestCode is the shared first step of the SMS tests, and it clears the toast record
 * after use so a later wait can only match a new toast.
 */
package com.norvarel.game.words;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarel.open.biz.login.activity.LoginWeChatActivity;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.open.qbase.account.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * This number is the key into server.smsCodes, so the code the server issued for it is the
     * code the tests type back.
     */
    private static final String PHONE = "13800000001";

    private LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any findViewById.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.login_error)).getText().toString();
    }

    private void requestCode(LoginActivity login) {
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        await("the SMS code", () -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the next requestCode call (the picture test makes three) would see
        // the old "Code sent" toast and stop waiting before its own request is answered.
        ShadowToast.reset();
    }

    @Test
    public void theSmsCodeLogsInAndSavesTheUser() {
        LoginActivity login = openLogin();
        requestCode(login);
        // Reads the code the server issued for this number, so the test types a correct code
        // without knowing it in advance.
        type(login, R.id.login_sms_code, server.smsCodes.get(PHONE));
        login.findViewById(R.id.login_by_code).performClick();
        // The login screen finishing is taken as the sign of success, and the token saved by
        // UserManager must be one the server knows.
        await("the login", login::isFinishing);
        assertTrue(UserManager.isLogin());
        assertTrue(server.users.containsKey(UserManager.getToken()));
    }

    @Test
    public void aWrongOrEmptyCodeShowsTheError() {
        LoginActivity login = openLogin();
        requestCode(login);
        // Picks a code that always differs from the issued one: if the server issued "0000",
        // "1111" is typed, otherwise "0000".
        type(login, R.id.login_sms_code, "0000".equals(server.smsCodes.get(PHONE)) ? "1111" : "0000");
        login.findViewById(R.id.login_by_code).performClick();
        await("the server's error", () -> error(login).equals("wrong SMS code"));
        type(login, R.id.login_sms_code, "");
        login.findViewById(R.id.login_by_code).performClick();
        await("the server's error", () -> error(login).equals("enter the SMS code"));
        // Neither failed attempt may close the screen or leave a user logged in.
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void theFourthSmsCodeNeedsThePictureCode() {
        LoginActivity login = openLogin();
        for (int i = 0; i < 3; i++) {
            requestCode(login);
        }
        // Clearing the codes first means the check below proves that the fourth click issued no
        // code at all, and showed the picture row instead.
        server.smsCodes.clear();
        login.findViewById(R.id.login_get_code).performClick();
        await("the picture", () -> login.findViewById(R.id.login_image_row).isShown());
        assertFalse(server.smsCodes.containsKey(PHONE));
    }

    @Test
    public void thePasswordIsCheckedBeforeAnythingIsSent() {
        LoginActivity login = openLogin();
        type(login, R.id.login_phone, PHONE);
        type(login, R.id.login_password, "abc");
        login.findViewById(R.id.login_by_password).performClick();
        // No await here, so this error must already be shown when the click returns, before any
        // request could be answered; "abc" has 3 characters, below the minimum of 6.
        assertEquals("The password must be 6 to 20 characters", error(login));
        type(login, R.id.login_password, "secret99");
        login.findViewById(R.id.login_by_password).performClick();
        // "secret99" has 8 characters, so it passes the length check and the error comes from the
        // server instead.
        await("the server's answer", () -> error(login).equals("wrong phone number or password"));
    }

    @Test
    public void weChatLoginSaysWeChatIsMissing() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_wechat).performClick();
        // The click is expected to start LoginWeChatActivity for a result, and the recorded intent
        // is used to run that screen by hand.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginWeChatActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginWeChatActivity weChat = Robolectric.buildActivity(LoginWeChatActivity.class, started.intent).setup().get();
        assertTrue(weChat.isFinishing());
        assertEquals(LoginWeChatActivity.RESULT_NOT_INSTALLED, shadowOf(weChat).getResultCode());
        // Hands the WeChat screen's result code back to the login screen as the system would, with
        // an empty data intent.
        shadowOf(login).receiveResult(started.intent, shadowOf(weChat).getResultCode(), new Intent());
        await("the error", () -> error(login).equals("WeChat is not installed"));
    }
}
