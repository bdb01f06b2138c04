/*
 * Checks that Geolocation turns one simulated GPS fix into coordinates right away, and into an
 * address once the address lookup completes. A Geocoder shadow answers the lookup by latitude. The
 * test sets up the activity and grants fine-location permission before any Geolocation call. It
 * then pushes a fix through the shadowed LocationManager, idles the main looper to deliver it, and
 * polls for the address. Resetting both update flags clears the stored address, and a new start
 * followed by a second fix fills it again.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeolocationTest.Addresses.class)
public class GeolocationTest
{
	/** The geocoding service: Paris north of latitude 50, London south of it. */
	@Implements(Geocoder.class)
	public static class Addresses
	{
		@Implementation
		protected static boolean isPresent()
		{
			// Makes Geocoder.isPresent report true in these tests, whatever the test platform
			// would answer.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			Address address = new Address(Locale.getDefault());
			// Latitudes below 50, such as the first fix at 48.86, get the full Paris address.
			// Latitudes of 50 and above, such as 51.5, get London with only the city, country code
			// and postal code set.
			if (latitude < 50)
			{
				address.setLocality("Paris");
				address.setCountryName("France");
				address.setCountryCode("FR");
				address.setPostalCode("75001");
				address.setAdminArea("Ile-de-France");
				address.setThoroughfare("Rue de Rivoli");
			}
			else
			{
				address.setLocality("London");
				address.setCountryCode("GB");
				// A postal code with letters and a space, which the test expects GetPostalCode to
				// read as 0.
				address.setPostalCode("SW1A 1AA");
			}
			return Collections.singletonList(address);
		}
	}

	private static Location fix(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void waitForAddress(Geolocation geolocation) throws InterruptedException
	{
		// Polls up to 500 times, 5 ms apart, idling the main looper each round so posted results
		// get delivered. If it times out it simply returns, and the caller's assertion then fails.
		for (int i = 0; i < 500 && !geolocation.getLocationUpdateStatus(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void oneFixGivesItsAddress() throws Exception
	{
		SparkActivity activity = Robolectric.buildActivity(SparkActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));

		Geolocation geolocation = new Geolocation();
		geolocation.connect();
		geolocation.startGeoLocationUpdates(true);
		// Starting updates sets no coordinates by itself; only a delivered fix does.
		assertFalse(geolocation.getLocationCoordsUpdateStatus());

		locations.simulateLocation(fix(48.86, 2.34));
		// Idling the main looper hands the simulated fix to the registered listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(geolocation.getLocationCoordsUpdateStatus());
		assertTrue("one fix stops the updates", locations.getLocationUpdateListeners().isEmpty());
		// The coordinates are asserted right after delivery, but the address is polled for before
		// it is checked.
		waitForAddress(geolocation);
		assertTrue(geolocation.getLocationUpdateStatus());
		assertEquals("Paris", geolocation.GetCity());
		assertEquals("France", geolocation.GetCountry());
		assertEquals("FR", geolocation.GetCountryCode());
		// The postal code string 75001 comes back as the number 75001.
		assertEquals(75001, geolocation.GetPostalCode());
		assertEquals("Ile-de-France", geolocation.GetState());
		assertEquals("Rue de Rivoli", geolocation.GetStreet());
		assertArrayEquals(new double[] { 48.86, 2.34 }, geolocation.getLatLng(), 1e-9);

		geolocation.ResetLocationCoordsUpdatedState();
		geolocation.ResetLocationUpdatedState();
		assertFalse(geolocation.getLocationCoordsUpdateStatus());
		// After the reset the city reads not_found instead of the earlier Paris.
		assertEquals("not_found", geolocation.GetCity());

		// Updates have to be started again, since the first fix left no listener registered.
		geolocation.startGeoLocationUpdates(true);
		locations.simulateLocation(fix(51.5, -0.14));
		shadowOf(Looper.getMainLooper()).idle();
		waitForAddress(geolocation);
		assertEquals("London", geolocation.GetCity());
		assertEquals("a postal code that is no number reads 0", 0, geolocation.GetPostalCode());
	}
}
