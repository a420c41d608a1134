package com.norvarel.game.words;

import android.app.Activity;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginManager;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.AccountResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountCallsTest extends AppTest {
    private final List<Object> answers = new ArrayList<>();

    private <T> LoginCallback<T> record() {
        return new LoginCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answers.add(data);
            }

            @Override
            public void onFailure(Throwable e) {
                answers.add(e);
            }
        };
    }

    private Object answer(int index) {
        await("answer " + index, () -> answers.size() > index);
        return answers.get(index);
    }

    @Test
    public void eachCallReachesTheAccountServerAndAnswers() {
        LoginManager lm = LoginManager.getInstance();
        lm.guestLogin(app, record());
        String token = ((AccountResponse<UserModel>) answer(0)).data.getToken();
        lm.getUserInfo(app, token, record());
        assertEquals(token, ((AccountResponse<UserModel>) answer(1)).data.getToken());
        lm.getSmsCaptcha(app, "13800000002", 2, "", 0, record());
        answer(2);
        String code = server.smsCodes.get("13800000002");
        lm.bindPhone(app, token, "13800000002", 101, code, record());
        assertEquals(0, ((AccountResponse) answer(3)).code);
        lm.modifyPassword(app, "13800000002", "secret99", token, code, 101, record());
        assertEquals(0, ((AccountResponse) answer(4)).code);
        lm.loginByPassword(app, "13800000002", "secret99", record());
        assertEquals("13800000002", ((AccountResponse<UserModel>) answer(5)).data.getTelephone());
        lm.changePhone(app, token, "13800000003", "9999", 101, record());
        assertEquals("wrong SMS code", ((LoginApiException) answer(6)).getMessage());
        lm.getImageCaptcha(app, "13800000002", 1, record());
        answer(7);
        lm.qttLogin(app, record(), false);
        assertEquals(0, ((AccountResponse) answer(8)).code);
        lm.logout(app, token, record());
        answer(9);
        assertTrue(!server.users.containsKey(token));
        lm.fastLogin(app, record());
        assertEquals(200002, ((LoginApiException) answer(10)).code);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        lm.bindWeChat(screen, token, record());
        assertEquals(1009, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        lm.getWxInfo(screen, record());
        assertEquals(2001, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }
}
