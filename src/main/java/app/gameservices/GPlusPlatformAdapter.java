/*
 * Connects the game-services entry interface to the GPlusHelper singleton: each method forwards to
 * GPlusHelper.getInstance(), and most first check helper state. The checks are combinations of
 * isEnabled (the helper's isReady), isCapable (its canShare), isSupported, isConnected and
 * isOnline, and isOnline always returns true, so it never blocks. When a check fails, void methods
 * do nothing, string getters return "", getScoreCount returns 0 and the boolean queries return
 * false. The methods share no state of their own; every answer comes from the helper at call time.
 */
package app.gameservices;

import com.zenvira.library.GameServices;

/**
 * Implementation of platform game service integration interface for GPlus.
 */
public class GPlusPlatformAdapter extends GameServices.MiniGameEntry {

	private String title = "";

	boolean enabled = false;

	@Override
	public String getIdentifier() {
		return "gplus";
	}

	@Override
	public void login(boolean interactive) {
		GPlusHelper.getInstance().login(interactive);
	}
	
	@Override
	public void logout(boolean clear) {
		GPlusHelper.getInstance().logout(clear);
	}
	
	@Override
	public void sendUserInfo(String id, String displayName, String email,
			String thumbnail, String profileURL) {
		// User info is gated by isSupported rather than isCapable, so it can still be sent when
		// the helper's canShare is false.
		if (isSupported() == false || isEnabled() == false) {
			return;
		}

		GPlusHelper.getInstance().sendUserInfo(id, displayName, email, thumbnail,
				profileURL);
	}
	
	@Override
	public String getRewardService() {
		return "Google Play";
	}

	@Override
	public void showAchievements() {
		if (isCapable() == false || isEnabled() == false) {
			return;
		}

		GPlusHelper.getInstance().showAchievements();
	}
	
	@Override
	public void requestFriends(String session) {
		if (isCapable() == false || isEnabled() == false) {
			return;
		}
		
		GPlusHelper.getInstance().requestFriends( session );
	}

	@Override
	public void showLeaderboard(String leaderboardId) {
		// The leaderboard and score calls check only readiness, not isCapable.
		if (isEnabled() == false) {
			return;
		}
		
		GPlusHelper.getInstance().showScores(leaderboardId);
	}

	@Override
	public void submitScore(String leaderboardId, int score) {
		if (isEnabled() == false) {
			return;
		}
		
		GPlusHelper.getInstance().submitScore(leaderboardId, score);
	}
	
	@Override
	public String getScores(String leaderboardId) {
		if (isEnabled() == false) {
			// Returns an empty string, never null, when the helper is not ready.
			return "";
		}
		return GPlusHelper.getInstance().getScores( leaderboardId );
	}

	@Override
	public void reloadScores(String leaderboardId) {
		if (isEnabled() == false) {
			return;
		}

		GPlusHelper.getInstance().refreshScores(leaderboardId);
	}
	
	@Override
	public int getScoreCount() {
		if (isCapable() == false || isEnabled() == false) {
			return 0;
		}

		return GPlusHelper.getInstance().getScoreCount();
	}

	@Override
	public void unlockAchievement(String achievementId) {
		if (isEnabled() == false) {
			return;
		}
		// Achievement ids go to the same helper call as award URIs in unlockAward, so both take
		// one path.
		GPlusHelper.getInstance().unlockAward(achievementId);
	}
	
	@Override
	public void unlockAward(String uri) {
		// Because isOnline always returns true, this check reduces to isEnabled.
		if (isOnline() == false || isEnabled() == false) {
			return;
		}
		GPlusHelper.getInstance().unlockAward(uri);
	}
	
	@Override
	public String getUserId() {
		if (isCapable() == false || isEnabled() == false) {
			return "";
		}
		return GPlusHelper.getInstance().getUserId();
	}

	@Override
	public String getDisplayName() {
		if (isCapable() == false || isEnabled() == false) {
			return "";
		}

		return GPlusHelper.getInstance().getPlayerName();
	}
	
	@Override
	public String getEmail() {
		if (isCapable() == false || isEnabled() == false) {
			return "";
		}

		return GPlusHelper.getInstance().getPlayerEmail();
	}

	@Override
	public String getAvatarUrl() {
		if (isConnected() == false || isEnabled() == false) {
			return "";
		}

		// Gated by isConnected instead of isCapable. The player id is read from the helper on
		// every call and passed back to it to build the path.
		return GPlusHelper.getInstance().getSmallPhotoPath(GPlusHelper.getInstance().getPlayerId());
	}

	@Override
	public String getPhotoUrl() {
		if (isConnected() == false || isEnabled() == false) {
			return "";
		}

		return GPlusHelper.getInstance().getLargePhotoPath(GPlusHelper.getInstance().getPlayerId());
	}

	@Override
	public boolean canLogin() {
		// Not gated, so login availability can be queried before the helper is ready.
		return GPlusHelper.getInstance().isAvailable();
	}
	
	@Override
	public void onResume() {
		if (isCapable() == false || isEnabled() == false) {
			return;
		}

		GPlusHelper.getInstance().onResume();
	}

	@Override
	public void onPause() {
		if (isCapable() == false || isEnabled() == false) {
			return;
		}

		GPlusHelper.getInstance().onPause();
	}
	
	@Override
	public void start() {
		// Start is not gated, unlike stop, which still requires isEnabled.
		GPlusHelper.getInstance().onStart();
	}
	
	@Override
	public void stop() {
		if (isOnline() == false || isEnabled() == false) {
			return;
		}
		
		GPlusHelper.getInstance().onStop();
	}
	
	@Override
	public boolean isCapable() {
		return GPlusHelper.getInstance().canShare();
	}

	@Override
	public boolean isSupported() {
		return GPlusHelper.getInstance().isSupported();
	}

	@Override
	public boolean isOnline() {
		return true;
	}
	
	@Override
	public boolean isEnabled() {
		// Readiness here is the gate shared by nearly every forwarding method above.
		return GPlusHelper.getInstance().isReady();
	}
	
	@Override
	public boolean isConnected() {
		return GPlusHelper.getInstance().isConnected();
	}
	
	@Override
	public boolean dataChanged() {
		if (isCapable() == false || isEnabled() == false) {
			return false;
		}
		// Returns false without calling the helper when it is not capable or not ready.
		return GPlusHelper.getInstance().consumeDataChanged();
	}

	@Override
	public boolean isPending() {
		if (isCapable() == false || isEnabled() == false) {
			return false;
		}
		return GPlusHelper.getInstance().isPending();
	}
	
	@Override
	public boolean isPlayServices() {
		return GPlusHelper.getInstance().isPlayServicesAvailable();
	}
}
