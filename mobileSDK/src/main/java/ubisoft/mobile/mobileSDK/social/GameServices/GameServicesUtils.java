/*
 * Connects the game's native layer to Google Play games services and Google+ through one static
 * MsdkGameHelper. Initialize builds the helper from the game activity, and Connect or AutoConnect
 * then signs in; the sign-in outcome reaches native code through MsdkGameHelperListener and
 * ConnectionCallback. Each Call* method starts an asynchronous request on one of the helper's
 * clients, and its listener returns the result through a native callback with an integer status.
 * The achievement methods share a static cache keyed by id: loads fill it and updates clear it.
 * Initialize must run before any method that uses the helper.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import ubisoft.mobile.mobileSDK.Utils;

public class GameServicesUtils{

    /**
     * Only Initialize sets this. Every method that uses it, except GetCurrentPlayer, dereferences
     * it without a check.
     */
    private static MsdkGameHelper m_Helper;

	/**
	 * Only the ordinal crosses to native code, so success is 0 and fail is 1. Reordering these
	 * constants changes what ConnectionCallback receives.
	 */
	enum ConnectionResult { MSDK_GAME_SERVICES_SUCCESS, MSDK_GAME_SERVICES_FAIL}
	/**
	 * This is read only inside Initialize, so EnableLogs changes the helper's debug logging only
	 * if it is called before Initialize.
	 */
	private static boolean m_logsEnabled = false;
    private static String[] m_AdditionalScopes;
	public final static int CLIENT_APPSTATE = 0x04;
	public final static int CLIENT_PLUS = 0x02;
	public final static int CLIENT_ALL = 0x07;
    /**
     * This bit mask is passed to setup. 0x03 sets the CLIENT_PLUS bit, which CallFriendsList
     * relies on, and bit 0x01, but not CLIENT_APPSTATE. Nothing in this class changes it.
     */
    private static int m_RequestedClients = 0x03;

	/**
	 * These are implemented on the native side. Each Call* method reports its outcome through one
	 * of them, and status 0 always means success.
	 */
	public static native void ConnectionCallback(int status);
	public static native void FriendsCallback(int status, ArrayList<Person> friends);
	public static native void GameAchievementsCallback(int status, ArrayList<Achievement> achievements);
	public static native void UserAchievementsCallback(int status, ArrayList<Achievement> achievements);
	public static native void UpdateAchievementCallback(int status);
	public static native void SubmitScoreCallback(int status);
	public static native void ScoreListCallback(int status, ArrayList<LeaderboardScore> scores);
	public static native void SurroundingScoresListCallback(int status, ArrayList<LeaderboardScore> scores);

	/**
	 * The helper is bound to whatever activity Utils returns at this moment. The listener created
	 * here is the only route by which sign-in results reach ConnectionCallback.
	 */
	public static void Initialize(){
		Log.v("MobileSDKAPI","Enter java GameServicesUtils.Initialize()");

		Activity act = Utils.GetGameActivity();
    	m_Helper = new MsdkGameHelper(act);
    	m_Helper.enableDebugLog(m_logsEnabled);
    	m_Helper.setup(new MsdkGameHelperListener(), m_RequestedClients, m_AdditionalScopes);

		Log.v("MobileSDKAPI","Leave java GameServicesUtils.Initialize");
	}

    public static void EnableLogs(boolean p_enable) {
    	m_logsEnabled = p_enable;
    }

    public static void onStop() {
    	m_Helper.onStop();
    }

    /**
     * This is the one method that tolerates a missing helper or games client. It returns null in
     * those cases, and also when the client has no current player.
     */
    public static Player GetCurrentPlayer(){
    	Log.d("MobileSDKAPI", "Enter java GameServicesUtils.GetCurrentPlayer()");
    	Player res = null;
    	if (m_Helper == null){
    		Log.e("MobileSDKAPI", "Java GameServicesUtils.GetCurrentPlayer: m_Helper == null");
    	}else if (m_Helper.getGamesClient() == null){
    		Log.e("MobileSDKAPI", "Java GameServicesUtils.GetCurrentPlayer: m_Helper.getGamesClient() == null");
    	}else{
    		res = m_Helper.getGamesClient().getCurrentPlayer();
    	}
    	if(res != null){
    		Log.d("MobileSDKAPI", "Leave java GameServicesUtils.GetCurrentPlayer: " + res.getPlayerId());
    	}else{
    		Log.d("MobileSDKAPI", "Leave java GameServicesUtils.GetCurrentPlayer: null");
    	}
    	return res;
    }

    public static void CallFriendsList(){
        // Only the first page is handled: p_nextToken is logged, but no further page is requested.
        m_Helper.getPlusClient().loadVisiblePeople(new PlusClient.OnPeopleLoadedListener() {
            @Override
            public void onPeopleLoaded(com.google.android.gms.common.ConnectionResult p_result, PersonBuffer p_pBuffer, String p_nextToken) {
                Log.v("MobileSDKAPI", "Enter onPeopleLoaded(" + p_result.isSuccess() + ", " + (p_pBuffer == null ? "null" : p_pBuffer.getCount()) + ", " + p_nextToken+ ")");
                ArrayList<Person> friends = new ArrayList<Person>();
                Log.d("MobileSDKAPI","------------- " );
                // A failed result and a null buffer both leave the list empty. A successful result
                // with a null buffer therefore reports status 0 with no friends.
                if(p_result.isSuccess() && p_pBuffer!=null){
                    Iterator<Person> it = p_pBuffer.iterator();
                    while(it.hasNext()){
                        Person frd = (Person) it.next();
                        Log.d("MobileSDKAPI","java: userid: " + frd.getId());
                        Log.d("MobileSDKAPI","java: birthday: " + frd.getBirthday());
                        Log.d("MobileSDKAPI","java: displayName: " + frd.getDisplayName());
                        Log.d("MobileSDKAPI","java: gender: " + frd.getGender());
                        Log.d("MobileSDKAPI","java: language: " + frd.getLanguage());
                        Log.d("MobileSDKAPI", "java: nickname: " + frd.getNickname());
                        Log.d("MobileSDKAPI","java: +1Count: " + frd.getPlusOneCount());
                        Log.d("MobileSDKAPI", "java: url: " + frd.getUrl());
                        Log.d("MobileSDKAPI","java: url image: " + ((frd.getImage() == null) ? "null" : frd.getImage().getUrl()));
                        Log.d("MobileSDKAPI","------------- " );
                        friends.add(frd);
                    }
                }
                // The native side receives 0 for success and 1 for failure, together with the
                // list. The list is never null, even on failure.
                FriendsCallback((p_result.isSuccess() ? 0 : 1), friends);
            }

        }, 1, null);
    }

    /**
     * This cache of achievements is keyed by id. Inside the listeners the name refers to this
     * field, not to the AchievementBuffer type. It is filled on the first successful load, and
     * once it is non-empty the calls below serve it without reloading, until an update drops it.
     */
    static Hashtable<String, Achievement> AchievementBuffer = new Hashtable<String, Achievement>();

    public static void CallGameAchievements() {
        // When the cache is non-empty, the list is served without any service call. Its order
        // follows Hashtable iteration, not the service's order.
        if (!AchievementBuffer.isEmpty()) {
            ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
            for (Achievement ach : AchievementBuffer.values()) {
                gameAchievements.add(ach);
            }
            GameAchievementsCallback(0, gameAchievements);
            return;
        }

        // forceReload makes the service fetch fresh data. On success, the listener rebuilds the
        // shared cache, so a later list or update call can skip the network.
        m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
            @Override
            public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer) {
                if (p_statusCode == 0) {
                    // The cache is cleared before it is refilled, so ids missing from the new load
                    // do not linger.
                    AchievementBuffer.clear();
                    ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
                    for (Achievement ach : p_buffer) {
                        AchievementBuffer.put(ach.getAchievementId(), ach);
                        Log.d("MobileSDKAPI", "Game achievement id: " + ach.getAchievementId());
                        Log.d("MobileSDKAPI", "     ach name : " + ach.getName());
                        Log.d("MobileSDKAPI", "     ach type : " + ach.getType());
                        Log.d("MobileSDKAPI", "     ach desc : " + ach.getDescription());
                        Log.d("MobileSDKAPI", "     ach revealed uri : " + ach.getRevealedImageUri());
                        gameAchievements.add(ach);
                    }
                    GameAchievementsCallback(0, gameAchievements);
                } else {
                    Log.w("MobileSDKAPI", "GameAchievements onAchievementsLoaded status code: " + p_statusCode);
                    // On failure the list passed is null rather than empty, unlike
                    // CallFriendsList.
                    GameAchievementsCallback(1, null);
                }
            }
        }, true /*forceReload*/);
    }
    public static void CallUserAchievements() {
        if (!AchievementBuffer.isEmpty()) {
            ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
            for (Achievement ach : AchievementBuffer.values()) {
                // An achievement counts as the user's if it is standard and unlocked, or
                // incremental with any progress. For example, an incremental one at 3 of 10 steps
                // is included, at 0 it is not, and a locked standard one is left out.
                if ((ach.getType() == Achievement.TYPE_STANDARD && ach.getState() == Achievement.STATE_UNLOCKED)
                        || (ach.getType() == Achievement.TYPE_INCREMENTAL && ach.getCurrentSteps() > 0)) {
                    gameAchievements.add(ach);
                }
            }
            UserAchievementsCallback(0, gameAchievements);

            return;
        }

        m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
            @Override
            public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer) {
                if (p_statusCode == 0) {
                    AchievementBuffer.clear();
                    ArrayList<Achievement> gameAchievements = new ArrayList<Achievement>();
                    for (Achievement ach : p_buffer) {
                        AchievementBuffer.put(ach.getAchievementId(), ach);
                        Log.d("MobileSDKAPI", "Game achievement id: " + ach.getAchievementId());
                        Log.d("MobileSDKAPI", "     ach name : " + ach.getName());
                        Log.d("MobileSDKAPI", "     ach type : " + ach.getType());
                        Log.d("MobileSDKAPI", "     ach desc : " + ach.getDescription());
                        Log.d("MobileSDKAPI", "     ach revealed uri : " + ach.getRevealedImageUri());
                        if((ach.getType() == Achievement.TYPE_STANDARD && ach.getState() == Achievement.STATE_UNLOCKED)
                                || (ach.getType() == Achievement.TYPE_INCREMENTAL && ach.getCurrentSteps() > 0)){
                            gameAchievements.add(ach);
                        }
                    }
                    UserAchievementsCallback(0, gameAchievements);
                } else {
                    Log.w("MobileSDKAPI", "CallUserAchievements onAchievementsLoaded status code: " + p_statusCode);
                    UserAchievementsCallback(1, null);
                }
            }
        }, true /*forceReload*/);
    }

    /**
     * p_completion is a percentage of total steps, used only for incremental achievements.
     * UpdateAchievementCallback(0) fires as soon as the request is issued, without waiting for the
     * service to confirm it. The cache is cleared in both branches.
     */
    private static void InternalUpdateAchievement(Achievement ach, int p_completion) {
        Log.i("MobileSDKAPI", "java enter InternalUpdateAchievement(" + ach.getAchievementId() + ", " + p_completion + ")");
        if (ach.getType() == Achievement.TYPE_STANDARD) {
            // Standard achievements are simply unlocked, whatever p_completion is.
            m_Helper.getGamesClient().unlockAchievement(ach.getAchievementId());
            // The cache is dropped, so the next list loads the new state.
            AchievementBuffer.clear();
            UpdateAchievementCallback(0);
        } else {
            // With 10 total steps and p_completion 35, 10 × 0.35 = 3.5 truncates to 3. Any
            // percentage that yields less than 1 step gives 0.
            int stepsCompleted =  (int) (ach.getTotalSteps() * (p_completion / 100.0f));
            // The value is passed as an increment on top of current progress, so calling twice
            // with 35 on a 10-step achievement adds 3 steps each time.
            m_Helper.getGamesClient().incrementAchievement(ach.getAchievementId(), stepsCompleted);
            AchievementBuffer.clear();
            UpdateAchievementCallback(0);
        }
    }

    /**
     * UpdateAchievementCallback receives 0 when the update is issued, 1 when the id is not among
     * the achievements, and 2 when the load fails. An empty cache forces a load first; otherwise
     * the cache alone is searched.
     */
    public static void CallUpdateAchievement(final String p_achievementId, final int p_completion) {
        if (AchievementBuffer.size() == 0) {
            m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
                @Override
                public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer) {
                    if (p_statusCode == 0) {
                        AchievementBuffer.clear();
                        Achievement toUpdate = null;
                        for (Achievement ach : p_buffer) {
                            AchievementBuffer.put(ach.getAchievementId(), ach);
                            // If an id appears more than once in the buffer, the last entry wins,
                            // both in the cache and as the target.
                            if (ach.getAchievementId().equals(p_achievementId)) {
                                toUpdate = ach;
                            }
                        }

                        if (toUpdate != null) {
                            InternalUpdateAchievement(toUpdate, p_completion);
                        } else {
                            UpdateAchievementCallback(1);
                        }
                    } else {
                        Log.w("MobileSDKAPI", "CallUpdateAchievement onAchievementsLoaded status code: " + p_statusCode);
                        UpdateAchievementCallback(2);
                    }
                }
            }, true /*forceReload*/);
        } else {
            Achievement toUpdate = null;
            // Here no service call is made. An id absent from the cache gives status 1, even if
            // the service knows it.
            if (AchievementBuffer.containsKey(p_achievementId)) {
                toUpdate = AchievementBuffer.get(p_achievementId);
            }

            if (toUpdate != null) {
                InternalUpdateAchievement(toUpdate, p_completion);
            } else {
                UpdateAchievementCallback(1);
            }
        }

    }

    // Show the Achievement UI
    public static void ShowAchievementInterface() {
        Intent achievementIntent = m_Helper.getGamesClient().getAchievementsIntent();
        // The result comes back to the activity with request code 8005. onActivityResult below
        // passes such results on to the helper.
        Utils.GetGameActivity().startActivityForResult(achievementIntent, 8005 );
    }

    // Show the Leaderboard UI
    public static void ShowLeaderboardInterface() {
        Intent leaderboardIntent = m_Helper.getGamesClient().getAllLeaderboardsIntent( );
        // This uses request code 8001, so the activity can tell it apart from the achievements
        // screen.
        Utils.GetGameActivity().startActivityForResult(leaderboardIntent, 8001);
    }

    public static void CallSubmitScore(String p_leaderboardId, String p_value) {
        try {
            // Any text that is not a whole number in long range, such as "12.5", "abc" or null,
            // throws NumberFormatException and gives status 2. In that case the service is never
            // contacted.
            long score =  Long.parseLong(p_value);
            m_Helper.getGamesClient().submitScoreImmediate(new OnScoreSubmittedListener() {
                @Override
                public void onScoreSubmitted(int status, SubmitScoreResult result){
                    // The service statuses 0 and 5 both become success (0). Every other status
                    // becomes 1.
                    if (status == 0 || status == 5) {
                        SubmitScoreCallback(0);
                    } else {
                        SubmitScoreCallback(1);
                    }
                }
            }, p_leaderboardId, score );
        } catch (NumberFormatException e) {
            Log.e("MobileSDKAPI", "java CallSubmitScore NumberFormatException error: " + e.getMessage());
            SubmitScoreCallback(2);
        }
    }

    public static void CallScoreList(String p_leaderboardId, int p_timeSpan) {
        Log.v("MobileSDKAPI", "Java enter CallScoreList(" + p_leaderboardId + ", " + p_timeSpan + ")");
        // Only 0 and 1 pass through unchanged. Any other value, for example -1 or 7, becomes 2.
        int span = 2;

        if (p_timeSpan == 0) {
            span = 0;
        } else if (p_timeSpan == 1) {
            span = 1;
        } else {
            span = 2;
        }

        m_Helper.getGamesClient().loadTopScores(new OnLeaderboardScoresLoadedListener() {
            @Override
            public void onLeaderboardScoresLoaded(int p_statusCode, LeaderboardBuffer p_leaderboard, LeaderboardScoreBuffer p_scores) {
                Log.i("MobileSDKAPI", "Enter onLeaderboardScoresLoaded");

                // Service statuses are translated for the native side as follows: 0→0 with the
                // list, 3→1, 2→2, 7→3, and anything else→4. Every non-zero result passes a null
                // list.
                if(p_statusCode == 0) {
                    ArrayList<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
                    for(LeaderboardScore scr : p_scores){
                        // getScoreHolder is dereferenced for each entry just to log its display
                        // name.
                        Log.v("MobileSDKAPI", "Score retrieved : " + scr.getRank() + " from: " + scr.getScoreHolder().getDisplayName());
                        scores.add(scr);
                    }

                    ScoreListCallback(0, scores);
                }else if(p_statusCode == 3) {
                    ScoreListCallback(1, null);
                }else if(p_statusCode == 2) {
                    ScoreListCallback(2, null);
                }else if(p_statusCode == 7) {
                    ScoreListCallback(3, null);
                }else {
                    ScoreListCallback(4, null);
                }
                Log.i("MobileSDKAPI", "Leave onLeaderboardScoresLoaded");
            }
        }, p_leaderboardId, span, 0, 25);
    }

    /**
     * This uses the same span mapping and status translation as CallScoreList, but loads the
     * window of scores around the current player.
     */
    public static void CallSurroundingScoresList(String p_leaderboardId, int p_timeSpan) {
        int span = 2;

        if (p_timeSpan == 0) {
            span = 0;
        } else if (p_timeSpan == 1) {
            span = 1;
        } else {
            span = 2;
        }

        m_Helper.getGamesClient().loadPlayerCenteredScores(new OnLeaderboardScoresLoadedListener() {
            @Override
            public void onLeaderboardScoresLoaded(int p_statusCode, LeaderboardBuffer p_leaderboard, LeaderboardScoreBuffer p_scores) {
                // Here the 0, 3, 2, 7 → 0, 1, 2, 3 translation, with 4 for any other status, goes
                // to SurroundingScoresListCallback instead.
                if(p_statusCode == 0) {
                    ArrayList<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
                    for(LeaderboardScore scr : p_scores){
                        Log.v("MobileSDKAPI", "Score retrieved : " + scr.getRank() + " from: " + scr.getScoreHolder().getDisplayName());
                        scores.add(scr);
                    }
                    SurroundingScoresListCallback(0, scores);
                }else if(p_statusCode == 3) {
                    SurroundingScoresListCallback(1, null);
                }else if(p_statusCode == 2) {
                    SurroundingScoresListCallback(2, null);
                }else if(p_statusCode == 7) {
                    SurroundingScoresListCallback(3, null);
                }else {
                    SurroundingScoresListCallback(4, null);
                }
            }

        }, p_leaderboardId, span, 0, 25);
    }

    // Listener registered with the GameHelper object
    // It forwards the sign-in result to the native side
    private static class MsdkGameHelperListener implements MsdkGameHelper.GameHelperListener {
        @Override
        public void onSignInSucceeded() {
            Log.i("MobileSDKAPI", "MsdkGameHelperListener.onSignInSucceeded: " + ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
            // This sends ordinal 0, the same value that every other callback uses for success.
            ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
        }

        @Override
        public void onSignInFailed() {
            Log.w("MobileSDKAPI", "MsdkGameHelperListener.onSignInFailed: " + ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
            ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
        }
    }

    public static void onActivityResult(int request, int response, Intent data) {
        // Without this forwarding, results from the screens opened with codes 8005 and 8001, and
        // from sign-in, never reach the helper.
        m_Helper.onActivityResult(request, response, data);
    }

    public static void Connect() {
        // This starts an interactive sign-in. Its outcome arrives asynchronously through
        // MsdkGameHelperListener, not as a return value.
        m_Helper.beginUserInitiatedSignIn();
    }

    public static void AutoConnect() {
            // This passes the current game activity to the helper's onStart, in contrast to the
            // explicit sign-in started by Connect.
            m_Helper.onStart(Utils.GetGameActivity());
    }

    // Disconnect from Google
    public void LogOut() {
        m_Helper.signOut();
    }
}
