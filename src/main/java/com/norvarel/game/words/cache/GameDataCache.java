package com.norvarel.game.words.cache;

import android.content.Context;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameUserInfo;

/**
 * The last game data the server gave, kept as JSON in the "game_data" preferences.
 */
public class GameDataCache {
    private static final String SP_NAME = "game_data";
    private static final String KEY_USER = "game_user_info";
    private static final String KEY_GAME = "game_info";

    public static void save(Context context, GameUserInfo userInfo) {
        PreferenceUtil.putString(context, SP_NAME, KEY_USER, JSONUtils.toJson(userInfo));
    }

    public static void save(Context context, GameInfo gameInfo) {
        PreferenceUtil.putString(context, SP_NAME, KEY_GAME, JSONUtils.toJson(gameInfo));
    }

    public static void clear(Context context) {
        PreferenceUtil.putString(context, SP_NAME, KEY_USER, "");
        PreferenceUtil.putString(context, SP_NAME, KEY_GAME, "");
    }
}
