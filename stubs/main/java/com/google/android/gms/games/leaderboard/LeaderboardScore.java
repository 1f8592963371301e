package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Play Games' LeaderboardScore (play-services-games is not served by any registry):
 * a player's score and its rank on a loaded leaderboard.
 */
public class LeaderboardScore {
    private final long rank;
    private final Player player;
    public final long score;

    public LeaderboardScore(long rank, Player player, long score) {
        this.rank = rank;
        this.player = player;
        this.score = score;
    }

    public long getRank() {
        return rank;
    }

    public Player getScoreHolder() {
        return player;
    }
}
