package com.norvarel.game.words.request.model;

/**
 * The player's record on the game server.
 */
public class GameUserInfo {
}
