/*
 * Builds the login page and binds each button to a LoginManager call that reads the fields at
 * click time. The SMS path runs in steps. requestSmsCode sends the phone, the typed picture code
 * and imageCaptchaId. A 30010 answer makes requestImageCode fetch a picture, and the next request
 * carries its id. Success keeps smsCaptchaId for the code login. Every login ends in loggedIn and
 * every failure in showError, and activity results are forwarded to LoginManager.
 */
package com.norvarel.open.biz.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarel.game.words.R;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginManager;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.model.ImageCaptchaModel;
import com.norvarel.open.biz.login.model.LoginResponse;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.AccountResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.qbase.account.UserManager;

/**
 * The login page: a phone number with an SMS code (and the picture code when the server asks for
 * one) or with a password, WeChat, and the carrier's one-step login where it is available. A
 * login saves the user and closes the page; a failure shows its message.
 */
public class LoginActivity extends Activity {
    /**
     * The account server's answer when an SMS code needs the picture code first.
     */
    static final int CODE_NEED_IMAGE_CAPTCHA = 30010;
    /**
     * Sent as the use way with both code requests.
     */
    private static final int USE_WAY_LOGIN = 1;

    private EditText phone;
    private EditText smsCode;
    private EditText imageCode;
    private EditText password;
    private TextView error;
    /**
     * Zero until an SMS code is sent; the code login sends whatever is held, so a login without a
     * requested code sends 0.
     */
    private int smsCaptchaId;
    /**
     * Zero until a picture code is fetched, and sent with every SMS request together with the
     * picture code typed so far.
     */
    private int imageCaptchaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = findViewById(R.id.login_phone);
        smsCode = findViewById(R.id.login_sms_code);
        imageCode = findViewById(R.id.login_image_code);
        password = findViewById(R.id.login_password);
        error = findViewById(R.id.login_error);
        findViewById(R.id.login_get_code).setOnClickListener(v -> requestSmsCode());
        findViewById(R.id.login_by_code).setOnClickListener(v -> LoginManager.getInstance()
                .loginByCaptcha(this, text(phone), text(smsCode), smsCaptchaId, userCallback()));
        findViewById(R.id.login_by_password).setOnClickListener(v -> LoginManager.getInstance()
                .loginByPassword(this, text(phone), text(password), userCallback()));
        findViewById(R.id.login_wechat).setOnClickListener(v -> LoginManager.getInstance()
                .loginByWeChat(this, null, new LoginCallback<AccountResponse<LoginResponse>>() {
                    @Override
                    public void onSuccess(AccountResponse<LoginResponse> data) {
                        UserModel user = new UserModel();
                        user.setToken(data.data.getToken());
                        user.setMemberId(data.data.getMemberId());
                        // Without user info only the token and member id are saved, and nickname
                        // and avatar stay unset.
                        if (data.data.getUserInfo() != null) {
                            user.setNickname(data.data.getUserInfo().getNickname());
                            user.setAvatar(data.data.getUserInfo().getHeadImgUrl());
                        }
                        loggedIn(user);
                    }

                    // Overriding onFailure is enough, because LoginCallback forwards a failure
                    // sent through onFailed here too.
                    @Override
                    public void onFailure(Throwable e) {
                        showError(e);
                    }
                }));
        View fast = findViewById(R.id.login_fast);
        // Read once at creation: if the prefetch answers later, the button stays hidden until the
        // page is created again.
        fast.setVisibility(LoginManager.getInstance().isFastLoginAvailable() ? View.VISIBLE : View.GONE);
        fast.setOnClickListener(v -> LoginManager.getInstance().fastLogin(this, userCallback()));
    }

    private void requestSmsCode() {
        LoginManager.getInstance().getSmsCaptcha(this, text(phone), USE_WAY_LOGIN, text(imageCode), imageCaptchaId,
                new LoginCallback<AccountResponse<SmsCaptchaModel>>() {
                    @Override
                    public void onSuccess(AccountResponse<SmsCaptchaModel> data) {
                        // Kept for the code login button; the old error text is cleared because
                        // this request succeeded.
                        smsCaptchaId = data.data.captchaId;
                        error.setText("");
                        Toast.makeText(LoginActivity.this, R.string.login_code_sent, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showError(e);
                        // The server's message is shown first, and only 30010 also fetches a
                        // picture. The user then types the picture code and asks for the SMS code
                        // again.
                        if (e instanceof LoginApiException && ((LoginApiException) e).code == CODE_NEED_IMAGE_CAPTCHA) {
                            requestImageCode();
                        }
                    }
                });
    }

    private void requestImageCode() {
        LoginManager.getInstance().getImageCaptcha(this, text(phone), USE_WAY_LOGIN,
                new LoginCallback<AccountResponse<ImageCaptchaModel>>() {
                    @Override
                    public void onSuccess(AccountResponse<ImageCaptchaModel> data) {
                        imageCaptchaId = data.data.captchaId;
                        // The Base64 text is decoded to PNG bytes and then to a bitmap; the
                        // picture row stays hidden until the first picture arrives.
                        byte[] png = Base64.decode(data.data.image, Base64.DEFAULT);
                        ((ImageView) findViewById(R.id.login_image)).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                        findViewById(R.id.login_image_row).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showError(e);
                    }
                });
    }

    /**
     * Shared by the code, password and one-step logins, whose answers already carry a UserModel; a
     * new instance is made for each click.
     */
    private LoginCallback<AccountResponse<UserModel>> userCallback() {
        return new LoginCallback<AccountResponse<UserModel>>() {
            @Override
            public void onSuccess(AccountResponse<UserModel> data) {
                loggedIn(data.data);
            }

            @Override
            public void onFailure(Throwable e) {
                showError(e);
            }
        };
    }

    private void loggedIn(UserModel user) {
        // Saving and closing run on the main thread, and the user is saved before finish so that
        // the next page sees the login.
        runOnUiThread(() -> {
            UserManager.saveUser(user);
            finish();
        });
    }

    private void showError(Throwable e) {
        // A null throwable clears the text instead of showing a message.
        runOnUiThread(() -> error.setText(e == null ? "" : e.getMessage()));
    }

    private static String text(EditText editText) {
        // Trims both ends, so " 123 " becomes "123"; the password is trimmed too.
        return editText.getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after super so that LoginManager can read answers from pages opened for a
        // login.
        LoginManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }
}
