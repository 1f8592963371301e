package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' AchievementsClient (play-services-games is not served by any
 * registry): unlocked achievements are kept for the process, and the achievements UI's intent
 * lists them in EXTRA_UNLOCKED.
 */
public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";

    private static final ArrayList<String> unlocked = new ArrayList<>();

    public Task<Void> unlockImmediate(String achievementId) {
        if (!unlocked.contains(achievementId)) {
            unlocked.add(achievementId);
        }
        return Tasks.forResult(null);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked)));
    }
}
