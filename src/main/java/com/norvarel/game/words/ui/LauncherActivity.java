/*
 * Runs the game's launch sequence, in which each step starts the next from its callback. Creation
 * asks for the phone-state permission, then runs the upgrade check; the upgrade manager's
 * onFinished triggers an app-state check. That check either loads game data for the saved
 * session's token or first signs the user in. Good game data opens the game URL in a full-screen
 * web view and closes this screen; a failed load shows an error panel with a retry button. The
 * finished and paused flags link these callbacks to the activity lifecycle, so the flow resumes
 * after the user returns and no navigation happens while the screen is in the background.
 */
package com.norvarel.game.words.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.common.upgrade.UpgradeCallback;
import com.norvarel.game.common.upgrade.UpgradeManager;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.common.util.PermissionUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.cache.GameDataCache;
import com.norvarel.game.words.config.PrefKeys;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameDataCallback;
import com.norvarel.game.words.request.GameRequest;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameUserInfo;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginManager;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.AccountResponse;
import com.norvarel.open.biz.login.ui.LoginPageLauncher;
import com.norvarel.open.qbase.account.UserManager;
import com.norvarel.open.qbase.state.AppStateChecker;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.utils.QueryUtil;
import com.qtt.perfmonitor.trace.core.MethodBeat;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

@Route("/Game/LaunchActivity")
public class LauncherActivity extends BaseActivity implements UpgradeCallback {

    /**
     * Set to true only in onFinished once the upgrade check completes; onResume reads it to
     * restart the app-state check when the user comes back, for example from the login page. It is
     * volatile because it can be read apart from the upgrade callback.
     */
    private volatile boolean finished = false;

    /**
     * True between onPause and onResume; openWebView and openLoginActivity do nothing while it is
     * set, so navigation never starts from a backgrounded screen.
     */
    private boolean paused = false;
    private RelativeLayout errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MethodBeat.i(587);
        super.onCreate(savedInstanceState);
        // If the app is already running and the home-screen icon delivers another MAIN/LAUNCHER
        // intent to a non-root instance, this copy closes itself so the existing task comes
        // forward instead of starting a second launch flow.
        if (!isTaskRoot()) {//判断当前activity是不是所在任务栈的根
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                // Every early return first calls MethodBeat.o with the same number as the matching
                // MethodBeat.i, so the two calls stay paired.
                MethodBeat.o(587);
                return;
            }
        }
        initSystemBar(this, R.color.colorSystemBarBg, R.color.q_white_ff, false);
        setContentView(R.layout.activity_launcher);
        errorLayout = findViewById(R.id.error_rl);
        checkPermissionAndLogin();
        MethodBeat.o(587);
    }

    @Override
    protected void onResume() {
        MethodBeat.i(588);
        super.onResume();
        paused = false;
        PageTracker.onPageShow("/Game/LaunchActivity", "/Game/LaunchActivity");
        // Hides any error panel left from an earlier failed load, because returning to the screen
        // starts a fresh attempt.
        errorLayout.setVisibility(View.GONE);
        if (finished) {
            checkAppState();
        }
        MethodBeat.o(588);
    }

    @Override
    protected void onPause() {
        MethodBeat.i(589);
        super.onPause();
        paused = true;
        MethodBeat.o(589);
    }

    private void checkPermissionAndLogin() {
        MethodBeat.i(590);
        // The upgrade check runs whether or not the permission is granted; only the fast-login
        // prefetch depends on it.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            LoginManager.getInstance().prefetchFastLogin(this);
            checkUpgrade();
        } else {
            new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean data) throws Exception {
                    MethodBeat.i(608);
                    onPermissionResult(data);
                    MethodBeat.o(608);
                }

                private void onPermissionResult(Boolean data) throws Exception {
                    MethodBeat.i(607);
                    if (data) {
                        LoginManager.getInstance().prefetchFastLogin(LauncherActivity.this);
                    }
                    checkUpgrade();
                    MethodBeat.o(607);
                }

            });
        }
        MethodBeat.o(590);
    }

    private void checkUpgrade() {
        MethodBeat.i(591);
        // Passes this activity as the UpgradeCallback, so onFinished is the only way the launch
        // flow continues past this point.
        UpgradeManager.getInstance(this).checkUpgrade(this, false, false, this);
        MethodBeat.o(591);
    }

    @Override
    public void onFinished() {
        MethodBeat.i(592);
        finished = true;
        checkAppState();
        MethodBeat.o(592);
    }

    private void checkAppState() {
        MethodBeat.i(593);
        AppStateChecker.check(new AppStateChecker.Callback() {
            @Override
            public void onResult(String errorMessage, int errorCode, String status) {
                MethodBeat.i(617);
                // With a saved session, the stored token goes straight to the game-data request;
                // otherwise the user must sign in first.
                if (UserManager.isLogin()) {
                    String user = UserManager.getToken();
                    requestGameData(user);
                } else {
                    checkLoginAndEnter();
                }
                MethodBeat.o(617);
            }
        });
        MethodBeat.o(593);
    }

    private void checkLoginAndEnter() {
        MethodBeat.i(594);
        // The flag is written only after a successful default login. Once it is stored, any later
        // launch without a session skips the default login and shows the login page.
        if (PreferenceUtil.getBoolean(this, PrefKeys.KEY_AUTO_LOGGED_IN)) {
            openLoginActivity();
        } else {
            LoginManager.getInstance().qttLoginDefault(this, new LoginCallback() {
                @Override
                public void onFailure(Throwable error) {
                    MethodBeat.i(627);
                    openLoginActivity();
                    MethodBeat.o(627);
                }

                @Override
                public void onSuccess(Object data) {
                    MethodBeat.i(628);
                    onLoginResult((AccountResponse<UserModel>) data);
                    MethodBeat.o(628);
                }

                private void onLoginResult(AccountResponse<UserModel> result) {
                    MethodBeat.i(626);
                    // A login counts as successful only when the response code is 0 and the user
                    // has a non-empty token. Any other result, including a null response, falls
                    // through to the login page.
                    if (result != null && result.code == 0) {
                        UserModel userModel = result.data;
                        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
                            UserManager.saveUser(userModel);
                            com.ss.android.common.applog.b.a(userModel.getMemberId());
                            String uid = userModel.getToken();
                            PreferenceUtil.putBoolean(LauncherActivity.this, PrefKeys.KEY_AUTO_LOGGED_IN, true);
                            requestGameData(uid);
                            MethodBeat.o(626);
                            return;
                        }
                    }
                    openLoginActivity();
                    MethodBeat.o(626);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        MethodBeat.o(594);
    }

    private void requestGameData(final String user) {
        MethodBeat.i(595);
        GameRequest.loadGameData(this, user, new GameDataCallback() {
            @Override
            public void onSuccess(GameUserInfo gameUserInfo, GameInfo gameInfo) {
                MethodBeat.i(609);
                // A response that is missing either object is handled like a network failure with
                // the -11 code. The cache is cleared so that stale data is not kept.
                if (gameUserInfo == null || gameInfo == null) {
                    GameDataCache.clear(LauncherActivity.this);
                    showNetworkError(user, -11);
                } else {
                    errorLayout.setVisibility(View.GONE);
                    GameDataCache.save(LauncherActivity.this, gameUserInfo);
                    GameDataCache.save(LauncherActivity.this, gameInfo);
                    openWebView(gameInfo);
                }
                MethodBeat.o(609);
            }

            @Override
            public void onError(GameApiException exception) {
                MethodBeat.i(610);
                GameDataCache.clear(LauncherActivity.this);
                // Code 10001 replaces the saved user with UserModel.DEFAULT and opens the login
                // page.
                if (exception != null && exception.code == 10001) {
                    UserManager.saveUser(UserModel.DEFAULT);
                    com.ss.android.common.applog.b.a(null);
                    openLoginActivity();
                }
                showNetworkError(user, exception.code);
                MethodBeat.o(610);
            }

            @Override
            public void onFailure() {
                MethodBeat.i(611);
                GameDataCache.clear(LauncherActivity.this);
                showNetworkError(user, -11);
                MethodBeat.o(611);
            }
        });
        MethodBeat.o(595);
    }

    private void showNetworkError(final String user, int errCode) {
        MethodBeat.i(596);
        errorLayout.setVisibility(View.VISIBLE);
        TextView errorTv = errorLayout.findViewById(R.id.error_tv);
        // -11 marks errors that have no server code, and those show only the plain message. Any
        // other code is appended on a new line, so 10001 shows the message followed by
        // "(错误码:10001)".
        if (errCode != -11) {
            errorTv.setText(getString(R.string.net_error_text) + "\n(错误码:" + errCode + ")");
        } else {
            errorTv.setText(R.string.net_error_text);
        }
        TextView retry = errorLayout.findViewById(R.id.retry_tv);
        // Each failure replaces the previous listener, and retry repeats the request with the same
        // token captured here.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodBeat.i(606);
                requestGameData(user);
                MethodBeat.o(606);
            }
        });
        MethodBeat.o(596);
    }

    private void openWebView(GameInfo gameInfo) {
        MethodBeat.i(597);
        // While paused the game is not opened and this activity stays alive. The game data is
        // already cached, and onResume reruns the app-state check because finished is true.
        if (paused) {
            MethodBeat.o(597);
            return;
        }
        if (gameInfo == null) {
            MethodBeat.o(597);
            return;
        }
        if (TextUtils.isEmpty(gameInfo.url)) {
            MethodBeat.o(597);
            return;
        }
        String url = gameInfo.url;
        // The URL's query parameters are turned into a Bundle and copied in after the fixed
        // extras, so a parameter named like one of them (for example "mode") replaces the fixed
        // value.
        Bundle b = QueryUtil.parse(url).getBundle();
        Intent intent = new Intent(this, X5WebViewActivity.class);
        intent.putExtra(Const.WEBVIEW_URL, url);
        intent.putExtra("show_bar", "false");
        intent.putExtra("full_screen", "1");
        intent.putExtra("mode", "single");
        intent.putExtra("show_loading", "false");
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        // Closes the launcher so that Back from the game does not return to it.
        finish();
        MethodBeat.o(597);
    }

    private void openLoginActivity() {
        MethodBeat.i(598);
        if (paused) {
            MethodBeat.o(598);
            return;
        }
        LoginPageLauncher.launch(this);
        MethodBeat.o(598);
    }

    @Override
    protected void onDestroy() {
        MethodBeat.i(599);
        super.onDestroy();
        MethodBeat.o(599);
    }
}
