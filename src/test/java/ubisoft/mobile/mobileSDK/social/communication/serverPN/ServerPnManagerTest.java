/*
 * Checks ServerPnManager.Register against two things: a local HTTP server that records each
 * request's raw query and answers with whatever `status` holds, and the SharedPreferences of a
 * Robolectric SparkActivity where the registration id and app version are cached. The tests show
 * that an accepted id is stored, that a stored id is still used when the server fails, that a
 * refused id is not stored, and that a stored id saved under another app version is replaced.
 * JUnit makes a new instance for each test, so `queries` and `status` start fresh and every test
 * gets its own server and port.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.calranor.assassin.pirates.SparkActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServerPnManagerTest
{
	/** The push server: answers every request with the status set here. */
	private HttpServer server;
	/**
	 * Volatile because the handler reads it on the server's thread while the test thread changes
	 * it between calls.
	 */
	private volatile int status = 200;
	/**
	 * Filled in request order, so index 0 is the first Register of the current test.
	 */
	private final List<String> queries = new ArrayList<>();
	private SparkActivity activity;
	private String uri;

	@Before
	public void start() throws Exception
	{
		// Port 0 lets the system pick a free port, which the uri below reads back from
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/push", exchange -> {
			// The handler runs on the server's own thread, so the list is changed only under its
			// lock.
			synchronized (queries)
			{
				// The raw query keeps its percent-encoding, so the assertions compare the
				// parameters exactly as they were sent.
				queries.add(exchange.getRequestURI().getRawQuery());
			}
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			// Only the status code varies between calls; the two-byte "ok" body stays the same.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/push";
		activity = Robolectric.buildActivity(SparkActivity.class).setup().get();
	}

	@After
	public void stop()
	{
		// A delay of 0 stops the server at once instead of waiting for open exchanges.
		server.stop(0);
	}

	private SharedPreferences cache()
	{
		// The preference file from which the tests read back the cached id and version.
		return activity.getSharedPreferences("SparkActivity", Context.MODE_PRIVATE);
	}

	private static String enc(String value) throws Exception
	{
		return URLEncoder.encode(value, "UTF-8");
	}

	@Test
	public void registersWithThePushServerAndCachesTheIdItAccepts() throws Exception
	{
		String id = ServerPnManager.Register("1234", uri, "pirates game", "device&1", "google play");
		// The expected id is "gcm-", then the first argument "1234", then "-" and the app package.
		assertEquals("gcm-1234-com.calranor.assassin.pirates", id);
		// Spaces travel as "+" and the "&" in the device id as "%26", so values can't split the
		// query. Timezone, model, device and language come from the host, while appversion and
		// msdk_version are fixed.
		assertEquals("action=register_device&productid=pirates+game&devicetype=google&deviceuid=device%261"
				+ "&gcm_regid=" + enc(id) + "&timezone=" + enc(TimeZone.getDefault().getID())
				+ "&os_model=" + enc(Build.MODEL) + "&os_device=" + enc(Build.DEVICE)
				+ "&lang=" + Locale.getDefault().getLanguage() + "&appversion=1.0&store=google+play&msdk_version=1.15h", queries.get(0));
		assertEquals(id, cache().getString("GCM_Registration_Id", ""));

		// The cached id is sent again, even to a server that now fails.
		status = 500;
		assertEquals(id, ServerPnManager.Register("1234", uri, "pirates game", "device&1", "google play"));
		// Two recorded queries mean the server was asked again with the same parameters, not
		// skipped.
		assertEquals(2, queries.size());
		assertEquals(queries.get(0), queries.get(1));
	}

	@Test
	public void anIdTheServerRefusesIsNotCachedAndANewVersionAsksAgain() throws Exception
	{
		status = 500;
		ServerPnManager.Register("1234", uri, "p", "d", "s");
		// After a 500 answer nothing is written under the id key.
		assertFalse(cache().contains("GCM_Registration_Id"));

		status = 200;
		// Version 99 differs from the app's version 1 checked below, so the stored "old-id" must
		// not be reused.
		cache().edit().putString("GCM_Registration_Id", "old-id").putInt("GCM_App_Version", 99).commit();
		String id = ServerPnManager.Register("1234", uri, "p", "d", "s");
		assertEquals("gcm-1234-com.calranor.assassin.pirates", id);
		// Index 1 is this test's second request, the one that follows the refused first.
		assertTrue(queries.get(1).contains("gcm_regid=" + enc(id)));
		assertEquals(id, cache().getString("GCM_Registration_Id", ""));
		assertEquals(1, cache().getInt("GCM_App_Version", 0));
	}
}
