/*
 * Checks SocketJava.getLocalAddress against the type of the active network. On Wi-Fi it returns
 * the WifiManager's address as dotted text. On a mobile network it returns either null or a
 * non-loopback interface address of the machine running the test. With no active network it
 * returns null.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SocketJavaTest
{
	private SparkActivity activity;
	private ConnectivityManager connectivity;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(SparkActivity.class).setup().get();
		connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void network(int type)
	{
		// Makes a connected network of the given ConnectivityManager type the active one.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void givesTheWifiAddressAsDottedText() throws Exception
	{
		network(ConnectivityManager.TYPE_WIFI);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The four bytes should come back in the same order, joined by dots.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 10, 1, 2, 30 }));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("10.1.2.30", SocketJava.getLocalAddress());
	}

	@Test
	public void givesAnotherInterfacesAddressOnAMobileNetworkAndNullWithout() throws Exception
	{
		network(ConnectivityManager.TYPE_MOBILE);
		String address = SocketJava.getLocalAddress();
		// The test machine may have no usable interface, so null is accepted here. Otherwise the
		// address must belong to one of the machine's non-loopback interfaces.
		if (address != null)
		{
			boolean found = false;
			for (NetworkInterface candidate : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress a : Collections.list(candidate.getInetAddresses()))
				{
					found |= !candidate.isLoopback() && a.getHostAddress().equals(address);
				}
			}
			assertTrue(address, found);
		}

		// With no active network the result is null, whatever interfaces the machine has.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(SocketJava.getLocalAddress());
	}
}
