/*
 * Obtains the device's coordinates through Google Play services' fused location provider and turns
 * them into a street address with the platform Geocoder, for callers that poll flags rather than
 * receive callbacks. The constructor builds the location request and API client, and connect()
 * starts the connection. startGeoLocationUpdates(true) asks for updates; if the client is not yet
 * connected, onConnected repeats the request once it is. The first onLocationChanged stops updates
 * and launches GetAddressTask, which stores the first Geocoder match in mCurrentAddress and then
 * sets mLocationUpdated. Callers check getLocationUpdateStatus, read the Get* accessors, and call
 * ResetLocationUpdatedState before the next lookup.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.calranor.assassin.pirates.SparkActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Geolocation implements
		LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
    // Constants
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * The product is computed in int and then widened: 1000 * 5 = 5000 ms between regular updates.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    public static final int FAST_CEILING_IN_SECONDS = 1;
    /**
     * 1000 * 1 = 1000 ms, the shortest spacing at which the provider may deliver updates to this
     * listener.
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;
    /**
     * Request code passed to startResolutionForResult in onConnectionFailed; the resolution's
     * outcome returns to the activity's onActivityResult with this code.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    
    /**
     * Runs the reverse-geocoding step off the UI thread. It is an inner class so it can write
     * mCurrentAddress and mLocationUpdated of the enclosing Geolocation.
     */
    protected class GetAddressTask extends AsyncTask<Location, Void, String>
    {
    	private Context mLocalContext;
    	
    	public GetAddressTask(Context context)
    	{
    		super();
    		mLocalContext = context;
    	}

		/**
		 * Only params[0] is geocoded, and at most one address is requested. Each failure returns
		 * "exception", an empty result returns "not_found", and a match is stored before "found"
		 * is returned. onPostExecute ignores this string.
		 */
		@Override
		protected String doInBackground(Location... params)
		{
    		List<Address> addresses = null;
    		Geocoder geocoder = new Geocoder(mLocalContext, Locale.getDefault());
    		Location location = params[0];
    		
    		try
    		{
    			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    		}
    		catch (IOException ioException)
    		{
    			// Log here resolves to this package's Log class, not android.util.Log, so these
    			// calls write nothing; the stack trace is still printed.
    			Log.e("Spark2", "IO Exception in Geocoder.getFromLocation()");
    			ioException.printStackTrace();
    			return "exception";
    		}
    		catch (IllegalArgumentException illegalArgumentException)
    		{
    			Log.e("Spark2", "Illegal arguments: Latitude " + location.getLatitude() + " Longitude " + location.getLongitude());
    			illegalArgumentException.printStackTrace();
    			return "exception";
    		}
    		catch (Exception exception)
    		{
    			Log.e("Spark2", "Exception in Geocoder.getFromLocation()");
    			exception.printStackTrace();
    			return "exception";
    		}
    		
    		// A null or empty list leaves mCurrentAddress unchanged, so an address from an earlier
    		// lookup remains unless ResetLocationUpdatedState cleared it.
    		if (addresses != null && addresses.size() > 0)
    		{
    			mCurrentAddress = addresses.get(0);
    			return "found";
    		}

    		return "not_found";
		}
		
		/**
		 * Sets the completion flag whatever the result, so getLocationUpdateStatus turns true even
		 * when nothing was found.
		 */
		@Override
	    protected void onPostExecute(String result)
	    {
			mLocationUpdated.set(true);
	    }
    }
    
    public Geolocation()
    {
    	initGeoLocation();
    }

	private GoogleApiClient mGoogleApiClient; // Store the current location client
	private LocationRequest mLocationRequest; // Stores parameters for requests to the FusedLocationProviderApi

	private AtomicBoolean mUpdatesRequested = null; // Stores whether or not periodic location updates have been requested
	private AtomicBoolean mLocationCoordsUpdated = null;// Stores whether or not the location coordinates have been updated.
	private AtomicBoolean mLocationUpdated = null; // Store whether or not the location, i.e. the address, has been retrieved
	private Address mCurrentAddress = null; // Stores the address resolved from the last received location

	/**
	 * Holds the most recently constructed Geolocation; the UI-thread runnables pass it as the
	 * LocationListener for both registration and removal.
	 */
	private static Geolocation instance = null;
	
	/**
	 * Skips the lookup when no Geocoder backend exists; isPresent is only called on API 9 and
	 * later, where it is available. Google Play services must also report SUCCESS. Each call
	 * starts one GetAddressTask.
	 */
	private void getAddress(Location location)
	{
		if (Build.VERSION.SDK_INT >= 9 && !Geocoder.isPresent())
		{
			Log.i("Spark2", "Cannot get address. No geocoder available.");
		}
		else
		{
			if (servicesConnected())
			{
				new GetAddressTask(SparkActivity.thiz).execute(location);
			}
		}
	}
	
	/**
	 * Only builds the client; connect() must be called separately before updates can flow.
	 */
	private void initGeoLocation()
	{
		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Set the update interval to 5 seconds
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
		
		// Set up flags (no updates requested, no location updated)
		mUpdatesRequested = new AtomicBoolean(false);
		mLocationCoordsUpdated = new AtomicBoolean(false);
		mLocationUpdated = new AtomicBoolean(false);
		mCurrentAddress = null;
		
		// Create a new Location Client for retrieving location
		mGoogleApiClient = new GoogleApiClient.Builder(SparkActivity.thiz)
        	.addApi(LocationServices.API)
        	.addConnectionCallbacks(this)
        	.addOnConnectionFailedListener(this)
        	.build();
		
		instance = this;
	}
    
    /**
     * Checks only that Google Play services is usable on the device, not that mGoogleApiClient is
     * connected.
     */
    private boolean servicesConnected()
    {
    	boolean servicesAvailable = false;
    	
    	// Check that Google Play services is available
    	if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SparkActivity.thiz) == ConnectionResult.SUCCESS)
    	{
    		Log.d("Spark2", "Google Play services is available");
    		// Set variable to specify that we can attach to services
    		servicesAvailable = true;
    	}
    	else
    	{
    		Log.d("Spark2", "Google Play services is not available");
    	}

    	return servicesAvailable;
    }

    /**
     * Posts to the UI thread so the listener is registered from a thread with a Looper, which the
     * listener-only requestLocationUpdates overload uses for delivery. While disconnected nothing
     * is requested; onConnected retries when mUpdatesRequested is true.
     */
    private void startPeriodicUpdates()
    {
    	SparkActivity.thiz.runOnUiThread(new Runnable(){
    		public void run()
    		{
    			if (mGoogleApiClient.isConnected())
    			{
			    	LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, instance);
		    	}
    		}
    	});
    }
    
    /**
     * Also posted to the UI thread, so it runs after any start request posted before it. Removal
     * is skipped while disconnected.
     */
    private void stopPeriodicUpdates()
    {
    	SparkActivity.thiz.runOnUiThread(new Runnable(){
    		public void run()
    		{
    			if (mGoogleApiClient.isConnected())
    			{
    				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, instance);
    			}
    		}
    	});
    }

	/**
	 * Each Get* accessor returns "not_found" while no address is stored. With an address stored,
	 * the returned field may still be null if the Geocoder left it empty.
	 */
	public String GetCity()
	{
		return mCurrentAddress != null ? mCurrentAddress.getLocality() : "not_found";
	}
	
	public String GetCountry()
	{
		return mCurrentAddress != null ? mCurrentAddress.getCountryName() : "not_found";
	}
	
	public String GetCountryCode()
	{
		return mCurrentAddress != null ? mCurrentAddress.getCountryCode() : "not_found";
	}
	
	/**
	 * Returns the postal code as an int, or 0 when unknown. For example, "75008" gives 75008,
	 * while "SW1A 1AA" fails to parse and gives 0.
	 */
	public int GetPostalCode()
	{
		if (mCurrentAddress != null && mCurrentAddress.getPostalCode() != null)
		{
			try
			{
				return Integer.parseInt(mCurrentAddress.getPostalCode());
			}
			catch (NumberFormatException e)
			{
				// Non-numeric postal codes are reported as unknown
				return 0;
			}
		}
		return 0;
	}
	
	public String GetState()
	{
		return mCurrentAddress != null ? mCurrentAddress.getAdminArea() : "not_found";
	}
	
	public String GetStreet()
	{
		return mCurrentAddress != null ? mCurrentAddress.getThoroughfare() : "not_found";
	}
	
	/**
	 * Lets the caller wait for the next onLocationChanged; it does not request new updates.
	 */
	public void ResetLocationCoordsUpdatedState()
	{
		mLocationCoordsUpdated.set(false);
	}
	
	/**
	 * Clearing the address too makes the Get* accessors return "not_found" until the next
	 * GetAddressTask stores a match.
	 */
	public void ResetLocationUpdatedState()
	{
		mLocationUpdated.set(false);
		mCurrentAddress = null;
	}
	
	public void connect()
	{
		mGoogleApiClient.connect();
	}
	
	public void disconnect()
	{
		mGoogleApiClient.disconnect();
	}
	
	/**
	 * Reads the provider's last known fix directly, independent of the update flags, and returns
	 * {0, 0} when there is no fix.
	 */
	public double[] getLatLng()
	{
		Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (currentLocation != null)
		{
        	double lat = currentLocation.getLatitude();
        	double lng = currentLocation.getLongitude();
	        return new double[]{lat, lng};
		}
		return new double[]{0, 0};
	}
	
	public boolean getLocationCoordsUpdateStatus()
	{
		return mLocationCoordsUpdated.get();
	}
	
	public boolean getLocationUpdateStatus()
	{
		return mLocationUpdated.get();
	}
	
	/**
	 * Resumes a request made before the connection existed, since startGeoLocationUpdates(true)
	 * while disconnected only set the flag.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		if(mUpdatesRequested.get())
		{
			startGeoLocationUpdates(true);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
        if(connectionResult.hasResolution())
        {
    		try
    		{
    			connectionResult.startResolutionForResult(SparkActivity.thiz, CONNECTION_FAILURE_RESOLUTION_REQUEST);
    		}
    		catch (IntentSender.SendIntentException e)
    		{
    			e.printStackTrace();
    		}
        }
		else
		{
			Log.d("Spark2","onConnectionFailed " + String.valueOf(connectionResult.getErrorCode()));
	   }
	}

	/**
	 * Labels the two known causes for the log, and any other value stays "UNKNOWN_CAUSE". No
	 * reconnect is attempted here.
	 */
	@Override
	public void onConnectionSuspended(int cause)
	{
		// The connection to Google Play services was lost for some reason.
		String text = "UNKNOWN_CAUSE";
		switch (cause)
		{
			case CAUSE_SERVICE_DISCONNECTED:
				text = "CAUSE_SERVICE_DISCONNECTED";
				break;
			case CAUSE_NETWORK_LOST:
				text = "CAUSE_NETWORK_LOST";
				break;
		}
		Log.d("Spark2", "onConnectionSuspended: " + text);
	}

	/**
	 * Handles a single fix per request because updates are stopped at once; another fix needs
	 * startGeoLocationUpdates(true) again.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		mLocationCoordsUpdated.set(true);
		// Stop location polling
		startGeoLocationUpdates(false);
		getAddress(location);
	}

	/**
	 * The flag is stored before acting so that a later onConnected knows whether to start updates;
	 * false both stops updates and cancels a deferred start.
	 */
	public void startGeoLocationUpdates(boolean unlocked)
	{
		mUpdatesRequested.set(unlocked);
		if (mUpdatesRequested.get())
		{
			startPeriodicUpdates();
		}
		else
		{
			stopPeriodicUpdates();
		}
	}
}
