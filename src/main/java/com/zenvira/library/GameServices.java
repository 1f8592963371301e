/*
 * Keeps a registry of game platform adapters, keyed by the identifier each one reports, and
 * defines the contract they fill in. A platform helper registers entries with setPlatformEntry;
 * the bridge then looks one up with getGame and calls it through the GameEntry methods. GameEntry
 * leaves login, user, achievement and score calls abstract and answers every match, message and
 * invite call with a fixed default. MiniGameEntry answers several GameEntry calls by forwarding
 * each one to a method under its own name, so a subclass implements those names.
 */
package com.zenvira.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The game platforms the bridge talks to, by id ("gplus"). The platform helper registers each one
 * with setPlatformEntry.
 */
public class GameServices {
    /**
     * Keyed by GameEntry.getIdentifier, which makes each identifier map to at most one entry.
     */
    private final Map<String, GameEntry> games = new HashMap<String, GameEntry>();

    public GameServices(Context context) {
    }

    /**
     * Returns null for an id that no platform registered.
     */
    public GameEntry getGame(String gameId) {
        return games.get(gameId);
    }

    public void setPlatformEntry(GameEntry entry) {
        // Registering a second entry with the same identifier replaces the first; a null entry
        // throws NullPointerException when its identifier is read.
        games.put(entry.getIdentifier(), entry);
    }

    /**
     * One game platform as the bridge sees it. Matches, messages, invites and turn notifications
     * have no platform here, so they answer false, "" or 0.
     */
    public abstract static class GameEntry {
        /**
         * Used as the registry key, so it should return the same value every time it is called.
         */
        public abstract String getIdentifier();

        public abstract boolean isAvailable();

        public abstract boolean isAuthenticated();

        public abstract boolean isBusy();

        public abstract boolean isUpdated();

        public abstract void login(boolean interactive);

        public abstract void logoff(boolean interactive);

        public abstract String getUser();

        public abstract String getUserId();

        public abstract boolean canAward();

        public abstract void showAwards();

        public abstract void submitAward(String achievementId);

        public abstract void showScores(String leaderboardId);

        public abstract void submitScore(String leaderboardId, int score);

        public abstract String getScores(String leaderboardId);

        public abstract void reloadScores(String leaderboardId);

        public boolean canMatch() { return false; }

        public boolean canMessage() { return false; }

        public boolean canInvite() { return false; }

        public void findMatch() { }

        public void newMatch() { }

        public boolean haveMatch() { return false; }

        public String getMatch() { return ""; }

        public void setMatch(String data) { }

        public int getMatchCount() { return 0; }

        public String getTurnDescription() { return ""; }

        public String getNotificationId() { return ""; }

        public boolean haveTurnNotification() { return false; }

        public void deleteTurnNotification() { }

        public void setupNotificationMatch() { }

        public void sendMessage(String to, String appName, String message, String messageId, String payload) { }

        public void sendInvites(String users) { }

        public int sentInvites() { return 0; }
    }

    /**
     * A platform written with its own names; the bridge's calls are answered through them.
     */
    public abstract static class MiniGameEntry extends GameEntry {
        public abstract void logout(boolean clear);

        public abstract void sendUserInfo(String id, String displayName, String email, String thumbnail, String profileURL);

        public abstract String getRewardService();

        public abstract void showAchievements();

        public abstract void requestFriends(String session);

        public abstract void showLeaderboard(String leaderboardId);

        public abstract int getScoreCount();

        public abstract void unlockAchievement(String achievementId);

        public abstract void unlockAward(String uri);

        public abstract String getDisplayName();

        public abstract String getEmail();

        public abstract String getAvatarUrl();

        public abstract String getPhotoUrl();

        public abstract boolean canLogin();

        public abstract void onResume();

        public abstract void onPause();

        public abstract void start();

        public abstract void stop();

        public abstract boolean isCapable();

        public abstract boolean isSupported();

        public abstract boolean isOnline();

        public abstract boolean isEnabled();

        public abstract boolean isConnected();

        public abstract boolean dataChanged();

        public abstract boolean isPending();

        public abstract boolean isPlayServices();

        /**
         * Each override below forwards to exactly one MiniGameEntry method: availability comes
         * from canLogin, authentication from isEnabled (not isConnected), busy from isPending and
         * updated from dataChanged.
         */
        @Override
        public boolean isAvailable() { return canLogin(); }

        @Override
        public boolean isAuthenticated() { return isEnabled(); }

        @Override
        public boolean isBusy() { return isPending(); }

        @Override
        public boolean isUpdated() { return dataChanged(); }

        /**
         * The interactive flag is passed through as logout's clear argument.
         */
        @Override
        public void logoff(boolean interactive) { logout(interactive); }

        /**
         * getUserId, login, submitScore, getScores and reloadScores have no forwarding here, so a
         * MiniGameEntry subclass still implements them alongside its own names.
         */
        @Override
        public String getUser() { return getDisplayName(); }

        @Override
        public boolean canAward() { return isCapable(); }

        @Override
        public void showAwards() { showAchievements(); }

        @Override
        public void showScores(String leaderboardId) { showLeaderboard(leaderboardId); }

        @Override
        public void submitAward(String achievementId) { unlockAchievement(achievementId); }
    }
}
