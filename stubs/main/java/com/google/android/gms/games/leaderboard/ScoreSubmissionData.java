package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' score submission result (play-services-games is not served by any
 * registry): its callers only wait for it.
 */
public class ScoreSubmissionData {
}
