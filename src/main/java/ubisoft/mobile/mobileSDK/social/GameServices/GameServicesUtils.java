/*
 * Connects native game code to the Google Play Games and Google+ client APIs through static
 * methods. Each request either launches a system activity or attaches a ResultCallback, and its
 * outcome returns to native code through a matching native ...Callback method with an integer
 * result code. Every call goes through the single MobilesdkGameHelper in m_Helper. Initialize
 * creates it, and both AutoConnect and Connect call Initialize. Its sign-in listener reports
 * connection state through ConnectionCallback. Activities started with request codes 8001, 8005,
 * 8006, 8009 and 8010 report back through onActivityResult, which must be forwarded here.
 * Achievements are cached in AchievementBuffer after the first load, and the cache is cleared
 * after each update.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Holds only static state, so there is one helper, one activity and one achievement cache per
 * process. The native side reaches Java through the public static methods and receives results
 * through the native declarations.
 */
public class GameServicesUtils {
	
	/**
	 * Only the ordinal is sent to native code: SUCCESS is 0, FAIL is 1 and USERCANCEL is 2.
	 * Reordering the constants changes the codes that ConnectionCallback receives.
	 */
	enum ConnectionResult
	{
		MSDK_GAME_SERVICES_SUCCESS, MSDK_GAME_SERVICES_FAIL, MSDK_GAME_SERVICES_USERCANCEL
	}

	/**
	 * Read only inside Initialize, so a change made through EnableLogs reaches the helper only
	 * when the next Initialize builds a new one.
	 */
	private static boolean m_logsEnabled = true;
	/**
	 * Captured from Utils.GetGameActivity in Initialize and passed to the helper's onStart later.
	 */
	private static Activity m_Activity;
	/**
	 * Null until Initialize has run. Most methods below dereference it without a check, so they
	 * need Initialize (through AutoConnect or Connect) to have run first.
	 */
	private static MobilesdkGameHelper m_Helper;
	private static String[] m_AdditionalScopes;

	/**
	 * Passed unchanged to the MobilesdkGameHelper constructor in Initialize.
	 */
	private static int m_RequestedClients = 3;
	// constants
	private static final String TAG = "[MSDK GameServicesUtils]";

	/**
	 * Receives sign-in outcomes from the helper installed by Initialize and turns each one into a
	 * ConnectionCallback call carrying the matching ConnectionResult ordinal and a null second
	 * argument.
	 */
	private static class MsdkGameHelperListener implements MobilesdkGameHelper.MobilesdkGameHelperListener
	{
		/**
		 * A failed sign-in reaches native code as code 1.
		 */
		@Override
		public void onSignInFailed()
		{
			Utils.Log(3, "MsdkGameHelperListener.onSignInFailed: " + ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal(), null);
		}

		/**
		 * The quest listener is registered before native code is told about success, so quest
		 * completions that arrive after the success report are already delivered to
		 * MsdkQuestUpdateListener. Each successful sign-in registers a new listener instance.
		 */
		@Override
		public void onSignInSucceeded()
		{
			Utils.Log(2, "MsdkGameHelperListener.onSignInSucceeded: " + ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());

			// Set up Quest update listener
			MsdkQuestUpdateListener lQuestUpdateListener = new MsdkQuestUpdateListener();
			Games.Quests.registerQuestUpdateListener(m_Helper.getApiClient(), lQuestUpdateListener);

			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal(), null);

		}

		/**
		 * A user cancel is reported as code 2 and kept apart from failure (code 1), so native code
		 * can tell the two cases apart.
		 */
		@Override
		public void onSignInCancelled()
		{
			Utils.Log(3, "MsdkGameHelperListener.onSignInFailed: " + ConnectionResult.MSDK_GAME_SERVICES_USERCANCEL.ordinal());
			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_USERCANCEL.ordinal(), null);
		}
	}

	public static final int CLIENT_ALL = 7;

	public static final int CLIENT_PLUS = 2;

	/**
	 * Returns null when no helper or API client exists yet. Otherwise it returns whatever the Plus
	 * People API reports for the signed-in account, which may also be null. The exit log prints
	 * the person id or "null".
	 */
	public static Person GetCurrentPerson()
	{
		Person Result = null;
		Utils.Log(0, "Enter java GameServicesUtils.GetCurrentPerson()");

		if (m_Helper == null)
		{
			Utils.Log(4, "Java GameServicesUtils.GetCurrentPerson: m_Helper == null");
		}
		else if (m_Helper.getApiClient() == null)
		{
			Utils.Log(4, "Java GameServicesUtils.GetCurrentPerson: m_Helper.getApiClient() == null");
		}
		else
		{
			Result = Plus.PeopleApi.getCurrentPerson(m_Helper.getApiClient());
		}

		if (Result != null)
		{
			Utils.Log(0, "Leave java GameServicesUtils.GetCurrentPerson: " + Result.getId());
		}
		else
		{
			Utils.Log(0, "Leave java GameServicesUtils.GetCurrentPerson: null");
		}

		return Result;
	}

	/**
	 * Same guard sequence as GetCurrentPerson, but it asks the Games Players API. Null means no
	 * helper, no client, or no player returned.
	 */
	public static Player GetCurrentPlayer()
	{
		Player Result = null;
		Utils.Log(0, "Enter java GameServicesUtils.GetCurrentPlayer()");

		if (m_Helper == null)
		{
			Utils.Log(4, "Java GameServicesUtils.GetCurrentPlayer: m_Helper == null");
		}
		else if (m_Helper.getApiClient() == null)
		{
			Utils.Log(4, "Java GameServicesUtils.GetCurrentPlayer: m_Helper.getApiClient() == null");
		}
		else
		{
			Result = Games.Players.getCurrentPlayer(m_Helper.getApiClient());
		}

		if (Result != null)
		{
			Utils.Log(0, "Leave java GameServicesUtils.GetCurrentPlayer: " + Result.getPlayerId());
		}
		else
		{
			Utils.Log(0, "Leave java GameServicesUtils.GetCurrentPlayer: null");
		}

		return Result;
	}


	/**
	 * Cache of achievement metadata keyed by achievement id, shared by the three achievement
	 * methods. It is filled on the first successful load and emptied after each update, so an
	 * empty table is the signal to reload from the service. Hashtable iteration order is
	 * unspecified, so lists built from the cache do not keep the service's order.
	 */
	static Hashtable<String, Achievement>	AchievementBuffer = new Hashtable<String, Achievement>();

	///////////////////////////////////////////////////////////
	//////////////////////// OAuth2 Token /////////////////////
	///////////////////////////////////////////////////////////
	public static native void OnOAuthTokenRetrieved(String p_token);
	/**
	 * Starts the token fetch on an AsyncTask worker because the blocking token call below cannot
	 * run on the main thread. The result arrives later through OnOAuthTokenRetrieved, never as a
	 * return value.
	 */
	public static void FetchOAuthToken()
	{
		GetOauthInBackground getToken = new GetOauthInBackground();
		getToken.execute();
	}

	/**
	 * Blocks on GoogleAuthUtil.getToken for the signed-in account's name with the "oauth2:" +
	 * PLUS_LOGIN scope, and returns the token or null. When the user must approve access, the
	 * recovery activity is started with request code 5000 and null is returned. Code 5000 has no
	 * branch in onActivityResult, so that result goes to the helper.
	 */
	public static String GetOauth2Token()
	{
		String lSelectedEmail = Plus.AccountApi.getAccountName(m_Helper.getApiClient());
		Utils.Log(2, "GetOauth2Token email " + lSelectedEmail);
		try
		{
			String lToken = GoogleAuthUtil.getToken(Utils.GetGameActivity(), lSelectedEmail, "oauth2:" + Scopes.PLUS_LOGIN);
			Utils.Log(2, "GetOauth2Token token " + (lToken != null ? "received" : "null"));
			return lToken;
		}
		catch (UserRecoverableAuthException e)
		{
			Utils.Log(3, "GetOauth2Token UserRecoverableAuthException " + e.getMessage());
			Utils.GetGameActivity().startActivityForResult(e.getIntent(), 5000);
		}
		catch (IOException e)
		{
			Utils.Log(3, "GetOauth2Token IOException " + e.getMessage());
		}
		catch (GoogleAuthException e)
		{
			Utils.Log(3, "GetOauth2Token GoogleAuthException " + e.getMessage());
		}
		return null;
	}
	/**
	 * Runs GetOauth2Token on the background thread and always calls OnOAuthTokenRetrieved exactly
	 * once. A thrown exception is turned into a null token, so native code never waits forever.
	 */
	private static class GetOauthInBackground extends AsyncTask<String, Void, Void> // type paramaters <aprams, progress, result>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				OnOAuthTokenRetrieved(GameServicesUtils.GetOauth2Token());
			}
			catch (Exception e)
			{
				Utils.Log(4, "GetOauthInBackground.doInBackground: " + e.getMessage());
				OnOAuthTokenRetrieved(null);
			}
			return null;
		}
	}
	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////


	private static class MsdkEventCallback implements ResultCallback<Events.LoadEventsResult>
	{
		/**
		 * Maps the load status to the code passed to MsdkEventListCallBack: 0 with the event
		 * buffer on success, -1 when canceled, -2 when interrupted, and -3 for any other failure.
		 * The buffer is non-null only for code 0.
		 */
		@Override
		public void onResult(final Events.LoadEventsResult pResult)
		{
			Utils.LogT(TAG, 2, "-> Java MsdkEventCallback.onResult(...)");
			Status lStatus = pResult.getStatus();

			if (lStatus.isSuccess())
			{
				MsdkEventListCallBack(0, pResult.getEvents());
			}
			else if (lStatus.isCanceled())
			{
				MsdkEventListCallBack(-1, null);
			}
			else if (lStatus.isInterrupted())
			{
				MsdkEventListCallBack(-2, null);
			}
			else
			{
				MsdkEventListCallBack(-3, null);
			}

		}
	}

	public static native void MsdkEventListCallBack(int pResultCode, EventBuffer pEventBuffer);

	/**
	 * p_forceReload is passed straight to Games.Events.load. The outcome comes back asynchronously
	 * through MsdkEventCallback.
	 */
	public static void queryEventList(boolean p_forceReload) {
		MsdkEventCallback lMsdkEventCallback = new MsdkEventCallback();
		Games.Events.load(m_Helper.getApiClient(), p_forceReload).setResultCallback(lMsdkEventCallback);
	}


	/**
	 * Fire-and-forget: the increment is issued without a result callback, so native code gets no
	 * confirmation.
	 */
	public static void incrementEvent(String p_EventId, int pIncrementValue)
	{
		Utils.LogT(TAG, 2, "-> Java incrementQuestEvent(" + p_EventId + ", " + pIncrementValue + ")");
		Games.Events.increment(m_Helper.getApiClient(), p_EventId, pIncrementValue);
	}
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////// Friend ////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public static native void FriendsCallback(int p_errorCode, ArrayList<Person> arrayList);
	/**
	 * Loads only the first page of visible people, because the page token is null. Every person is
	 * logged and collected, and FriendsCallback gets 0 on STATUS_OK and 1 otherwise. On failure
	 * the list passed is empty, not null.
	 */
	public static void CallFriendsList() {
		PendingResult<People.LoadPeopleResult> lPeopleResult = Plus.PeopleApi.loadVisible(m_Helper.getApiClient(), null);
		lPeopleResult.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				Utils.Log(1, "Enter onPeopleLoaded(" + peopleData.getStatus() + ", " + peopleData.getNextPageToken() + ")");
				ArrayList<Person> lArrayList = new ArrayList<Person>();
				Utils.Log(1, "------------- ");
				if (peopleData.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					PersonBuffer personBuffer = peopleData.getPersonBuffer();

					for (Person p : personBuffer) {
						Utils.Log(1, "java: userid: " + p.getId());
						Utils.Log(1, "java: birthday: " + p.getBirthday());
						Utils.Log(1, "java: displayName: " + p.getDisplayName());
						Utils.Log(1, "java: gender: " + p.getGender());
						Utils.Log(1, "java: language: " + p.getLanguage());
						Utils.Log(1, "java: nickname: " + p.getNickname());
						Utils.Log(1, "java: +1Count: " + p.getPlusOneCount());
						Utils.Log(1, "java: url: " + p.getUrl());
						Utils.Log(1, "java: url image: " + ((p.getImage() == null) ? "null" : p.getImage().getUrl()));
						Utils.Log(1, "------------- ");
						lArrayList.add(p);
                    }

				}
				FriendsCallback((peopleData.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) ? 0 : 1, lArrayList);
			}

		});
	}

	///////////////////////////////////////////////////////////////////////////
	/////////////////////////// Achievements //////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public static native void AchievementInterfaceCallback(int p_errorCode);
	/**
	 * The result normally arrives in onActivityResult under request code 8005. If the launch
	 * throws, the same 0 is reported at once, and a SecurityException also fires
	 * DeconnectionCallback.
	 */
	public static void ShowAchievementInterface() {
		try
		{
			Intent lAchievementListIntent;
			lAchievementListIntent = Games.Achievements.getAchievementsIntent(m_Helper.getApiClient());
			Utils.GetGameActivity().startActivityForResult(lAchievementListIntent, 8005);
		}
		catch (SecurityException e)
		{
			Utils.LogT(TAG, 4, "Java ShowAchievementInterface SecurityException : " + e.getMessage());
			AchievementInterfaceCallback(0);
			DeconnectionCallback();
		}
		catch (Exception e)
		{
			Utils.LogT(TAG, 4, "Java ShowAchievementInterface Exception : " + e.getMessage());
			AchievementInterfaceCallback(0);
		}
	}

	public static native void GameAchievementsCallback(int p_errorCode, ArrayList<Achievement> arrayList);
	public static native void UserAchievementsCallback(int p_errorCode, ArrayList<Achievement> arrayList);
	public static native void UpdateAchievementCallback(int p_errorCode);

	/**
	 * Cache miss: loads from the service without forcing a reload, refills AchievementBuffer and
	 * returns every achievement with code 0, or code 1 if the status is not OK. Cache hit: returns
	 * the cached values at once with code 0. A SecurityException gives code 2 plus
	 * DeconnectionCallback, and any other exception gives code 1.
	 */
	public static void CallGameAchievements() {
		try {
			if (AchievementBuffer.isEmpty() == true) {
				PendingResult<Achievements.LoadAchievementsResult> lAchievementResult =
						Games.Achievements.load(m_Helper.getApiClient(), false);
				lAchievementResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
					@Override
					public void onResult(Achievements.LoadAchievementsResult achievemntData) {
						if (achievemntData.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							// Cleared before refilling, so ids that the service no longer returns
							// drop out of the cache.
							AchievementBuffer.clear();
							Iterator<Achievement> lIterator = achievemntData.getAchievements().iterator();
							ArrayList<Achievement> lArrayList = new ArrayList<Achievement>();
							while (lIterator.hasNext() == true) {
								Achievement lAchievement = lIterator.next();
								AchievementBuffer.put(lAchievement.getAchievementId(), lAchievement);

								Utils.Log(GameServicesLog_error, "Game achievement id: " + lAchievement.getAchievementId());
								Utils.Log(GameServicesLog_error, "     ach name : " + lAchievement.getName());
								Utils.Log(GameServicesLog_error, "     ach type : " + lAchievement.getType());
								Utils.Log(GameServicesLog_error, "     ach desc : " + lAchievement.getDescription());
								Utils.Log(GameServicesLog_error, "     ach revealed uri : " + lAchievement.getRevealedImageUri());

								lArrayList.add(lAchievement);
							}
							GameAchievementsCallback(0, lArrayList);
						} else {
							Utils.Log(3, "GameAchievements onAchievementsLoaded status code: " + achievemntData.getStatus().getStatusCode());
							GameAchievementsCallback(1, null);
						}
					}
				});
			} else {
				// Served from the cache with no network call. Entries stay until
				// InternalUpdateAchievement clears the table.
				Iterator<Achievement> lIterator = AchievementBuffer.values().iterator();
				ArrayList<Achievement> lArrayList = new ArrayList<Achievement>();
				while (lIterator.hasNext()) {
					lArrayList.add(lIterator.next());
				}
				GameAchievementsCallback(0, lArrayList);
			}
		} catch(SecurityException e) {
			Utils.LogT(TAG, 4, "CallUserAchievements SecurityException : " + e.getMessage());
			GameAchievementsCallback(2, null);
			DeconnectionCallback();
		} catch(Exception e) {
			Utils.LogT(TAG, 4, "CallUserAchievements Exception [" + e.getClass().getName() + "] : " + e.getMessage());
			GameAchievementsCallback(1, null);
		}
	}

	/**
	 * Same load-or-cache flow as CallGameAchievements, but it keeps only the achievements the
	 * player has progressed on. Standard achievements count only when unlocked, and incremental
	 * ones when at least one step is done. For example, an incremental achievement with 0 of 10
	 * steps is left out, while one with 3 of 10 is included. Hidden or locked standard
	 * achievements never appear.
	 */
	public static void CallUserAchievements() {
		try {
			if (AchievementBuffer.isEmpty()) {
				PendingResult<Achievements.LoadAchievementsResult> lAchievementResult =
						Games.Achievements.load(m_Helper.getApiClient(), false);
				lAchievementResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
					@Override
					public void onResult(final Achievements.LoadAchievementsResult achievemntData) {
						if (achievemntData.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							AchievementBuffer.clear();
							Iterator<Achievement> lIterator = achievemntData.getAchievements().iterator();
							ArrayList<Achievement> lArrayList = new ArrayList<Achievement>();

							while (lIterator.hasNext()) {
								Achievement lAchievement = lIterator.next();
								AchievementBuffer.put(lAchievement.getAchievementId(), lAchievement);

								Utils.Log(GameServicesLog_error, "Game achievement id: " + lAchievement.getAchievementId());
								Utils.Log(GameServicesLog_error, "     ach name : " + lAchievement.getName());
								Utils.Log(GameServicesLog_error, "     ach type : " + lAchievement.getType());
								Utils.Log(GameServicesLog_error, "     ach desc : " + lAchievement.getDescription());
								Utils.Log(GameServicesLog_error, "     ach revealed uri : " + lAchievement.getRevealedImageUri());

								// Filtering happens after the full set is cached, so the cache
								// still holds every achievement for later calls.
								if (lAchievement.getType() == Achievement.TYPE_STANDARD) {
									if (lAchievement.getState() == Achievement.STATE_UNLOCKED) {
										lArrayList.add(lAchievement);
									}
								} else if (lAchievement.getType() == Achievement.TYPE_INCREMENTAL) {
									if (lAchievement.getCurrentSteps() > 0) {
										lArrayList.add(lAchievement);
									}
								}
							}
							UserAchievementsCallback(0, lArrayList);

						} else {
							Utils.Log(3, "CallUserAchievements onAchievementsLoaded status code: " + achievemntData.getStatus().getStatusCode());
							UserAchievementsCallback(1, null);
						}
					}
				});
			} else {
				Iterator<Achievement> lIterator = AchievementBuffer.values().iterator();
				ArrayList<Achievement> lArrayList = new ArrayList<Achievement>();
				while (lIterator.hasNext()) {
					Achievement lAchievement = lIterator.next();
					if (lAchievement.getType() == Achievement.TYPE_STANDARD) {
						if (lAchievement.getState() == Achievement.STATE_UNLOCKED) {
							lArrayList.add(lAchievement);
						}
					} else if (lAchievement.getType() == Achievement.TYPE_INCREMENTAL) {
						if (lAchievement.getCurrentSteps() > 0) {
							lArrayList.add(lAchievement);
						}
					}
				}
				UserAchievementsCallback(0, lArrayList);
			}
		} catch(SecurityException e) {
			Utils.LogT(TAG, 4, "CallUserAchievements SecurityException : " + e.getMessage());
			UserAchievementsCallback(2, null);
			DeconnectionCallback();
		} catch(Exception e) {
			Utils.LogT(TAG, 4, "CallUserAchievements Exception [" + e.getClass().getName() + "] : " + e.getMessage());
			UserAchievementsCallback(1, null);
		}
	}




	/**
	 * Looks the id up in the cache and loads the list first when the cache is empty. Result codes:
	 * 1 when the id is not among the achievements, 2 for a failed load or an exception (a
	 * SecurityException also fires DeconnectionCallback). Otherwise InternalUpdateAchievement
	 * reports the outcome. p_completion is a percentage only for incremental achievements.
	 */
	public static void CallUpdateAchievement(final String p_achievementId, final int p_completion) {
		try {
			if (AchievementBuffer.size() == 0) {
				PendingResult<Achievements.LoadAchievementsResult> lAchievementResult =
						Games.Achievements.load(m_Helper.getApiClient(), false);
				lAchievementResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

					@Override
					public void onResult(final Achievements.LoadAchievementsResult achievemntData) {
						if (achievemntData.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							AchievementBuffer.clear();
							Iterator<Achievement> lIterator = achievemntData.getAchievements().iterator();
							Achievement lAchivement = null;
							while (lIterator.hasNext()) {
								Achievement lTemporaryAchivement = lIterator.next();
								AchievementBuffer.put(lTemporaryAchivement.getAchievementId(), lTemporaryAchivement);
								// The whole list is still cached even after the match is found, so
								// the loop keeps going to the end rather than stopping early.
								if (lTemporaryAchivement.getAchievementId().equals(p_achievementId) == true) {
									lAchivement = lTemporaryAchivement;
								}
							}

							if (lAchivement != null) {
								InternalUpdateAchievement(lAchivement, p_completion);
							} else {
								UpdateAchievementCallback(1);
							}
						} else {
							Utils.Log(3, "CallUpdateAchievement onAchievementsLoaded status code: " + achievemntData.getStatus().getStatusCode());
							UpdateAchievementCallback(2);
						}
					}
				});
			} else {
				Achievement lChallengedAchievement = null;
				// A missing key leaves lChallengedAchievement null, which is reported as code 1
				// below.
				if (AchievementBuffer.containsKey(p_achievementId)) {
					lChallengedAchievement = AchievementBuffer.get(p_achievementId);
				}

				if (lChallengedAchievement != null) {
					InternalUpdateAchievement(lChallengedAchievement, p_completion);
				} else {
					UpdateAchievementCallback(1);
				}
			}
		} catch(SecurityException e) {
			Utils.LogT(TAG, 4, "CallUpdateAchievement SecurityException : " + e.getMessage());
			UpdateAchievementCallback(2);
			DeconnectionCallback();
		} catch(Exception e) {
			Utils.LogT(TAG, 4, "CallUpdateAchievement Exception [" + e.getClass().getName() + "] : " + e.getMessage());
			UpdateAchievementCallback(2);
		}
	}

	/**
	 * Reports 0 as soon as the unlock or setSteps call is issued, without waiting for the
	 * service's answer. The cache is then dropped, so the next list loads the new state.
	 */
	private static void InternalUpdateAchievement(Achievement p_achievement, int p_completion) {
		Utils.Log(1, "java enter InternalUpdateAchievement(" + p_achievement.getAchievementId() + ", " + p_completion + ")");

		// Any type other than standard falls into the step branch.
		if (p_achievement.getType() == Achievement.TYPE_STANDARD) {
			Games.Achievements.unlock(m_Helper.getApiClient(), p_achievement.getAchievementId());
			AchievementBuffer.clear();
			UpdateAchievementCallback(0);
		}
		else
		{
			// Converts the percentage into a step count, truncated toward zero. With 10 total
			// steps and 55 percent, 10 * 0.55 = 5.5, so 5 steps are set. With 10 total steps and 5
			// percent, 0.5 truncates to 0, which takes the error branch. A completion above 100
			// gives more steps than the total.
			int lSteps = (int)(p_achievement.getTotalSteps() * ((float)p_completion / 100.0f));
			// A zero step count is rejected with code 2 instead of being sent, so very small
			// percentages on achievements with few steps cannot be reported.
			if (lSteps >0) {
				Games.Achievements.setSteps(m_Helper.getApiClient(), p_achievement.getAchievementId(), lSteps);
				AchievementBuffer.clear();
				UpdateAchievementCallback(0);
			} else {
				Utils.LogT(TAG, 4, "InternalUpdateAchievement : can't update achievement with completion=0");
				UpdateAchievementCallback(2);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//////////////////////////////// WALLPOST /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public static native void WallPostCallback(int p_errorCode);
	/**
	 * Builds a Google+ share intent with whichever of text, URL and image are non-null and starts
	 * it with request code 8006. The outcome is reported from onActivityResult. When there is no
	 * game activity, nothing is launched and no callback fires.
	 */
	public static void PostWall(String p_postText, String p_url, String p_Image) {
		Utils.Log(1, "Java Enter PostWall(" + p_postText + ", " + p_url + ", " + p_Image + ")");

		if (Utils.GetGameActivity() != null) {
			try {
				PlusShare.Builder builder = new PlusShare.Builder(Utils.GetGameActivity());
				builder.setType("text/plain");

				if (p_postText != null) {
					builder.setText(p_postText);
				}

				if (p_url != null) {
					builder.setContentUrl(Uri.parse(p_url));
				}
				if (p_Image != null) {
					//If we have a file path resolve it into a url
					if (p_Image.startsWith("content://") == false) {
						final File lImageFile = new File(p_Image);

						try {
							builder.setStream(Uri.parse(MediaStore.Images.Media.insertImage(
									Utils.GetGameActivity().getContentResolver(),
									lImageFile.getAbsolutePath(), null, null)));
						} catch (FileNotFoundException e) {
							// The post still goes ahead without the image when the file cannot be
							// inserted.
							Utils.Log(3, "Java PostWall can't create an image in the mediastore");
						}
					} else {
						builder.setStream(Uri.parse(p_Image));
					}
				}
				Intent shareIntent = builder.getIntent();
				try {
					Utils.GetGameActivity().startActivityForResult(shareIntent, 8006);
				} catch (android.content.ActivityNotFoundException ex) {

					// No share handler is installed, so failure is reported at once because no
					// activity result will follow.
					Utils.Log(4, "Java PostWall error: " + ex.getMessage());
					WallPostCallback(1);
				}
			} catch (SecurityException e) {
				Utils.LogT(TAG, 4, "PostWall SecurityException : " + e.getMessage());
				WallPostCallback(1);
				DeconnectionCallback();
			} catch (Exception e) {
				Utils.LogT(TAG, 4, "PostWall Exception [" + e.getClass().getName() + "] : " + e.getMessage());
				WallPostCallback(1);
			}
		}
	}

	/**
	 * Opens p_url with an ACTION_VIEW intent. No callback is sent on success or on failure, and
	 * exceptions are only logged.
	 */
	public static void OpenWall(String p_url) {
		try {
			Utils.Log(1, "Enter OpenWall(" + p_url + ")");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(p_url));
			Utils.GetGameActivity().startActivity(intent);

		} catch (SecurityException e) {
			Utils.LogT(TAG, 4, "OpenWall SecurityException : " + e.getMessage());
		} catch (Exception e) {
			Utils.LogT(TAG, 4, "OpenWall Exception [" + e.getClass().getName() + "] : " + e.getMessage());
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////Leaderboard////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public static native void LeaderboardInterfaceCallback(int p_errorCode);
	public static native void SubmitScoreCallback(int p_requestScore, int p_errorCode);

	public static native void ScoreListCallback(int p_errorCode, ArrayList<LeaderboardScore> arrayList);
	public static native void SurroundingScoresListCallback(int p_errorCode, ArrayList<LeaderboardScore> arrayList);

	/**
	 * A null id opens the list of all leaderboards, and any other id opens that one board. The
	 * close is reported through onActivityResult under code 8001. If the launch fails, no
	 * LeaderboardInterfaceCallback fires; a SecurityException only fires DeconnectionCallback.
	 */
	public static void ShowLeaderboardInterface(String p_leaderboardID) {
		try {
			Intent lLeaderboardIntent;
			if (p_leaderboardID == null) {
				lLeaderboardIntent = Games.Leaderboards.getAllLeaderboardsIntent(m_Helper.getApiClient());
			} else {
				lLeaderboardIntent = Games.Leaderboards.getLeaderboardIntent(m_Helper.getApiClient(), p_leaderboardID);
			}

			Utils.GetGameActivity().startActivityForResult(lLeaderboardIntent, 8001);
		} catch (SecurityException e) {
			Utils.LogT(TAG, 4, "ShowLeaderboardInterface SecurityException : " + e.getMessage());
			DeconnectionCallback();
		} catch (Exception e) {
			Utils.LogT(TAG, 4, "ShowLeaderboardInterface Exception [" + e.getClass().getName() + "] : " + e.getMessage());
		}
	}

	/**
	 * The score arrives as a decimal string and is parsed as a long, so values beyond the int
	 * range such as "9000000000" are accepted. Code 0 is reported as soon as the submit is issued,
	 * without waiting for the service. Unparsable input such as "12a" gives code 2, and other
	 * exceptions give code 1.
	 */
	public static void CallSubmitScore(String p_leaderboardID, String p_scoreValue, int p_requestId) {
		try {
			long lScore = Long.parseLong(p_scoreValue);
			Games.Leaderboards.submitScore(m_Helper.getApiClient(), p_leaderboardID, lScore);
			SubmitScoreCallback(p_requestId, 0);
		} catch (NumberFormatException e) {
			Utils.Log(4, "java CallSubmitScore NumberFormatException error: " + e.getMessage());
			SubmitScoreCallback(p_requestId, 2);
		} catch (SecurityException e) {
			Utils.LogT(TAG, 4, "CallSubmitScore SecurityException : " + e.getMessage());
			SubmitScoreCallback(p_requestId, 1);
			DeconnectionCallback();
		} catch (Exception e) {
			Utils.LogT(TAG, 4, "CallSubmitScore Exception [" + e.getClass().getName() + "] : " + e.getMessage());
			SubmitScoreCallback(p_requestId, 1);
		}
	}

	/**
	 * Maps the native arguments to Play Games constants. p_TimeSpan 0 is daily, 1 is weekly and
	 * any other value is all time. p_ScopeFilter 0 is public and any other value is social. The
	 * call loads at most 25 top scores, and the outcome reaches ScoreListCallback asynchronously.
	 */
	public static void CallScoreList(String p_leaderboardID, int p_TimeSpan, int p_ScopeFilter) {
		Utils.Log(1, "Java enter CallScoreList(" + p_leaderboardID + ", " + p_TimeSpan + ", " + p_ScopeFilter + ")");
		int lTimeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;

		if (p_TimeSpan == 0) {
			lTimeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
		} else if (p_TimeSpan == 1) {
			lTimeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
		} else lTimeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;

		int lScopeFilter = LeaderboardVariant.COLLECTION_PUBLIC;

		if (p_ScopeFilter == 0) {
			lScopeFilter = LeaderboardVariant.COLLECTION_PUBLIC;
		} else {
			lScopeFilter = LeaderboardVariant.COLLECTION_SOCIAL;
		}

		PendingResult<Leaderboards.LoadScoresResult> lLeaderboardResult = Games.Leaderboards.loadTopScores(m_Helper.getApiClient(),
				p_leaderboardID,
				lTimeSpan,
				lScopeFilter,
				25);
		lLeaderboardResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

			@Override
			public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
				Utils.Log(2, "Enter onLeaderboardScoresLoaded");

				// Status codes map to callback codes as the log labels show: OK gives 0 with the
				// list, 7 gives 1, 4 gives 2, 11 gives 3, and any other code gives 4 with a null
				// list.
				if (loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					LeaderboardScoreBuffer lBuffer = loadScoresResult.getScores();
					Iterator<LeaderboardScore> lIterator = lBuffer.iterator();

					ArrayList<LeaderboardScore> lArrayList = new ArrayList<LeaderboardScore>();

					while (lIterator.hasNext() == true) {
						LeaderboardScore lScore = lIterator.next();

						Utils.Log(1, "Score retrieved : " + lScore.getRank() + " from: " + lScore.getScoreHolder().getDisplayName());
						lArrayList.add(lScore);
					}

					Utils.Log(3, "onLeaderboardScoresLoaded SUCCESS");
					ScoreListCallback(0, lArrayList);
				} else if (loadScoresResult.getStatus().getStatusCode() == 7) {
					Utils.Log(3, "onLeaderboardScoresLoaded NETWORK_ERROR");
					ScoreListCallback(1, null);
				} else if (loadScoresResult.getStatus().getStatusCode() == 4) {
					Utils.Log(3, "onLeaderboardScoresLoaded SIGN_IN_REQUIRED");
					ScoreListCallback(2, null);
				} else if (loadScoresResult.getStatus().getStatusCode() == 11) {
					Utils.Log(3, "onLeaderboardScoresLoaded LICENSE_CHECK_FAILED");
					ScoreListCallback(3, null);
				} else {
					Utils.Log(3, "onLeaderboardScoresLoaded unknown error");
					ScoreListCallback(4, null);
				}

				Utils.Log(2, "Leave onLeaderboardScoresLoaded");
			}
		});

	}

	/**
	 * Loads up to 25 scores around the current player. The time span uses the same 0/1/other
	 * mapping as CallScoreList, but the collection is always public whatever the caller wants. The
	 * status-to-code mapping for SurroundingScoresListCallback matches CallScoreList, without the
	 * logging.
	 */
	public static void CallSurroundingScoresList(String p_leaderboardID, int p_TimeSpan) {
		int lTimeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;

		if (p_TimeSpan == 0) {
			lTimeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
		} else if (p_TimeSpan == 1) {
			lTimeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
		} else lTimeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;

		int lScopeFilter = LeaderboardVariant.COLLECTION_PUBLIC;

		// Now filter is always public
		lScopeFilter = LeaderboardVariant.COLLECTION_PUBLIC;

		PendingResult<Leaderboards.LoadScoresResult> lLeaderboardResult = Games.Leaderboards.loadPlayerCenteredScores(m_Helper.getApiClient(),
				p_leaderboardID,
				lTimeSpan,
				lScopeFilter,
				25);
		lLeaderboardResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

			@Override
			public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
				if (loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					LeaderboardScoreBuffer lBuffer = loadScoresResult.getScores();
					Iterator<LeaderboardScore> lIterator = lBuffer.iterator();

					ArrayList<LeaderboardScore> lArrayList = new ArrayList<LeaderboardScore>();

					while (lIterator.hasNext() == true) {
						LeaderboardScore lScore = lIterator.next();

						Utils.Log(1, "Score retrieved : " + lScore.getRank() + " from: " + lScore.getScoreHolder().getDisplayName());
						lArrayList.add(lScore);
					}

					SurroundingScoresListCallback(0, lArrayList);
				} else if (loadScoresResult.getStatus().getStatusCode() == 7) {
					SurroundingScoresListCallback(1, null);
				} else if (loadScoresResult.getStatus().getStatusCode() == 4) {
					SurroundingScoresListCallback(2, null);
				} else if (loadScoresResult.getStatus().getStatusCode() == 11) {
					SurroundingScoresListCallback(3, null);
				} else {
					SurroundingScoresListCallback(4, null);
				}
			}
		});
	}

	/**
	 * Log levels passed to Utils.Log. The achievement loaders log their per-item detail at level 0
	 * through GameServicesLog_error.
	 */
	private static final int	GameServicesLog_error = 0;
	private static final int	GameServicesLog_game_info = 2;

	/**
	 * p_errorCode carries a ConnectionResult ordinal. Every call from this class passes null as
	 * the second argument.
	 */
	public static native void	ConnectionCallback(int p_errorCode, String p_guid);
	public static native void	DeconnectionCallback();


	/**
	 * Builds a new helper every time it is called and replaces any earlier one. AutoConnect and
	 * Connect both call it, so each connect attempt starts from a fresh helper bound to the
	 * current game activity. The listener is installed through setup after debug logging is
	 * configured.
	 */
	public static void Initialize() {
		Utils.Log(1, "Enter java GameServicesUtils.Initialize()");
		m_Activity = Utils.GetGameActivity();
		m_Helper = new MobilesdkGameHelper(m_Activity, m_RequestedClients);

		m_Helper.enableDebugLog(m_logsEnabled);
		m_Helper.setup(new MsdkGameHelperListener());
		Utils.Log(1,"Leave java GameServicesUtils.Initialize");
	}

	/**
	 * Routes activity results by request code: 8006 share, 8005 achievements UI, 8001 leaderboard
	 * UI, 8009 send gift, 8010 gift inbox. Every other code, including sign-in resolution, the
	 * token recovery code 5000 and the quest UI code 8008, goes to the helper.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 8006) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Utils.Log(GameServicesLog_game_info, "Intent Data:");
					for (String key : bundle.keySet()) {
						Utils.Log(GameServicesLog_game_info, "[" + key + "]: " + bundle.get(key));
					}
				}
			}
			// Only RESULT_OK and RESULT_CANCELED produce a WallPostCallback. Any other result code
			// for 8006 is only logged.
			if (resultCode == Activity.RESULT_OK) {
				WallPostCallback(0);
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				WallPostCallback(1);
			}
		} else if (requestCode == 8005) {
			Utils.LogT("MSDK", 0, "onActivityResult : call after display achievement interface");
			AchievementInterfaceCallback(0);
		} else if (requestCode == 8001) {
			Utils.LogT("MSDK", 0, "onActivityResult : call after display leaderboard interface");
			LeaderboardInterfaceCallback(0);
		} else if (requestCode == 8009) {
			HandleSendGiftResult(resultCode, data);
		} else if (requestCode == 8010) {
			HandleGiftInboxResult(resultCode, data);
		} else {
			m_Helper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Forwards lifecycle to the helper with the activity captured at Initialize. It needs
	 * Initialize to have run first.
	 */
	public static void onStart() {
		m_Helper.onStart(m_Activity);
	}

	public static void onStop() {
		m_Helper.onStop();
	}

	public static void EnableLogs(boolean pActivate) {
		m_logsEnabled = pActivate;
	}

	/**
	 * Reads the helper's signed-in state and needs m_Helper to exist.
	 */
	public static boolean IsConnected()
	{
		Utils.LogT(TAG, 1, "Java GameServicesUtils.IsConnected()");
		boolean lResult = m_Helper.isSignedIn();
		Utils.LogT(TAG, 1, "Java GameServicesUtils.IsConnected: " + lResult);
		return lResult;
	}

	/**
	 * Re-initializes the helper and then starts it immediately without a user prompt. The sign-in
	 * result arrives through MsdkGameHelperListener. An IllegalStateException from onStart is
	 * reported right away as FAIL (code 1).
	 */
	public static void AutoConnect() {
		Utils.LogT("Social", 1, "-> AutoConnect");

		Initialize();

		if (m_Helper.isSignedIn() == true)
		{
			Utils.LogT("Social", 1, "Already logged !!");
		}
		else
		{
			Utils.LogT("Social", 1, "Not logged !!");
		}

		try
		{
			m_Helper.onStart(Utils.GetGameActivity());
		}
		catch (IllegalStateException e)
		{
			Utils.LogT("MSDK", 3, "GameServices.AutoConnect IllegalStateException: " + e.getMessage());
			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal(), null);
		}

		Utils.LogT("Social", 1, "<- AutoConnect");
	}

	/**
	 * Re-initializes and starts an interactive sign-in. Any exception during setup is reported as
	 * FAIL (code 1); otherwise the listener reports the result.
	 */
	public static void Connect()
	{
		try
		{
			Initialize();
			m_Helper.beginUserInitiatedSignIn();
		}
		catch (Exception e)
		{
			Utils.Log(4, "GameServicesUtils.Connect Exection : " + e.getMessage());
			ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal(), null);
		}
	}


	/**
	 * Exceptions are logged and swallowed, and no callback is sent for logout.
	 */
	public static void LogOut() {
		try {
			m_Helper.signOut();
		} catch (SecurityException e) {
			Utils.LogT(TAG, 4, "LogOut SecurityException : " + e.getMessage());
		} catch (Exception e) {
			Utils.LogT(TAG, 4, "LogOut Exception [" + e.getClass().getName() + "] : " + e.getMessage());
		}
	}
    
	
	
	///////////////////////////////////////////////////////////////////////////
	//////////////////////////////// Gifts ////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	public static native void ShowGiftInboxCallback(int p_errorCode, ArrayList<GameRequest> p_GiftRequests);
	public static native void SendGiftCallback(int p_errorCode);
	public static native void GetPendingGiftsCallback(int p_errorCode, ArrayList<GameRequest> p_GiftRequests);
	public static native void AcceptGiftsCallback(int p_errorCode, ArrayList<String> p_GiftRequestIds);

	/**
	 * Maps the send-gift activity result: OK gives 0 and CANCELED gives 1. Code 10007 and any
	 * unrecognized code both give 2; the unrecognized case is also logged.
	 */
	private static void HandleSendGiftResult(int resultCode, Intent data)
	{
		Utils.LogT(TAG, 0, "HandleGiftResult: result: " + resultCode);
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				SendGiftCallback(0);
				break;

			case Activity.RESULT_CANCELED:
				SendGiftCallback(1);
				break;

			case 10007:
				SendGiftCallback(2);
				break;
			default:
				Utils.LogT(TAG, 1, "HandleGiftResult: unknown result value: " + resultCode);
				SendGiftCallback(2);
				break;
		}
	}

	/**
	 * On OK the accepted requests are read from the returned intent and passed with code 0.
	 * CANCELED gives 1 and anything else gives 2, both with a null list.
	 */
	private static void HandleGiftInboxResult(int resultCode, Intent data)
	{
		Utils.LogT(TAG, 0, "HandleGiftInboxResult: result: " + resultCode);
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				ArrayList<GameRequest> l_GameRequests = Games.Requests.getGameRequestsFromInboxResponse(data);
				ShowGiftInboxCallback(0, l_GameRequests);
				break;

			case Activity.RESULT_CANCELED:
				ShowGiftInboxCallback(1, null);
				break;

			default:
				Utils.LogT(TAG, 1, "HandleGiftInboxResult: unknown result value: " + resultCode);
				ShowGiftInboxCallback(2, null);
				break;
		}
	}

	/**
	 * Checks run in this order: not signed in gives code 1, then the payload and lifetime are
	 * normalized, then a null icon path gives code 2. Only then is the send UI started with
	 * request code 8009, and its outcome is reported by HandleSendGiftResult.
	 */
	public static void sendGiftRequest(int p_type, String p_payload, int p_expirationDelayInDays, String p_iconAbsolutePath, String p_message)
	{
		Utils.LogT(TAG, 1, "->sendGiftRequest()");
	    if (m_Helper == null || m_Helper.isSignedIn() == false) {
	    	SendGiftCallback(1);
	    	return ;
        }

	    if (p_payload == null)
	    {
	    	// A null payload becomes an empty byte array, because getBytes is called on it below.
	    	p_payload = "";
	    }
	    
	    // Lifetimes outside 1 to the service maximum fall back to the service default instead of
	    // being rejected. For example, with a maximum of 14, a value of 0 or 30 becomes the
	    // default, while 7 is kept.
	    if (	p_expirationDelayInDays < 1
	    	||	p_expirationDelayInDays > Games.Requests.getMaxLifetimeDays(m_Helper.getApiClient())
	    	)
	    {
	    	p_expirationDelayInDays = Requests.LIFETIME_DAYS_USE_DEFAULT;
	    	Utils.LogT(TAG, 1, "Invalid lifetime, setting it to default: " + Requests.LIFETIME_DAYS_USE_DEFAULT);
	    }

    	if (p_iconAbsolutePath == null)
    	{
    		Utils.LogT(TAG, 4, "You must set an icon. Call ignored");
    		SendGiftCallback(2);
    		return ;
    	}


	    // The icon is decoded from the file here. If decoding fails, BitmapFactory returns null,
	    // and that null is passed on to the send intent.
	    Bitmap l_iconBitmap = BitmapFactory.decodeFile(p_iconAbsolutePath);
	    
	    Intent intent = Games.Requests.getSendIntent(m_Helper.getApiClient(), p_type, p_payload.getBytes() , p_expirationDelayInDays, l_iconBitmap, p_message);
	    Utils.GetGameActivity().startActivityForResult(intent, 8009);
		Utils.LogT(TAG, 1, "<-sendGiftRequest()");
	}

	/**
	 * Returns -1 when there is no helper or no signed-in session. Otherwise it returns the
	 * service's payload limit in bytes.
	 */
	public static int getMaxPayloadSize()
	{
	    if (m_Helper == null || m_Helper.isSignedIn() == false) {
	        return -1;
	    }
		return Games.Requests.getMaxPayloadSize(m_Helper.getApiClient());
	}

	/**
	 * Returns -1 when there is no helper or no signed-in session. Otherwise it returns the
	 * service's maximum lifetime, the same upper bound sendGiftRequest checks against.
	 */
	public static int getMaxLifetimeDays()
	{
	    if (m_Helper == null || m_Helper.isSignedIn() == false) {
	        return -1;
	    }
		return Games.Requests.getMaxLifetimeDays(m_Helper.getApiClient());
	}
	
	/**
	 * @return gift requests returned at launch or null
	 */
	public static ArrayList<GameRequest> getLaunchingGifts()
	{
		// Stays null unless a signed-in helper exists, in which case the helper's stored launch
		// requests are returned.
		ArrayList<GameRequest> l_requests = null;

		Utils.LogT(TAG, 1, "->getLaunchingGifts()");
	    if (m_Helper != null && m_Helper.isSignedIn() == true) {
			Utils.LogT(TAG, 1, "<-getLaunchingGifts()");
	    	l_requests = m_Helper.getRequests();
        }
		
		return l_requests;
	}

	/**
	 * Fire-and-forget: neither call attaches a result callback.
	 */
	public static void acceptQuest(String pQuestId)
	{
		Games.Quests.accept(m_Helper.getApiClient(), pQuestId);
	}

	public static void claimQuest(String questId, String milestoneId)
	{
		Games.Quests.claim(m_Helper.getApiClient(), questId, milestoneId);
	}

	/**
	 * Formats with the device's default time zone and locale. For example, 0 gives "1970-01-01
	 * 00:00:00" on a UTC device. A new formatter is made per call, so no SimpleDateFormat instance
	 * is shared across threads.
	 */
	public static String getFormattedDateFromMillis(long p_millisSinceEpoch)
	{
		Date date = new Date(p_millisSinceEpoch);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * Reports code 1 at once when not signed in. Otherwise it loads inbound requests, soonest to
	 * expire first, and the callback gets the result asynchronously after this method has
	 * returned.
	 */
	public static void getPendingGifts()
	{
		Utils.LogT(TAG, 1, "->getPendingGifts()");
		if (m_Helper == null || m_Helper.isSignedIn() == false) {
			GetPendingGiftsCallback(1, null);
			return ;
		}


		PendingResult<Requests.LoadRequestsResult> pendingResult = Games.Requests.loadRequests(m_Helper.getApiClient(), Requests.REQUEST_DIRECTION_INBOUND, 0xFFFF, Requests.SORT_ORDER_EXPIRING_SOON_FIRST);

		pendingResult.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
			@Override
			public void onResult(Requests.LoadRequestsResult loadRequestsResult) {

				ArrayList<GameRequest> l_gameRequests = null;
				switch (loadRequestsResult.getStatus().getStatusCode())
				{
					// On status 0, gifts are added first and wishes after, each group in the
					// service's expiry order, into one list. A missing buffer of either type is
					// skipped, so the list can be empty but is never null here.
					case 0:
						l_gameRequests = new ArrayList<GameRequest>();
						GameRequestBuffer gift = loadRequestsResult.getRequests(Requests.REQUEST_TYPE_GIFT);
						if (gift != null)
						{
							Iterator<GameRequest> l_GameRequestIt = gift.iterator();
							while (l_GameRequestIt.hasNext() == true)
							{
								GameRequest request = l_GameRequestIt.next();
								l_gameRequests.add(request);
							}
						}

						GameRequestBuffer wish = loadRequestsResult.getRequests(Requests.REQUEST_TYPE_WISH);
						if (wish != null)
						{
							Iterator<GameRequest> l_GameRequestIt = wish.iterator();
							while (l_GameRequestIt.hasNext() == true)
							{
								GameRequest request = l_GameRequestIt.next();
								l_gameRequests.add(request);
							}
						}

						GetPendingGiftsCallback(0, l_gameRequests);
						break;

					// Status 1 maps to 2, status 2 maps to 1, statuses 3 and 4 map to 3, and any
					// other status maps to 2 after logging.
					case 1:
						GetPendingGiftsCallback(2, null);
						break;

					case 2:
						GetPendingGiftsCallback(1, null);
						break;

					case 3:
					case 4:
						GetPendingGiftsCallback(3, null);
						break;

					default:
						Utils.LogT(TAG, 1, "getPendingGifts.onResult: unknown result value: " + loadRequestsResult.getStatus().getStatusCode());
						GetPendingGiftsCallback(2, null);
						break;
				}
			}
		});

		Utils.LogT(TAG, 1, "<-getPendingGifts()");
	}
	
	/**
	 * Reports code 1 when not signed in. An empty id list is answered immediately with 0 and a
	 * null list, without calling the service.
	 */
	public static void acceptGifts(ArrayList<String> p_GiftRequestIds)
	{
		Utils.LogT(TAG, 1, "->acceptGifts()");

	    if (m_Helper != null && m_Helper.isSignedIn()) {
		} else {
			AcceptGiftsCallback(1, null);
			return ;
		}

	    if (p_GiftRequestIds.size() == 0)
        {
	        Utils.LogT(TAG, 1, "no gift to accept, early exit");
			AcceptGiftsCallback(0, null);
			return ;
        }

	    PendingResult<Requests.UpdateRequestsResult> pendingResult = Games.Requests.acceptRequests(m_Helper.getApiClient(), p_GiftRequestIds);


	    pendingResult.setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
			@Override
			public void onResult(Requests.UpdateRequestsResult updateRequestsResult) {
				// The accepted id list is built before the status is checked, but it is passed on
				// only with success code 0.
				Set<String> l_acceptedRequests = updateRequestsResult.getRequestIds();
				ArrayList<String> l_acceptedGiftIds = new ArrayList<String>(l_acceptedRequests);

				switch (updateRequestsResult.getStatus().getStatusCode())
				{
					// Statuses 0 and 2000 count as success, 2 maps to 1, 1 and 2001 map to 2, and
					// 6 maps to 3. Any other status is logged and reported as 2.
					case 2000:
					case 0:
						AcceptGiftsCallback(0, l_acceptedGiftIds);
						break;

					case 2:
						AcceptGiftsCallback(1, null);
						break;

					case 1:
					case 2001:
						AcceptGiftsCallback(2, null);
						break;

					case 6:
						AcceptGiftsCallback(3, null);
						break;

					default:
						Utils.LogT(TAG, 1, "acceptGifts.onResult: unknown result value: " + updateRequestsResult.getStatus().getStatusCode());
						AcceptGiftsCallback(2, null);
						break;
				}
			}
		});
		Utils.LogT(TAG, 1, "<-acceptGifts()");
	}

	/**
	 * Reports code 1 at once when not signed in. Otherwise it opens the request inbox with code
	 * 8010, and HandleGiftInboxResult reports the selection.
	 */
	public static void showNativeInbox()
	{
		Utils.LogT(TAG, 1, "->showNativeInbox()");
		if (m_Helper == null || m_Helper.isSignedIn() == false) {
			ShowGiftInboxCallback(1, null);
			return;
		}

		Intent intent = Games.Requests.getInboxIntent(m_Helper.getApiClient());
		Utils.GetGameActivity().startActivityForResult(intent, 8010);
		Utils.LogT(TAG, 1, "<-showNativeInbox()");
	}



	///////////////////////////////////////////////////////////////////////////
	//////////////////////////////// Quests ////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private static class MsdkQuestCallback implements ResultCallback<Quests.LoadQuestsResult> {

		/**
		 * Uses the same code scheme as MsdkEventCallback: 0 with the quest buffer on success, -1
		 * canceled, -2 interrupted, -3 any other failure.
		 */
		@Override
		public void onResult(Quests.LoadQuestsResult result) {
			Utils.LogT(TAG, 2, "-> Java MsdkQuestCallback.onResult(...)");
			Status status = result.getStatus();
			if (status.isSuccess()) {
				QuestBuffer quests = result.getQuests();
				MsdkQuestCallBack(0, quests);
			} else if (status.isCanceled()) {
				MsdkQuestCallBack(-1, null);
			} else if (status.isInterrupted()) {
				MsdkQuestCallBack(-2, null);
			} else {
				MsdkQuestCallBack(-3, null);
			}
		}

	}

	public static native void MsdkQuestCallBack(int pResultCode, QuestBuffer pQuestBuffer);

	/**
	 * Selectors, sort order and force flag go to Games.Quests.load unchanged. Unlike
	 * showQuestInterface, an empty or null selector array is not replaced here.
	 */
	public static void queryQuest(int[] pQuestSelectors, int pSortOrder, boolean pForceReload) {
		Utils.LogT(TAG, 1, "->queryQuest(" + java.util.Arrays.toString(pQuestSelectors) + ", " + pSortOrder + ", " + pForceReload + ")");
		MsdkQuestCallback lMsdkQuestCallback = new MsdkQuestCallback();
		PendingResult<Quests.LoadQuestsResult> lPendingResult = Games.Quests.load(m_Helper.getApiClient(), pQuestSelectors, pSortOrder, pForceReload);
		lPendingResult.setResultCallback(lMsdkQuestCallback);
		Utils.LogT(TAG, 1, "<-queryQuest");
	}

	public static native void MsdkQuestCompletedCallBack(String pQuestID, String pRewardData);

	/**
	 * Registered on each successful sign-in by MsdkGameHelperListener.
	 */
	private static class MsdkQuestUpdateListener implements QuestUpdateListener {

		@Override
		public void onQuestCompleted(Quest pQuest) {
			Games.Quests.claim(m_Helper.getApiClient(), pQuest.getQuestId(), pQuest.getCurrentMilestone().getMilestoneId());
			String lRewardData = new String (pQuest.getCurrentMilestone().getCompletionRewardData());
			Utils.LogT(TAG, 2, "-> Java MsdkQuestUpdateListener.onQuestCompleted(" + pQuest.getQuestId() + ", " + lRewardData + ")");
			MsdkQuestCompletedCallBack(pQuest.getQuestId(), lRewardData);
		}
	}

	/**
	 * A null or empty selector array falls back to SELECT_ALL_QUESTS. The UI uses request code
	 * 8008, which has no branch in onActivityResult, so its result is forwarded to the helper and
	 * no native callback fires.
	 */
	public static void showQuestInterface(int[] pQuestSelectors) {
		Utils.LogT(TAG, 1, "->showQuestInterface(" + java.util.Arrays.toString(pQuestSelectors) + ")");
		if (pQuestSelectors==null || pQuestSelectors.length==0)
        {
            pQuestSelectors=Quests.SELECT_ALL_QUESTS;
        }
		Intent intent = Games.Quests.getQuestsIntent(m_Helper.getApiClient(), pQuestSelectors);
		Utils.GetGameActivity().startActivityForResult(intent, 8008);
		Utils.LogT(TAG, 1, "<-showQuestInterface()");
	}
}
