/*
 * Drives FacebookBindingsCommunication inside a Robolectric SparkActivity, where the Facebook
 * dialogs are the stubbed WebDialog and FacebookDialog, and checks what reaches the game engine.
 * The Engine shadow replaces the two FacebookBindings callbacks and writes each call as a string
 * into a shared list. The tests compare that list with the expected codes: 0 for sent or posted, 1
 * for cancelled, 2 for failed. The calls under test show their dialogs through the main looper, so
 * the helpers idle it before reading the latest dialog and after each click. Shares and the wall
 * are checked through the intents the activity's shadow records.
 */
package ubisoft.mobile.mobileSDK.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.calranor.assassin.pirates.SparkActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import ubisoft.mobile.mobileSDK.FacebookBindings;
import ubisoft.mobile.mobileSDK.social.communication.Invitation;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookBindingsCommunicationTest.Engine.class)
public class FacebookBindingsCommunicationTest
{
	/** The engine's side of Facebook. */
	@Implements(FacebookBindings.class)
	public static class Engine
	{
		/**
		 * Static because the shadowed callbacks are static, and cleared before each test so that
		 * entries from an earlier test don't count.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void FacebookInviteCallback(int result, String requestId, Vector<String> ids)
		{
			// Logged as "invite <result>", then " request" when a request id came back and the id
			// list when recipients came back; a send to 111 and 333 gives "invite 0 request [111,
			// 333]".
			calls.add("invite " + result + (requestId != null ? " request" : "") + (ids != null ? " " + ids : ""));
		}

		@Implementation
		protected static void FacebookRequestDialogCallback(int result)
		{
			// The feed test shows that OpenFeedDialog reports through this callback, which is why
			// it is labelled "feed".
			calls.add("feed " + result);
		}
	}

	private SparkActivity game;

	@Before
	public void start()
	{
		Engine.calls.clear();
		game = Robolectric.buildActivity(SparkActivity.class).setup().get();
	}

	private static WebDialog shownDialog()
	{
		// Runs the tasks that the call under test posted, so its dialog is showing before it is
		// read as the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return (WebDialog) ShadowDialog.getLatestDialog();
	}

	private static void send(WebDialog dialog)
	{
		// The stub's positive button completes with a made-up answer: a new request id plus the
		// "to" recipients, or a post id.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(WebDialog dialog)
	{
		// A dialog acts on back at the key-up that follows a tracked key-down, so both events are
		// needed to cancel it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Invitation.msdk_Recipient friend(String id)
	{
		Invitation.msdk_Recipient recipient = new Invitation.msdk_Recipient();
		recipient.userId = id;
		return recipient;
	}

	@Test
	public void appRequestsReportSentAndCancelled()
	{
		Invitation.msdk_InvitationRequest request = new Invitation.msdk_InvitationRequest();
		request.message = "Join my crew";
		// The null entry is skipped, so "to" below holds only 111 and 333, joined by a comma.
		request.recipients = new Invitation.msdk_Recipient[] { friend("111"), null, friend("333") };
		request.extras = new LinkedHashMap<>();
		request.extras.put("gift", "gold");
		request.extras.put("amount", "5");

		FacebookBindingsCommunication.CallSendRequest(request);
		WebDialog dialog = shownDialog();
		assertEquals("111,333", dialog.getParameters().getString("to"));
		// Extras become a JSON-like string in insertion order, which the LinkedHashMap keeps, with
		// ", " between pairs.
		assertEquals("{\"gift\":\"gold\", \"amount\":\"5\"}", dialog.getParameters().getString("data"));
		send(dialog);

		FacebookBindingsCommunication.CallSendRequest(request);
		// Back cancels the second dialog, which is reported as 1 with no request id and no
		// recipients.
		back(shownDialog());
		assertEquals(List.of("invite 0 request [111, 333]", "invite 1"), Engine.calls);
	}

	@Test
	public void requestDialogResultCodes()
	{
		// The array alternates keys and values, giving k1→v1 and k2→v2.
		FacebookBindingsCommunication.OpenFacebookRequestDialog("Help me", "Crew", new String[] { "k1", "v1", "k2", "v2" });
		WebDialog dialog = shownDialog();
		assertEquals("{\"k1\":\"v1\", \"k2\":\"v2\"}", dialog.getParameters().getString("data"));
		send(dialog);

		FacebookBindingsCommunication.OpenFacebookShareDialog("Look", "Share", null);
		// The share dialog also reports through the invite callback. Error code 4201 counts as a
		// cancel (1), while code 100 and the plain FacebookException below count as failures (2).
		shownDialog().complete(null, new FacebookServiceException(new FacebookRequestError(4201, "User canceled"), "canceled"));
		FacebookBindingsCommunication.OpenFacebookRequestDialog("Help me", "Crew", null);
		shownDialog().complete(null, new FacebookServiceException(new FacebookRequestError(100, "Invalid parameter"), "invalid"));
		FacebookBindingsCommunication.CallGetRequests(null);
		shownDialog().complete(null, new FacebookException("network down"));
		FacebookBindingsCommunication.CallGetRequests(null);
		// An empty answer carries neither an error nor a request id, and the expected list shows
		// it counted as 1.
		shownDialog().complete(new Bundle(), null);

		assertEquals(List.of("invite 0 request", "invite 1", "invite 2", "invite 2", "invite 1"), Engine.calls);
	}

	@Test
	public void feedPostsReportPostedCancelledAndFailed()
	{
		Bundle post = new Bundle();
		post.putString("name", "I beat the Kraken");
		FacebookBindingsCommunication.OpenFeedDialog(post);
		send(shownDialog());
		FacebookBindingsCommunication.OpenFeedDialog(post);
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FacebookBindingsCommunication.OpenFeedDialog(post);
		shownDialog().complete(null, new FacebookException("network down"));
		assertEquals(List.of("feed 0", "feed 1", "feed 2"), Engine.calls);
	}

	@Test
	public void sharesAPictureOrALink() throws Exception
	{
		// uiHelper is static and may still hold calls from earlier tests, so only the growth is
		// checked.
		int pendingBefore = FacebookBindings.uiHelper.getPendingCalls().size();
		File picture = new File(game.getCacheDir(), "screenshot.png");
		picture.createNewFile();
		Bundle photo = new Bundle();
		// A "pictureLocal" path selects the photo share, which sends the one file as
		// ACTION_SEND_MULTIPLE with its file Uri.
		photo.putString("pictureLocal", picture.getPath());
		assertTrue(FacebookBindingsCommunication.OpenShareDialog(photo, "caption"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent shared = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
		assertEquals(List.of(Uri.fromFile(picture)), shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		Bundle link = new Bundle();
		// Without a local picture, "link" and "caption" go into a link share whose request code is
		// 8007.
		link.putString("link", "http://example.com/pirates");
		link.putString("caption", "Set sail");
		assertTrue(FacebookBindingsCommunication.OpenShareDialog(link, "caption"));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult linkShare = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(8007, linkShare.requestCode);
		assertEquals("http://example.com/pirates", linkShare.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Set sail", linkShare.intent.getStringExtra("caption"));
		// Both shares were presented and tracked, adding exactly two pending calls.
		assertEquals(2, FacebookBindings.uiHelper.getPendingCalls().size() - pendingBefore);
	}

	@Test
	public void openGraphStoriesCarryTheirObjectUnlessAppOwned() throws Exception
	{
		// Action pairs become action properties, with empty values dropped. Object pairs named
		// "og:title" and "og:image" set the title and image list, and others, like "level", go
		// into the object's data.
		assertTrue(FacebookBindingsCommunication.OpenGraphActionShareDialog("pirates", "defeat", "boss",
				new String[] { "message", "Ha!", "place", "" }, new String[] { "og:title", "Kraken", "og:image", "http://example.com/k.png", "level", "3" }));
		shadowOf(Looper.getMainLooper()).idle();
		// The stub's Open Graph dialog puts the action's JSON into EXTRA_TEXT, which is parsed
		// back here.
		JSONObject action = new JSONObject(shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("pirates:defeat", action.getString("type"));
		assertEquals("Ha!", action.getString("message"));
		assertFalse("empty values are left out", action.has("place"));
		JSONObject boss = action.getJSONObject("boss");
		// The object's type is the namespace plus the object name, just as the action's type is
		// the namespace plus the action name.
		assertEquals("pirates:boss", boss.getString("type"));
		assertEquals("Kraken", boss.getString("title"));
		assertEquals("http://example.com/k.png", boss.getJSONArray("image").getString(0));
		assertEquals("3", boss.getJSONObject("data").getString("level"));

		// Passing the object's name, "boss", among the action pairs makes its value, a URL, the
		// object instead of a built one.
		FacebookBindingsCommunication.OpenGraphActionShareDialog("pirates", "defeat", "boss", new String[] { "boss", "http://example.com/boss/1" }, new String[] { "og:title", "Kraken" });
		shadowOf(Looper.getMainLooper()).idle();
		action = new JSONObject(shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("app-owned: the action names its object", "http://example.com/boss/1", action.getString("boss"));
	}

	@Test
	public void theWallOpensInTheFacebookAppWhenInstalled()
	{
		// Without the Facebook app installed, the page URL itself is opened.
		FacebookBindingsCommunication.OpenWall("http://www.facebook.com/pirates");
		assertEquals("http://www.facebook.com/pirates", shadowOf(game).getNextStartedActivity().getDataString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).installPackage(facebook);
		FacebookBindingsCommunication.OpenWall("http://www.facebook.com/pirates");
		assertEquals("fb://facewebmodal/f?href=http%3A%2F%2Fwww.facebook.com%2Fpirates", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
