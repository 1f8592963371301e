package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' LeaderboardsClient (play-services-games is not served by any
 * registry): each player's best score is kept per leaderboard for the process, and loadTopScores
 * top scores ranked, highest first. The UI calls answer intents naming the leaderboard shown.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    /** Leaderboard id to player id to that player's best score. */
    private static final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();

    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Map<String, LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, k -> new HashMap<>());
        LeaderboardScore best = board.get(player.getPlayerId());
        if (best == null || score > best.score) {
            board.put(player.getPlayerId(), new LeaderboardScore(0, player, score));
        }
        return Tasks.forResult(new ScoreSubmissionData());
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> best = new ArrayList<>(boards.getOrDefault(leaderboardId, new HashMap<>()).values());
        best.sort((a, b) -> Long.compare(b.score, a.score));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (int i = 0; i < best.size() && i < maxResults; i++) {
            ranked.add(new LeaderboardScore(i + 1, best.get(i).getScoreHolder(), best.get(i).score));
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(ranked)));
    }

    /** The loaded scores; release drops them. */
    public static class LeaderboardScores {
        private final List<LeaderboardScore> scores;

        LeaderboardScores(List<LeaderboardScore> scores) {
            this.scores = scores;
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }

        public void release() {
            scores.clear();
        }
    }
}
