/*
 * Receives exactly one of three outcomes of a game-data request: the data, a server error code, or
 * a failed or cancelled transfer.
 */
package com.norvarel.game.words.request;

import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameUserInfo;

/**
 * The answer of a game-data request, on the main thread.
 */
public interface GameDataCallback {
    void onSuccess(GameUserInfo gameUserInfo, GameInfo gameInfo);

    void onError(GameApiException exception);

    void onFailure();
}
