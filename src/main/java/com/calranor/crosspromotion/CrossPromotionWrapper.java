package com.calranor.crosspromotion;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.calranor.assassin.pirates.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the cross-promotion components: each started one downloads its file from
 * server/projectNumber/projectName/ into the app's folder on external storage, at once and again
 * every update interval, unless the config file switches it off: then it drops what it loaded.
 */
public class CrossPromotionWrapper
{
	private static final String TAG = "CrossPromotion";

	private static CrossPromotionWrapper sInstance = null;
	private static Activity sActivity = null;
	private static String sBaseUrl = null;
	private static String sConfigFileName = null;
	private static long sUrgentNewsInterval = 60000L;
	private static long sWebNewsInterval = 60000L;
	private static long sInfoBadgeInterval = 60000L;
	private static ScheduledExecutorService sScheduler = null;
	private static final List<ScheduledFuture<?>> sTasks = new ArrayList<>();

	public static synchronized CrossPromotionWrapper getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CrossPromotionWrapper();
		}
		return sInstance;
	}

	public void init()
	{
		synchronized (CrossPromotionWrapper.class)
		{
			if (sScheduler == null)
			{
				sScheduler = Executors.newSingleThreadScheduledExecutor();
			}
		}
		directory().mkdirs();
	}

	public static void setCurrentActivity(Activity activity)
	{
		sActivity = activity;
	}

	static Activity getCurrentActivity()
	{
		return sActivity;
	}

	public static void setURL(String projectNumber, String projectName, String urgentNewsFileName, String webNewsFileName, String infoBadgeFileName, String configFileName)
	{
		sBaseUrl = sActivity.getString(R.string.crossPromotionServer) + "/" + projectNumber + "/" + projectName + "/";
		UrgentNews.getInstance().setFileName(urgentNewsFileName);
		WebNews.getInstance().setFileName(webNewsFileName);
		InfoBadge.getInstance().setFileName(infoBadgeFileName);
		sConfigFileName = configFileName;
	}

	public static void setUpdateTimeInterval(long urgentNewsInterval, long webNewsInterval, long infoBadgeInterval)
	{
		sUrgentNewsInterval = urgentNewsInterval;
		sWebNewsInterval = webNewsInterval;
		sInfoBadgeInterval = infoBadgeInterval;
	}

	public static synchronized void startComponents(boolean urgentNews, boolean webNews, boolean infoBadge)
	{
		for (ScheduledFuture<?> task : sTasks)
		{
			task.cancel(false);
		}
		sTasks.clear();
		if (urgentNews)
		{
			schedule("urgentNews", UrgentNews.getInstance(), sUrgentNewsInterval);
		}
		if (webNews)
		{
			schedule("webNews", WebNews.getInstance(), sWebNewsInterval);
		}
		if (infoBadge)
		{
			schedule("infoBadge", InfoBadge.getInstance(), sInfoBadgeInterval);
		}
	}

	/** A component that downloads what it needs into the folder. */
	interface Component
	{
		void update(File directory);

		/** Forgets what was loaded, so that none of it shows. */
		void unload(File directory);
	}

	private static void schedule(final String configKey, final Component component, long interval)
	{
		sTasks.add(sScheduler.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (isSwitchedOn(configKey))
					{
						component.update(directory());
					}
					else
					{
						component.unload(directory());
					}
				}
				catch (RuntimeException e)
				{
					Log.e(TAG, configKey + ": " + e);
				}
			}
		}, 0, interval, TimeUnit.MILLISECONDS));
	}

	/** The config may switch a component off with {"key": false}; absent keys keep it on. */
	private static boolean isSwitchedOn(String configKey)
	{
		if (sConfigFileName == null || sConfigFileName.isEmpty())
		{
			return true;
		}
		File config = new File(directory(), sConfigFileName);
		downloadFile(sConfigFileName, config);
		try
		{
			return !config.exists() || new JSONObject(read(config)).optBoolean(configKey, true);
		}
		catch (Exception e)
		{
			return true;
		}
	}

	/** The folder UrgentNewsActivity reads: external storage/Android/data/package name. */
	static File directory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + sActivity.getPackageName());
	}

	static String read(File file) throws java.io.IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Downloads a file of the project's folder on the server; see download(URL, File). */
	static boolean downloadFile(String fileName, File target)
	{
		return fileName != null && download(sBaseUrl + fileName, target);
	}

	/** Downloads the URL into target; on failure target stays as it was. */
	static boolean download(String url, File target)
	{
		File partial = new File(target.getPath() + ".part");
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			target.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial))
			{
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, read);
				}
			}
			return partial.renameTo(target);
		}
		catch (Exception e)
		{
			Log.w(TAG, "Download failed: " + url + " " + e);
			partial.delete();
			return false;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/** Where the badge goes: corner 0 top left, 1 top right, 2 bottom left, 3 bottom right; margins and size in pixels (0: the image's size). */
	public static void setInfoBadgeParameters(int corner, int marginX, int marginY, int width, int height)
	{
		InfoBadge.getInstance().setParameters(corner, marginX, marginY, width, height);
	}

	public static void showUrgentNewsDialog()
	{
		UrgentNews.getInstance().show(sActivity);
	}

	public static void showWebNewsDialog()
	{
		WebNews.getInstance().show(sActivity);
	}

	public static void showInfoBadge()
	{
		InfoBadge.getInstance().show(sActivity);
	}

	public static void hideInfoBadge()
	{
		InfoBadge.getInstance().hide(sActivity);
	}
}
