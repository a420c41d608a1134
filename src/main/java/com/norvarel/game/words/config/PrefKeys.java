package com.norvarel.game.words.config;

/**
 * Keys of the app's own preferences.
 */
public interface PrefKeys {
    /**
     * Set once an auto-login has given a user.
     */
    String KEY_AUTO_LOGGED_IN = "key_auto_logged_in";
}
