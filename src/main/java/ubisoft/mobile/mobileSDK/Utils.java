package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calranor.assassin.pirates.SparkActivity;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers of the mobile SDK: logging, the game activity and facts about the device.
 */
public class Utils
{
	/** Where the game is in its lifecycle, as the push receiver needs to know it. */
	public enum MsdkState
	{
		MSDK_NOT_STARTED,
		MSDK_RUNNING,
		MSDK_PAUSED
	}

	/** An online service the SDK talks to. */
	public static class msdk_Service
	{
	}

	public static MsdkState msdkState = MsdkState.MSDK_NOT_STARTED;

	private static final String TAG = "MobileSDK";

	/** Levels 0 to 4: verbose, debug, info, warning, error. */
	public static void Log(int level, String message)
	{
		LogT(TAG, level, message);
	}

	public static void LogT(String tag, int level, String message)
	{
		android.util.Log.println(android.util.Log.VERBOSE + Math.max(0, Math.min(level, 4)), tag, String.valueOf(message));
	}

	public static Activity GetGameActivity()
	{
		return SparkActivity.thiz;
	}

	public static Context GetAppContext()
	{
		return SparkActivity.thiz.getApplicationContext();
	}

	/** The package's launcher activity class; found without any activity running. */
	public static Class<?> GetGameActivityClass(Context context)
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null)
		{
			return null;
		}
		try
		{
			return Class.forName(launch.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	public static String getTimezone()
	{
		return TimeZone.getDefault().getID();
	}

	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getDeviceGameVersion()
	{
		try
		{
			Context context = GetAppContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static String getProxyName()
	{
		return System.getProperty("http.proxyHost");
	}

	/** The system proxy's port, -1 when none is set. */
	public static int getProxyPort()
	{
		String host = getProxyName();
		String port = System.getProperty("http.proxyPort");
		if (host == null || host.isEmpty())
		{
			return -1;
		}
		try
		{
			return port == null ? 80 : Integer.parseInt(port);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
