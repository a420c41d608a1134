/*
 * Holds the page address read from the game object of the game-data reply.
 */
package com.norvarel.game.words.request.model;

/**
 * The game to open: the address of its page.
 */
public class GameInfo {
    public String url;
}
