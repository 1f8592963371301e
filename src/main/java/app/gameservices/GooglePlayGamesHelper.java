package app.gameservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenvira.library.AsciiUtils;
import com.zenvira.library.Logger;

/**
 * Wraps Google Sign-In and the Play Games clients for one activity. configure must run first,
 * since signIn and the UI calls use activity and signInClient directly.
 */
public class GooglePlayGamesHelper {
	public interface SignInListener {
		public void onSignInSucceeded();
		public void onSignInFailed();
	}
	
	private Activity activity;
	private GoogleSignInClient signInClient;
	private GoogleSignInAccount signInAccount;
	private GamesClient gamesClient;
	private PlayersClient playersClient;
	private LeaderboardsClient leaderboardsClient;
	private AchievementsClient achievementsClient;
	/**
	 * Counts sign-in-required retries. It is reset only after a player fetch completes.
	 */
	private int signInRetryCount = 0;
	private SignInListener listener;
	private AlertDialog errorDialog = null;
	/**
	 * One flag is shared by sign-in, achievement, score and leaderboard calls. Whichever finishes
	 * first clears it, even if another call is still running.
	 */
	private boolean pending = false;
	
	/**
	 * Attempt to handle a status code. Returns true if the code was handled.
	 */
	private boolean handleStatusCode(int code)
	{		
		// Display an error dialog for these issues.
		boolean handled = true;		
		// Each dialog case returns false, so handleException then tries its own generic dialog.
		// Only one dialog shows at a time, so the later ones are only logged.
		switch (code) {
        case 26561: { // Unknown achievement
            showErrorDialog("Warning", "Failed to unlock achievement (Status: Unknown Achievement).");
            return false;
        }
        	
        case 26560: { // Achievement unlock failure, also reported with the generic warning
        	showErrorDialog("Warning", "Failed to unlock achievement (Status: Failed).");
            // Falls into the generic block: the code is logged, but that dialog is refused while
            // this one is still open.
            handled = false;
            break;
        }
        
        case CommonStatusCodes.INTERNAL_ERROR:
        	showErrorDialog("Error", "Play Games has experienced an internal error.");
        	return false;
        	
        case 26504:
        case 26506: // Network errors
        	showErrorDialog("Warning", "Network error: Operation failed.");
        	return false;

        // Exceptions that are not ApiException also arrive as 0, so they count as handled and show
        // nothing.
        case 0:
        	handled = true;
        	break;
        	
        default:
        	handled = false;
		}
		
		// Generic warning for this status code.
		if (!handled) {
			Logger.error("GoogleGameHelper2", "Unhandled status code: " + code);
			showErrorDialog("Error", "Play Games experienced an error. Please try again later. (Code: " + code + ")");
		}
		
		return handled;
	}
	
	/**
	 * Called after a sign-in attempt is completed.
	 * @param task
	 */
	private void onSignInResult(final Task<GoogleSignInAccount> task)
	{	
		// A failed task leaves the account null, which clears any previous account.
		GoogleSignInAccount account = null;
		
		if (task.isSuccessful()) {
			account = task.getResult();
		}
		signInAccount = account;
		
		if (account != null) {
			Logger.info("GoogleGameHelper2", "Sign in successful. Retrieving player information...");
			
			// Create all the clients we need -- these will wrap the information from our account.
			gamesClient = Games.getGamesClient(activity, account);
			// The clients are rebuilt from the new account on every successful sign-in.
			playersClient = Games.getPlayersClient(activity, account);
			leaderboardsClient = Games.getLeaderboardsClient(activity, account);
			achievementsClient = Games.getAchievementsClient(activity, account);
			
			// Fetch the current player before reporting the sign in result.
			playersClient.getCurrentPlayer()
			.addOnCompleteListener(new OnCompleteListener<Player>() {
                // The complete listener runs on success and on failure alike, and it alone reports
                // the result. The failure and cancel listeners below run in addition to it.
                @Override
                public void onComplete(Task<Player> task) {
	                // Sets the outer player field. isSignedIn becomes true only once this is
	                // non-null.
	                player = task.isSuccessful() ? task.getResult() : null;
	                if (player != null)
	                {
	                	Logger.info("GoogleGameHelper2", "Successfully retrieved player information.");
	                	notifySignInListener(true);
	                }
	                else
	                {
	                	Logger.info("GoogleGameHelper2", "Failed to retrieve player information: null.");
	                	notifySignInListener(false);
	                }
	                
	                pending = false;
	                // Resets the retry budget after any completed fetch, whether or not it
	                // succeeded.
	                signInRetryCount = 0;
                }
			})
			.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                	Logger.error("GoogleGameHelper2", "Failed to retrieve player info: " + e.getMessage());

                	// The complete listener has already reported the failure.
                	pending = false;
	                handleException(e, true);
                }
			})
			.addOnCanceledListener(new OnCanceledListener() {
               @Override
               public void onCanceled() {
            	   Logger.error("GoogleGameHelper2", "Failed to retrieve player info: Cancelled.");
            	   pending = false;
               }
			});
		}
		else
		{
			Logger.info("GoogleGameHelper2", "Sign in failed.");
			pending = false;
			notifySignInListener(false);
		}
	}
	
	/**
	 * Called when a failure occurs. Handles all the different possible
	 * failures and attempts to take a reasonable action for resolving it.
	 * 
	 * @param e - An exception object or null
	 * @param canSignIn - Whether a sign in may be retried
	 */
	private void handleException(Exception e, boolean canSignIn)
	{
		// Null is accepted and ignored.
		if (e == null) {
			return;
		}
		
		Boolean handled = false;
		
		int statusCode = 0;
		// Any other exception keeps status 0, which handleStatusCode accepts without a dialog.
		if (e instanceof ApiException) {
			ApiException apiException = (ApiException)e;
			statusCode = apiException.getStatusCode();
			
			switch (apiException.getStatusCode())
			{
			case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:				
				// The pre-increment allows two retries: counts 1 and 2 pass. A third
				// sign-in-required error is absorbed with no retry and no listener call.
				if (canSignIn) {
					// Try to reauth for up to 3 attempts.
					if (++signInRetryCount < 3) {
						Logger.info("GoogleGameHelper2", "Received sign in required error. Retry " + signInRetryCount + " of 3");
						signIn(false);
					}
				} else {
					// When retry is not allowed, as after a silent sign-in, sign out. The sign-in's
					// complete listener reports the failure.
					signOut();
				}
				handled = true;
				break;
				
			default:
				// Resolvable errors launch their resolution UI. Anything else falls through to the
				// status-code dialogs.
				if (!tryResolveException(apiException)) {
		        	Logger.error("GoogleGameHelper2", "Unhandled API Exception: " + apiException.getMessage());           
				} else {
					Logger.info("GoogleGameHelper2", "Started resolution for api error.");
					handled = true;
				}					
			}
		}
		
		if (!handled) { 
			// Default handling for exceptions.
			if (!handleStatusCode(statusCode)) {
				// For all unhandled status codes display the generic messaging.
				showErrorDialog("Unknown Error", "An unknown error occurred with Play Games. Please try again later.");
			}
		}
	}
	
	/**
	 * Notify the sign in handler that the sign in was a success or failure.
	 * 
	 * @param success
	 */
	private void notifySignInListener(boolean success) {
		// The listener is optional. With none set, the result is dropped.
		if (listener != null) {
			if (success) {
				listener.onSignInSucceeded();
			} else {
				listener.onSignInFailed();
			}
		}
	}

	/**
	 * Attempt to resolve the exception by starting the resolution intent
	 * if the exception is resolvable.
	 * 
	 * @param e API Exeption
	 * @return true if we started resolution successfully
	 */
	private boolean tryResolveException(ApiException e)
	{
		try
        {
            // A non-resolvable exception returns false, so the caller shows a dialog instead.
            if (e != null && e instanceof ResolvableApiException)
            {
                ResolvableApiException rae = (ResolvableApiException) e;
                if (rae.getResolution() != null)
                {
                	// 1006 is none of the RC_ constants, so onActivityResult returns false when
                	// this resolution comes back with RESULT_OK.
                	rae.startResolutionForResult(activity, 1006);
                	return true;
                }
            }
        }
        catch (Exception ex)
        {
        	// Do nothing if something goes wrong.
        	Logger.error("GoogleGameHelper2", "Error reading resolvable exception: " + ex.getMessage());

        }
		return false;
	}
	
	/**
	 * Attempt to willy nilly fire a dialog to display some error.
	 * 
	 * @param title
	 * @param message
	 */
	private void showErrorDialog(String title, String message)
	{
		// Titles or messages that fail the printable check are dropped without logging.
		if (!AsciiUtils.isPrintable(title) || !AsciiUtils.isPrintable(message)) {
			return;
		}
		
		// Only start an error dialog if we are not already displaying one.
		if (activity == null) {
			Logger.error("GoogleGameHelper2", "Failed to show error with null context. Error: " + message);
		} else if (errorDialog != null) {
			Logger.error("GoogleGameHelper2", "Failed to show error while already presenting a previous error. New error: " + message);
		} else {
			// Try to alert the developer or user by displaying an error dialog.
			errorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", (dialog, which) -> errorDialog = null)
                .setOnCancelListener(dialog -> errorDialog = null)
                .show();
		}
	}
	
	public void showLeaderboard(String leaderboardId) {
		if (!isSignedIn()) {
			Logger.error("GoogleGameHelper2", "Failed to show leaderboard: Not signed in.");
			return;
		}

		Task<Intent> intentTask = null;
	
		// A null or empty id opens the list of all leaderboards instead of a single one.
		if (leaderboardId != null && leaderboardId.length() != 0) {
			intentTask = leaderboardsClient.getLeaderboardIntent(leaderboardId);
		} else {
		    intentTask = leaderboardsClient.getAllLeaderboardsIntent();
		}
		
        if (intentTask != null)
        {
            intentTask
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                	Logger.info("GoogleGameHelper2", "Retrieved leaderboard intent successfully. Starting leaderboard.");
                	// The result returns to onActivityResult under RC_SHOW_LEADERBOARD.
                	activity.startActivityForResult(intent, RC_SHOW_LEADERBOARD);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                	Logger.error("GoogleGameHelper2", "Failed to retrieve leaderboard intent: " + e.getMessage());
                	handleException(e, true);
                }
            })
            .addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                	Logger.info("GoogleGameHelper2", "Failed to retrieve leaderboard intent: Canceled.");
                }
            });
        }
	}
	
	/**
	 * Sign in to Google Play Games. If the allowImplicit flag is true a silent sign in is attempted
	 * (if the user had previously signed in). Otherwise the interactive sign in activity is started.
	 * 
	 * Calling this method will call SignInListener if one has been set.
	 * 
	 * @param allowImplicit
	 */
	public void signIn(boolean allowImplicit)
	{
		// Silent sign-in leaves pending untouched; only the interactive path sets it.
		if (allowImplicit) {
			// Attempt an implicit sign in.
			signInClient
			  .silentSignIn()
			  .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
					// This also runs on failure and reports it, so the listeners below do not.
					onSignInResult(task);
                }
			  })
			  .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                	// Failed to sign in silently.
                	Logger.error("GoogleGameHelper2", "Silent sign in failed: " + e.getMessage());
                	// false means a sign-in-required error here signs out rather than retrying.
                	handleException(e, false);
                }
			  })
			  .addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                	Logger.error("GoogleGameHelper2", "Silent sign in failed: Canceled.");
                }
			  });
		} else {
			// If implicit is not allowed, then display the login dialog and do the whole thing again.
			pending = true;
			// The result arrives in onActivityResult under RC_SIGN_IN, which clears pending.
			Intent intent = signInClient.getSignInIntent();
			activity.startActivityForResult(intent, RC_SIGN_IN);
		}
	}
	
	/**
	 * Attempt to sign out of Google Play Games.
	 */
	public void signOut() {
		// Only a fully signed-in state is cleared. An account without a fetched player is left as
		// it is.
		if (isSignedIn() == false) {
			return;
		}
		
		signInClient.signOut();
		
		// After we sign out, clear the player, the account and our clients.
		player = null;
		signInAccount = null;
		gamesClient = null;
		achievementsClient = null;
		leaderboardsClient = null;
	}
	
	/**
	 * Submit the unlock achievement event to Google Play Games.
	 * 
	 * @param achievementId
	 */
	public void unlockAchievement(String achievementId) {
		if (!isSignedIn()) {
			Logger.error("GoogleGameHelper2", "Failed to submit achievement: Not signed in.");
			return;
		}

		// Cleared by whichever of the three listeners fires.
		pending = true;
		achievementsClient.unlockImmediate(achievementId)
		.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
            	Logger.info("GoogleGameHelper2", "Successfully unlocked achievement: " + achievementId);
            	pending = false;
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            	Logger.error("GoogleGameHelper2", "Failed to unlock achievement: " + e.getMessage());
                handleException(e, true);
                pending = false;
            }
        })
        .addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
            	Logger.info("GoogleGameHelper2", "Failed to unlock achievement: Canceled");
            	pending = false;
            }
        });
	}
	
	/**
	 * Submit a score event into a social leaderboard game.
	 * 
	 * @param leaderboardId - A game unique leaderboard id string
	 * @param score - The new score for the player.
	 */
	public Task submitScore(String leaderboardId, long score) {
		// Returns null instead of a task when not signed in or when the id is rejected, so callers
		// must check for null.
		if (!isSignedIn()) {
			Logger.error("GoogleGameHelper2", "Submit score failed: Not signed in.");
			return null;
		}
		
		// Reject invalid leaderboard ids before calling the API.
		if (!AsciiUtils.isPrintable(leaderboardId)) {
			Logger.error("GoogleGameHelper2", "Submit score failed: Invalid leaderboard id (" + leaderboardId + ")");
			return null;
		}

		pending = true;
		
		// Returns the submit task itself, with the logging listeners already attached.
		return leaderboardsClient
		.submitScoreImmediate(leaderboardId, score)
		.addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
            @Override
            public void onSuccess(ScoreSubmissionData result) {
            	Logger.info("GoogleGameHelper2", "Submit score success.");
            	pending = false;
            }
        })
              .addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(Exception e) {
                  	Logger.error("GoogleGameHelper2", "Submit score failed: " + e.getMessage());
                      handleException(e, true);
                      pending = false;
                  }
              })
              .addOnCanceledListener(new OnCanceledListener() {
            	  @Override
            	  public void onCanceled() {
            		  Logger.info("GoogleGameHelper2", "Submit score failed: Canceled.");
            		  pending = false;
            	  }
              });
        
	}
	
	public Player getPlayer() { return player; }
	
	private Player player;
	
	public String getDisplayName() {
		// isSignedIn guards the player dereference. A null, unprintable or signed-out name becomes
		// "Me".
		String displayName = isSignedIn() ? player.getDisplayName() : "";
				
		if (displayName == null || !AsciiUtils.isPrintable(displayName)) {
			displayName = "Me";
		}
		
		return displayName;
	}
	
	public String getPlayerId() {
		// Empty, never null, when signed out or when the id is missing.
		String playerId = isSignedIn() ? player.getPlayerId() : "";
		if (playerId == null) {
			playerId = "";
		}
		
		return playerId;
	}
	
	/**
	 * Configure the activity used for launching the UI.
	 * 
	 * @throws IllegalArgumentException - If activity is null.
	 * @param activity
	 * @param listener - Callback for sign in
	 */
	public void configure(Activity activity, SignInListener listener)
	{		
		// The listener may be null; the activity may not.
		if (activity == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		
		this.activity = activity;
		this.listener = listener;
		
		// Identify the client we want to auth with.
		signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);		
		
		// Restores a cached account, but isSignedIn stays false until onSignInResult fetches a
		// player.
		signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
	}
	
	public boolean isPending() {
		return pending;
	}
	
	/**
	 * Returns if we have an account and a player and thus are currently signed in.
	 * 
	 * @return
	 */
	public boolean isSignedIn()
	{
		// All three must hold. The player is set only after the current-player fetch succeeds.
		return signInAccount != null && GoogleSignIn.hasPermissions(signInAccount) && player != null;
	}
	
	/**
	 * Access our activity result method using this GooglePlayGamesHelper.
	 * The class will take care of unpacking the result if possible.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return true if we handled the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {	
		
		// OK results are claimed only for RC_SIGN_IN; OK results for other request codes return
		// false.
		if (resultCode == Activity.RESULT_OK) {
			
			 // Back from signin activity
		    if (requestCode == RC_SIGN_IN) {
		        // Finish the sign in with the account from the result.
		    	GoogleSignIn.getSignedInAccountFromIntent(intent)
		    		.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>(){
						@Override
						public void onComplete(Task<GoogleSignInAccount> task) {
							// As in silent sign-in, this runs on failure too and reports it, so the
							// listeners below do not.
							onSignInResult(task);
						}
		    		})
		    		.addOnFailureListener(new OnFailureListener() {
		                @Override
		                public void onFailure(Exception e) {
		                	Logger.error("GoogleGameHelper2", "Sign in failed: " + e.getMessage());
		                	pending = false;
		                	handleException(e, true);
		                }
		            })
		            .addOnCanceledListener(new OnCanceledListener() {
		                @Override
		                public void onCanceled() {
		                	Logger.error("GoogleGameHelper2", "Sign in failed: Canceled.");
		                	pending = false;
		                }
		            });
		    	
		    	return true;
		    }
		} else if (resultCode == 10001) { // Reconnect required
			Logger.info("GoogleGameHelper2", "Forcing sign out and reconnecting play games services because result code is RECONNECT_REQUIRED.");
			// Need to sign out so the clients are re-created.
			signOut();
			// Interactive sign-in sets pending again.
			signIn(false);
			return true;
		} else {
			// Every other non-OK result is claimed, whatever the request code, and clears pending.
			Logger.info("GoogleGameHelper2", "User canceled activity with request code: " + requestCode);
			pending = false;
			return true;
		}
		return false;
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	/**
	 * Request the leaderboard scores again.
	 * 
	 * @return
	 */
	public Task loadLeaderboardScores(String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload)
	{
		// Returns null when not signed in or when the id is rejected.
		if (!isSignedIn()) {
			Logger.error("GoogleGameHelper2", "Failed to get leaderboard scores: Not signed in.");
			return null;
		}
		
		// Reject invalid leaderboard ids before calling the API.
		if (!AsciiUtils.isPrintable(leaderboardId)) {
			Logger.error("GoogleGameHelper2", "Refresh leaderboard scores failed: Invalid leaderboard id (" + leaderboardId + ")");
			return null;
		}

		pending = true;
		
		return leaderboardsClient.loadTopScores(
			leaderboardId,
				span, leaderboardCollection, maxResults, forceReload)
				.addOnSuccessListener(new OnSuccessListener<AnnotatedData>() {
				@Override
				public void onSuccess(AnnotatedData result) {
				Logger.info("GoogleGameHelper2", "Successfully loaded leaderboard scores.");
				pending = false;
				}
				})
				.addOnFailureListener(new OnFailureListener() {
				    @Override
				    public void onFailure(Exception e) {
				    	Logger.error("GoogleGameHelper2", "Failed to load leaderboard scores: " + e.getMessage());
				       	handleException(e, true);
					    pending = false;
				    }
				})
				.addOnCanceledListener(new OnCanceledListener() {
					@Override
					public void onCanceled() {
						Logger.info("GoogleGameHelper2", "Failed to load leaderboard scores: Canceled.");
						pending = false;
					}
				});
	}
	
	/**
	 * These codes must stay distinct from each other and from the 1006 used for resolutions, so
	 * onActivityResult can tell them apart.
	 */
	private static final int RC_SHOW_LEADERBOARD = 1003;
	private static final int RC_SIGN_IN = 1005;
	private static final int RC_SHOW_ACHIEVEMENTS = 1002;

	/**
	 * Show the achievements screen.
	 */
	public void showAchievements() {
		if (!isSignedIn()) {
			Logger.error("GoogleGameHelper2", "Failed to show achievements: Not signed in.");
			return;
		}
		
		achievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                    	Logger.info("GoogleGameHelper2", "Retrieved achievement intent successfully. Starting achievements.");
                    	activity.startActivityForResult(intent, RC_SHOW_ACHIEVEMENTS);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    	Logger.error("GoogleGameHelper2", "Failed to retrieve achievement intent: " + e.getMessage());
                        handleException(e, true);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                    	Logger.info("GoogleGameHelper2", "Failed to retrieve achievement intent: Canceled.");
                    }
                });
	} 
}
