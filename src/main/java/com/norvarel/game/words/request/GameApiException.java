/*
 * Holds the non-zero code and message from a game server reply, kept apart from network failures.
 */
package com.norvarel.game.words.request;

/**
 * An error the game server answered: 10001 means the token is no longer valid.
 */
public class GameApiException extends Exception {
    public final int code;

    public GameApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
