package com.google.android.gms.games;

/**
 * Stand-in for Play Games' GamesClient (play-services-games is not served by any registry): the
 * helper only keeps it while signed in.
 */
public class GamesClient {
}
