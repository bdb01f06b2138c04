/*
 * Drives the cross-promotion components through MagnetJava against a local HTTP server that
 * answers from the files map. Each test loads fixed JSON and PNG files into the map, resets the
 * loaded and dismissed flags, starts SparkActivity and then calls MagnetInitialize. The downloads
 * finish on other threads, so waitFor polls the flags. The checks pair flag mode 1 with urgent
 * news, mode 2 with web news and mode 3 with the info badge. The activities the components start
 * are built from the intents Robolectric recorded, and their views are clicked directly.
 */
package com.calranor.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calranor.assassin.pirates.SparkActivity;
import com.sun.net.httpserver.HttpServer;

import org.calranor.geea.spark2.MagnetJava;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MagnetTest
{
	/** The cross-promotion server the string resource names, on this machine. */
	private static HttpServer server;
	/**
	 * Request path to response body; a concurrent map because the server's threads read it while
	 * the test thread rewrites it.
	 */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final String SERVER = "http://localhost:8765";

	private SparkActivity game;

	@BeforeClass
	public static void serve() throws Exception
	{
		// Port 8765 has to match SERVER; backlog 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends a 404 with no body.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null)
			{
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	private static byte[] png(int width, int height) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank image; only its size matters, e.g. the 200x100 dialog image sets the scaling
		// checked below.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static void text(String path, String content)
	{
		files.put(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * One urgent entry with three buttons placed in dialog-image pixels; the third has no
	 * targetUrl, so its button gets a null tag and only closes.
	 */
	private static final String URGENT = "[{\"imageUrl\": \"" + SERVER + "/img/link.png\", \"imageUrlDlg\": \"" + SERVER + "/img/dialog.png\", \"buttons\": 3,"
			+ " \"x1\": 10, \"y1\": 20, \"width1\": 50, \"height1\": 30, \"targetUrl1\": \"http://example.com/game1\","
			+ " \"x2\": 100, \"y2\": 20, \"width2\": 50, \"height2\": 30, \"targetUrl2\": \"http://example.com/game2\","
			+ " \"x3\": 180, \"y3\": 0, \"width3\": 20, \"height3\": 20}]";

	@Before
	public void start() throws Exception
	{
		// The map is static, so each test starts from the default files.
		files.clear();
		text("/100/pirates/urgent.json", URGENT);
		files.put("/img/link.png", png(10, 10));
		files.put("/img/dialog.png", png(200, 100));
		text("/100/pirates/web.json", "{\"id\": \"w1\", \"url\": \"http://example.com/news\"}");
		files.put("/100/pirates/badge.png", png(32, 32));
		text("/100/pirates/config.json", "{}");
		// The flags for all three modes are cleared so that one test's state does not carry into
		// the next.
		for (int mode = 1; mode <= 3; mode++)
		{
			MagnetJava.ResetMagnetLoadedState(mode);
			MagnetJava.ResetMagnetDismissedState(mode);
		}
		game = Robolectric.buildActivity(SparkActivity.class).setup().get();
		// Clears the "crosspromotion" preferences before MagnetInitialize runs.
		game.getSharedPreferences("crosspromotion", 0).edit().clear().commit();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 500 polls 10 ms apart, about 5 s; the final assert fails the test on a timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void initialize() throws InterruptedException
	{
		// "100" and "pirates" form the served paths, e.g. /100/pirates/urgent.json.
		MagnetJava.MagnetInitialize("100", "pirates", "urgent.json", "web.json", "badge.png", "config.json");
		waitFor(() -> MagnetJava.GetMagnetLoadedState(1) && MagnetJava.GetMagnetLoadedState(2) && MagnetJava.GetMagnetLoadedState(3));
	}

	private ActivityController<UrgentNewsActivity> openUrgentNews()
	{
		MagnetJava.ShowUrgentNews();
		// The intent is reused to build the activity, so it carries the same extras.
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(UrgentNewsActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UrgentNewsActivity.class, started).setup();
	}

	@Test
	public void urgentNewsOpensAButtonsTargetOrCloses() throws Exception
	{
		initialize();
		assertFalse(MagnetJava.GetMagnetDismissedState(1));
		File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.calranor.assassin.pirates");
		assertTrue(new File(folder, "urgentNews.json").exists());
		assertTrue(new File(folder, "link.png").exists());

		ActivityController<UrgentNewsActivity> urgent = openUrgentNews();
		FrameLayout frame = (FrameLayout) urgent.get().mFrameLayout;
		// The dialog image first, then one button per entry.
		assertEquals(4, frame.getChildCount());
		ImageView dialog = (ImageView) frame.getChildAt(0);
		int screenWidth = urgent.get().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = urgent.get().getWindowManager().getDefaultDisplay().getHeight();
		// The smaller screen side, less a tenth, is shared by the image's matching side: a
		// 320-wide portrait screen gives (320 - 32) / 200 = 1.44, a 288-pixel-wide image.
		float ratio = Math.min(screenWidth, screenHeight) == screenWidth ? (screenWidth - screenWidth / 10) / 200f : (screenHeight - screenHeight / 10) / 100f;
		int scaledWidth = (int) (ratio * 200);
		assertEquals(scaledWidth, dialog.getDrawable().getIntrinsicWidth());
		Button second = (Button) frame.getChildAt(2);
		// Each button stands on screen over its region of the painted image.
		int[] image = new int[2], button = new int[2];
		dialog.getLocationOnScreen(image);
		second.getLocationOnScreen(button);
		// Button 2 sits at x 100 in image pixels, so 144 screen pixels right of the image at ratio
		// 1.44; a delta of 1 absorbs rounding.
		assertEquals(image[0] + 100 * ratio, button[0], 1);
		assertEquals(image[1] + 20 * ratio, button[1], 1);
		assertEquals("http://example.com/game2", second.getTag());
		assertNull("the last button closes", frame.getChildAt(3).getTag());

		// The first button opens its target with ACTION_VIEW and finishes the activity.
		frame.getChildAt(1).performClick();
		Intent browse = shadowOf(urgent.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com/game1", browse.getDataString());
		assertTrue(urgent.get().isFinishing());
		urgent.destroy();
		// The dismissed flag is read after destroy.
		assertTrue(MagnetJava.GetMagnetDismissedState(1));

		MagnetJava.ResetMagnetDismissedState(1);
		urgent = openUrgentNews();
		// With the dismissed flag cleared the screen opens again, and the closing button finishes
		// it without starting anything.
		urgent.get().mFrameLayout.getChildAt(3).performClick();
		assertNull(shadowOf(urgent.get()).getNextStartedActivity());
		assertTrue(urgent.get().isFinishing());
	}

	@Test
	public void urgentNewsWithoutADialogImageClosesItself() throws Exception
	{
		// An entry without imageUrlDlg: urgent news never counts as loaded, while web news still
		// loads.
		text("/100/pirates/urgent.json", "[{\"imageUrl\": \"" + SERVER + "/img/link.png\", \"buttons\": 0}]");
		MagnetJava.MagnetInitialize("100", "pirates", "urgent.json", "web.json", "badge.png", "config.json");
		waitFor(() -> MagnetJava.GetMagnetLoadedState(2));
		assertFalse(MagnetJava.GetMagnetLoadedState(1));
		assertTrue(openUrgentNews().get().isFinishing());
	}

	@Test
	public void webNewsShowsItsPageOnceAndSeesANewOne() throws Exception
	{
		initialize();
		assertTrue(MagnetJava.HaveWebNews());
		// New while the page has not been shown.
		assertTrue(MagnetJava.CheckWebNews());
		MagnetJava.ShowWebNews();
		assertFalse("shown, so no longer new", MagnetJava.CheckWebNews());

		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("http://example.com/news", started.getStringExtra("URL"));
		ActivityController<WebNewsActivity> page = Robolectric.buildActivity(WebNewsActivity.class, started).setup();
		View content = ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
		// The close button is the first child of the first child of the content view.
		Button close = (Button) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(0);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertTrue(page.get().isFinishing());
		page.destroy();
		assertTrue(MagnetJava.GetMagnetDismissedState(2));

		// A failed download or a bad file keeps what was loaded; the next one after the interval is seen.
		files.remove("/100/pirates/web.json");
		// The short second interval and the true second flag match web news, the one component
		// this part changes; the sleeps give it several refreshes.
		CrossPromotionWrapper.setUpdateTimeInterval(60000L, 50L, 60000L);
		CrossPromotionWrapper.startComponents(false, true, false);
		Thread.sleep(200);
		// With the file answering 404, the news loaded before stays and is still not new.
		assertTrue(MagnetJava.HaveWebNews());
		assertFalse(MagnetJava.CheckWebNews());
		text("/100/pirates/web.json", "{\"id\": \"week-33\"}");
		Thread.sleep(200);
		assertFalse("a file without url changes nothing", MagnetJava.CheckWebNews());
		// A new id with a url is seen as new again.
		text("/100/pirates/web.json", "{\"id\": \"w2\", \"url\": \"http://example.com/news2\"}");
		waitFor(MagnetJava::CheckWebNews);
	}

	@Test
	public void theInfoBadgeShowsOverTheGameAndOpensTheWebNews() throws Exception
	{
		initialize();
		MagnetJava.ShowInfoBadge();
		// The badge is added through the main looper, so it is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The badge is the last child added to the content view.
		View badge = content.getChildAt(content.getChildCount() - 1);
		assertTrue(badge instanceof ImageView);

		badge.performClick();
		assertTrue(MagnetJava.GetMagnetDismissedState(3));
		assertEquals(WebNewsActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());

		MagnetJava.HideInfoBadge();
		shadowOf(Looper.getMainLooper()).idle();
		// HideInfoBadge detaches the badge from its parent.
		assertNull(badge.getParent());
	}

	@Test
	public void theConfigSwitchesAComponentOff() throws Exception
	{
		initialize();
		// Only the badge is switched off; reloading clears its loaded flag while the other two
		// stay set.
		text("/100/pirates/config.json", "{\"infoBadge\": false}");
		CrossPromotionWrapper.startComponents(true, true, true);
		waitFor(() -> !MagnetJava.GetMagnetLoadedState(3));
		assertTrue(MagnetJava.GetMagnetLoadedState(1) && MagnetJava.GetMagnetLoadedState(2));

		ViewGroup content = game.findViewById(android.R.id.content);
		int views = content.getChildCount();
		MagnetJava.ShowInfoBadge();
		shadowOf(Looper.getMainLooper()).idle();
		// Content's child count is unchanged, so no badge was added.
		assertEquals("what it loaded before stays hidden", views, content.getChildCount());
	}
}
