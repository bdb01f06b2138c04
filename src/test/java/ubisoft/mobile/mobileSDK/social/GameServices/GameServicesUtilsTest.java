/*
 * Tests the games-service helper end to end. Engine records each static callback that
 * GameServicesUtils makes to the engine, as a name with its result code plus the payload it
 * carried. start() marks the client signed in, clears the static achievement cache, builds the
 * activity and auto-connects, then clears the records so each test sees only its own callbacks.
 * Asynchronous results arrive on the main looper, so calls are followed by idle(). Screens open as
 * activities for result. A test finishes one by passing its request code to onActivityResult.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calranor.assassin.pirates.SparkActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameServicesUtilsTest.Engine.class)
public class GameServicesUtilsTest
{
	/** The engine's side of the games services. */
	@Implements(GameServicesUtils.class)
	public static class Engine
	{
		/**
		 * calls and lists grow together, one entry each per callback, so last() always returns the
		 * payload of the newest name.
		 */
		static final List<String> calls = new ArrayList<>();
		static final List<Object> lists = new ArrayList<>();

		private static void call(String name, Object list)
		{
			calls.add(name);
			lists.add(list);
		}

		@Implementation protected static void ConnectionCallback(int code, String guid) { call("connection " + code, null); }
		@Implementation protected static void DeconnectionCallback() { call("deconnection", null); }
		/**
		 * The sign-in test waits for this callback by polling with sleeps, so it can arrive off
		 * the main thread. Appending under a lock on calls keeps the two lists in step.
		 */
		@Implementation protected static void OnOAuthTokenRetrieved(String token) { synchronized (calls) { call("token " + (token != null), token); } }
		@Implementation protected static void GameAchievementsCallback(int code, ArrayList<Achievement> list) { call("game achievements " + code, list); }
		@Implementation protected static void UserAchievementsCallback(int code, ArrayList<Achievement> list) { call("user achievements " + code, list); }
		@Implementation protected static void UpdateAchievementCallback(int code) { call("update " + code, null); }
		@Implementation protected static void AchievementInterfaceCallback(int code) { call("achievement screen " + code, null); }
		@Implementation protected static void SubmitScoreCallback(int request, int code) { call("submit " + request + " " + code, null); }
		@Implementation protected static void ScoreListCallback(int code, ArrayList<LeaderboardScore> list) { call("scores " + code, list); }
		@Implementation protected static void SurroundingScoresListCallback(int code, ArrayList<LeaderboardScore> list) { call("surrounding " + code, list); }
		@Implementation protected static void LeaderboardInterfaceCallback(int code) { call("leaderboard screen " + code, null); }
		@Implementation protected static void SendGiftCallback(int code) { call("send gift " + code, null); }
		@Implementation protected static void ShowGiftInboxCallback(int code, ArrayList<GameRequest> list) { call("inbox " + code, list); }
		@Implementation protected static void GetPendingGiftsCallback(int code, ArrayList<GameRequest> list) { call("pending " + code, list); }
		@Implementation protected static void AcceptGiftsCallback(int code, ArrayList<String> list) { call("accept " + code, list); }
		@Implementation protected static void MsdkQuestCallBack(int code, QuestBuffer quests) { call("quests " + code, quests); }
		@Implementation protected static void MsdkQuestCompletedCallBack(String quest, String reward) { call("quest completed " + quest, reward); }
		@Implementation protected static void MsdkEventListCallBack(int code, EventBuffer events) { call("events " + code, events); }
		@Implementation protected static void FriendsCallback(int code, ArrayList<Person> list) { call("friends " + code, list); }
		@Implementation protected static void WallPostCallback(int code) { call("wall " + code, null); }
	}

	private SparkActivity game;

	@Before
	public void start()
	{
		// Done before the activity is built, so the connection made at startup succeeds.
		GoogleApiClient.setSignedIn(true);
		// The achievement cache is static and would otherwise carry unlocks from one test into the
		// next.
		GameServicesUtils.AchievementBuffer.clear();
		Engine.calls.clear();
		Engine.lists.clear();
		game = Robolectric.buildActivity(SparkActivity.class).setup().get();
		GameServicesUtils.AutoConnect();
		idle();
		// Cleared a second time to drop the callbacks from AutoConnect.
		Engine.calls.clear();
		Engine.lists.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object last()
	{
		// Returns the payload of the most recent callback, and throws if nothing has been
		// recorded.
		return Engine.lists.get(Engine.lists.size() - 1);
	}

	private ShadowActivity.IntentForResult screen()
	{
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void signsInOutAndBackThroughTheAccountChooser() throws Exception
	{
		assertTrue(GameServicesUtils.IsConnected());
		assertEquals("local-player-1", GameServicesUtils.GetCurrentPlayer().getPlayerId());
		assertEquals("Captain", GameServicesUtils.GetCurrentPerson().getDisplayName());
		GameServicesUtils.FetchOAuthToken();
		// Waits up to 200 rounds of 10 ms, about two seconds, for the token, running the looper
		// each round.
		for (int i = 0; i < 200 && Engine.calls.isEmpty(); i++)
		{
			idle();
			Thread.sleep(10);
		}
		assertEquals("token true", Engine.calls.get(0));

		// onStop disconnects at once. onStart reconnects once the looper runs and reports code 0.
		GameServicesUtils.onStop();
		assertFalse(GameServicesUtils.IsConnected());
		GameServicesUtils.onStart();
		idle();
		assertEquals("connection 0", Engine.calls.get(1));

		GameServicesUtils.LogOut();
		assertFalse(GameServicesUtils.IsConnected());
		GameServicesUtils.Connect();
		// After LogOut, Connect goes through an intent-sender resolution, and answering it with
		// RESULT_OK connects.
		assertNotNull("the account chooser opens", shadowOf(game).getLastIntentSenderRequest());
		GameServicesUtils.onActivityResult(MobilesdkGameHelper.RC_RESOLVE, Activity.RESULT_OK, null);
		idle();
		assertTrue(GameServicesUtils.IsConnected());

		GameServicesUtils.LogOut();
		GameServicesUtils.Connect();
		// The final assertion fixes the codes in order. The steps from here on add connection 1, 0
		// and 2.
		GameServicesUtils.onActivityResult(MobilesdkGameHelper.RC_RESOLVE, 10002, null);
		GameServicesUtils.Connect();
		GameServicesUtils.LogOut();
		GameServicesUtils.Connect();
		GameServicesUtils.onActivityResult(MobilesdkGameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("token true", "connection 0", "connection 0", "connection 1", "connection 0", "connection 2"), Engine.calls);
	}

	@Test
	public void achievementsUnlockAndStepFromTheCache()
	{
		GameServicesUtils.CallGameAchievements();
		idle();
		assertEquals("game achievements 0", Engine.calls.get(0));
		// The game's achievement list holds three entries.
		assertEquals(3, ((List<?>) last()).size());

		// Each update waits for the one before, as the engine does.
		GameServicesUtils.CallUpdateAchievement("ach_first_ship", 100);
		// Reaching 100 on the first achievement and 55 on the counted one each report 0. An
		// unknown id reports 1, and the last call for ach_ten_battles, made without idling,
		// reports 2.
		GameServicesUtils.CallUpdateAchievement("ach_ten_battles", 55);
		idle();
		GameServicesUtils.CallUpdateAchievement("ach_unknown", 50);
		idle();
		GameServicesUtils.CallUpdateAchievement("ach_ten_battles", 5);
		assertEquals(List.of("game achievements 0", "update 0", "update 0", "update 1", "update 2"), Engine.calls);

		GameServicesUtils.CallUserAchievements();
		idle();
		TreeSet<String> unlocked = new TreeSet<>();
		for (Object a : (List<?>) last())
		{
			// Each entry becomes an "id steps" string. The TreeSet sorts these, so the comparison
			// does not depend on list order.
			unlocked.add(((Achievement) a).getAchievementId() + " " + ((Achievement) a).getCurrentSteps());
		}
		assertEquals("[ach_first_ship 0, ach_ten_battles 5]", unlocked.toString());

		GameServicesUtils.ShowAchievementInterface();
		ShadowActivity.IntentForResult screen = screen();
		assertEquals(8005, screen.requestCode);
		// Even a RESULT_OK close is reported to the engine as achievement screen 0.
		GameServicesUtils.onActivityResult(8005, Activity.RESULT_OK, null);
		assertEquals("achievement screen 0", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test
	public void scoresAreSubmittedAndListed()
	{
		GameServicesUtils.CallSubmitScore("lb_gold", "120", 1);
		GameServicesUtils.CallSubmitScore("lb_gold", "300", 2);
		// A score that is not a number is answered with submit code 2.
		GameServicesUtils.CallSubmitScore("lb_gold", "abc", 3);
		GameServicesUtils.CallScoreList("lb_gold", 2, 0);
		idle();
		List<?> top = (List<?>) last();
		// Two scores from the same player leave one entry: the higher one, 300, at rank 1.
		assertEquals(1, top.size());
		assertEquals(300, ((LeaderboardScore) top.get(0)).getRawScore());
		assertEquals(1, ((LeaderboardScore) top.get(0)).getRank());
		GameServicesUtils.CallSurroundingScoresList("lb_gold", 0);
		idle();
		assertEquals(300, ((LeaderboardScore) ((List<?>) last()).get(0)).getRawScore());
		// An unknown leaderboard reports scores 4.
		GameServicesUtils.CallScoreList("lb_unknown", 1, 1);
		idle();

		GameServicesUtils.ShowLeaderboardInterface(null);
		assertEquals(8001, screen().requestCode);
		// With an id, the screen intent carries it as the LEADERBOARD_ID extra.
		GameServicesUtils.ShowLeaderboardInterface("lb_gold");
		assertEquals("lb_gold", screen().intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		// A canceled result still reports leaderboard screen 0.
		GameServicesUtils.onActivityResult(8001, Activity.RESULT_CANCELED, null);

		GameServicesUtils.LogOut();
		// Signed out, the surrounding list fails with code 2.
		GameServicesUtils.CallSurroundingScoresList("lb_gold", 1);
		idle();
		assertEquals(List.of("submit 1 0", "submit 2 0", "submit 3 2", "scores 0", "surrounding 0", "scores 4", "leaderboard screen 0", "surrounding 2"), Engine.calls);
	}

	private static String requestIds(Object requests)
	{
		// Maps a list of GameRequest payloads to their ids as one string, for example "[gift-2]".
		List<String> ids = new ArrayList<>();
		for (Object request : (List<?>) requests)
		{
			ids.add(((GameRequest) request).getRequestId());
		}
		return ids.toString();
	}

	@Test
	public void giftsAreSentListedAndAcceptedOnlyWhenSignedIn() throws Exception
	{
		File icon = new File(game.getCacheDir(), "gift.png");
		icon.createNewFile();
		GameServicesUtils.sendGiftRequest(1, "gold", 30, icon.getPath(), "A gift");
		ShadowActivity.IntentForResult send = screen();
		assertEquals(8009, send.requestCode);
		// 30 days exceeds getMaxLifetimeDays, which is 14, so the request intent carries lifetime
		// -1.
		assertEquals("a lifetime past the maximum takes the default", -1, send.intent.getIntExtra("lifetime", 0));
		// This call, with no type and no icon, is answered at once with send gift 2, which is the
		// first entry of the final list.
		GameServicesUtils.sendGiftRequest(1, null, 3, null, "no icon");
		// The send screen's results report as follows: OK gives 0, canceled gives 1 and the other
		// result code gives 2.
		GameServicesUtils.onActivityResult(8009, Activity.RESULT_OK, null);
		GameServicesUtils.onActivityResult(8009, Activity.RESULT_CANCELED, null);
		GameServicesUtils.onActivityResult(8009, 10007, null);

		// The received gifts of games.json: gifts come before wishes.
		GameServicesUtils.getPendingGifts();
		idle();
		assertEquals("[gift-1, gift-2, wish-1]", requestIds(last()));
		GameServicesUtils.showNativeInbox();
		assertEquals(8010, screen().requestCode);
		// EXTRA_REQUESTS names the gifts the player picked, and only those come back in the inbox
		// callback.
		GameServicesUtils.onActivityResult(8010, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Requests.EXTRA_REQUESTS, new ArrayList<>(List.of("gift-2"))));
		assertEquals("[gift-2]", requestIds(last()));
		// Canceling the inbox reports inbox 1.
		GameServicesUtils.onActivityResult(8010, Activity.RESULT_CANCELED, null);
		GameServicesUtils.acceptGifts(new ArrayList<>(List.of("gift-2")));
		idle();
		assertEquals(List.of("gift-2"), last());
		GameServicesUtils.getPendingGifts();
		idle();
		assertEquals("accepted, so gone", "[gift-1, wish-1]", requestIds(last()));
		// An empty list still reports accept 0.
		GameServicesUtils.acceptGifts(new ArrayList<>());
		assertEquals(2048, GameServicesUtils.getMaxPayloadSize());
		assertEquals(14, GameServicesUtils.getMaxLifetimeDays());
		// No gift launched the game in this test.
		assertNull(GameServicesUtils.getLaunchingGifts());

		// Signed out, sending, listing and accepting each report code 1, and the payload limit
		// drops from 2048 to -1.
		GameServicesUtils.LogOut();
		GameServicesUtils.sendGiftRequest(1, "gold", 3, icon.getPath(), "A gift");
		GameServicesUtils.getPendingGifts();
		GameServicesUtils.acceptGifts(new ArrayList<>(List.of("r1")));
		assertEquals(-1, GameServicesUtils.getMaxPayloadSize());
		assertEquals(List.of("send gift 2", "send gift 0", "send gift 1", "send gift 2", "pending 0", "inbox 0", "inbox 1", "accept 0", "pending 0",
				"accept 0", "send gift 1", "pending 1", "accept 1"), Engine.calls);
	}

	@Test
	public void aCompletedQuestIsClaimedAndReported()
	{
		GameServicesUtils.acceptQuest("q_kraken");
		// acceptQuest records no callback of its own. The query shows the quest as accepted.
		GameServicesUtils.queryQuest(Quests.SELECT_ALL_QUESTS, 0, true);
		idle();
		assertEquals(Quest.STATE_ACCEPTED, ((QuestBuffer) last()).get(0).getState());

		// A single increment completes the quest, and the engine gets quest completed with the
		// quest id.
		GameServicesUtils.incrementEvent("q_kraken", 1);
		idle();
		assertEquals("quest completed q_kraken", Engine.calls.get(1));
		GameServicesUtils.queryQuest(new int[] { Quests.SELECT_COMPLETED_UNCLAIMED }, 0, true);
		idle();
		// Completion also claims the quest, so none are left completed but unclaimed.
		assertEquals("claimed on completion", 0, ((QuestBuffer) last()).getCount());

		GameServicesUtils.queryEventList(true);
		idle();
		Event kraken = ((EventBuffer) last()).get(0);
		assertEquals("q_kraken", kraken.getEventId());
		// The event counter holds the single increment.
		assertEquals(1, kraken.getValue());

		GameServicesUtils.showQuestInterface(null);
		// The quest screen opens with request code 8008 and records no callback while it is open.
		assertEquals(8008, screen().requestCode);
		assertEquals(List.of("quests 0", "quest completed q_kraken", "quests 0", "events 0"), Engine.calls);
	}

	@Test
	public void googlePlusFriendsAndWallPosts()
	{
		GameServicesUtils.CallFriendsList();
		idle();
		assertEquals("friends 0", Engine.calls.get(0));
		List<?> friends = (List<?>) last();
		assertEquals(2, friends.size());
		// The second friend is checked by id and display name.
		assertEquals("local-player-3", ((Person) friends.get(1)).getId());
		assertEquals("Jack", ((Person) friends.get(1)).getDisplayName());

		GameServicesUtils.PostWall("Ahoy", "http://example.com/pirates", "content://media/external/images/media/7");
		ShadowActivity.IntentForResult post = screen();
		assertEquals(8006, post.requestCode);
		assertEquals("Ahoy", post.intent.getStringExtra(Intent.EXTRA_TEXT));
		// The text travels as EXTRA_TEXT and the image as a stream extra holding the given content
		// URI.
		assertEquals("content://media/external/images/media/7", post.intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		GameServicesUtils.onActivityResult(8006, Activity.RESULT_OK, null);
		// OK records wall 0, and canceled records wall 1.
		GameServicesUtils.onActivityResult(8006, Activity.RESULT_CANCELED, null);

		GameServicesUtils.OpenWall("http://example.com/pirates");
		// OpenWall starts an activity whose data is the given address, and reports nothing to the
		// engine.
		assertEquals("http://example.com/pirates", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(List.of("friends 0", "wall 0", "wall 1"), Engine.calls);
	}
}
