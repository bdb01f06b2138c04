package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;

/**
 * The web news: a JSON file {"id": ..., "url": ...}. It is new while its id differs from the last
 * one shown, which is kept in the shared preferences.
 */
public class WebNews implements CrossPromotionWrapper.Component
{
	private static final String TAG = "WebNews";
	private static final String PREFERENCES = "crosspromotion";
	private static final String LAST_SHOWN_ID = "webNewsLastShownId";

	private static WebNews sInstance = null;
	private static volatile boolean b_webNewsLoaded = false;
	public static volatile boolean b_webNewsDismissed = false;

	private String mFileName = null;
	private volatile String mId = null;
	private volatile String mUrl = null;

	public static synchronized WebNews getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new WebNews();
		}
		return sInstance;
	}

	void setFileName(String fileName)
	{
		mFileName = fileName;
	}

	@Override
	public void update(File directory)
	{
		File file = new File(directory, mFileName);
		if (!CrossPromotionWrapper.downloadFile(mFileName, file))
		{
			return;
		}
		try
		{
			JSONObject news = new JSONObject(CrossPromotionWrapper.read(file));
			String id = news.optString("id", "");
			String url = news.getString("url");
			mId = id;
			mUrl = url;
			b_webNewsLoaded = true;
		}
		catch (Exception e)
		{
			Log.w(TAG, "Bad web news: " + e);
		}
	}

	@Override
	public void unload(File directory)
	{
		mUrl = null;
		b_webNewsLoaded = false;
	}

	public boolean isNewsAvailable()
	{
		return mUrl != null && !mUrl.isEmpty();
	}

	public boolean hasNewWebNews()
	{
		Activity activity = CrossPromotionWrapper.getCurrentActivity();
		return isNewsAvailable() && !mId.equals(activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LAST_SHOWN_ID, null));
	}

	void show(Activity activity)
	{
		if (!isNewsAvailable())
		{
			return;
		}
		activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LAST_SHOWN_ID, mId).apply();
		Intent intent = new Intent(activity, WebNewsActivity.class);
		intent.putExtra("URL", mUrl);
		activity.startActivity(intent);
	}

	public static boolean GetWebNewsLoadedState()
	{
		return b_webNewsLoaded;
	}

	public static boolean GetWebNewsDismissedState()
	{
		return b_webNewsDismissed;
	}

	public static void ResetWebNewsLoadedState()
	{
		b_webNewsLoaded = false;
	}

	public static void ResetWebNewsDismissedState()
	{
		b_webNewsDismissed = false;
	}
}
