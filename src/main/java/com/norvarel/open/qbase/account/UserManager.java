/*
 * Keeps one user record in preferences and reads and parses it again on every call, so a save is
 * seen by the next read.
 */
package com.norvarel.open.qbase.account;

import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.open.biz.account.UserModel;

/**
 * The logged-in user, kept as JSON in the default preferences. Saving an empty user logs out.
 */
public class UserManager {
    private static final String KEY_USER = "key_user_model";

    public static UserModel getUser() {
        UserModel user = JSONUtils.fromJson(PreferenceUtil.getString(App.get(), KEY_USER), UserModel.class);
        // Missing or unreadable JSON falls back to UserModel.DEFAULT instead of null.
        return user == null ? UserModel.DEFAULT : user;
    }

    public static void saveUser(UserModel user) {
        PreferenceUtil.putString(App.get(), KEY_USER, JSONUtils.toJson(user == null ? UserModel.DEFAULT : user));
    }

    public static String getToken() {
        return getUser().getToken();
    }

    public static boolean isLogin() {
        // A null or empty token counts as logged out.
        return !TextUtils.isEmpty(getToken());
    }
}
