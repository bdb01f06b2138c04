package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * The urgent news: its JSON is saved as urgentNews.json, and the images its first object names in
 * imageUrl and imageUrlDlg beside it under their last path segment. Loaded once the JSON and the
 * dialog image are there.
 */
public class UrgentNews implements CrossPromotionWrapper.Component
{
	private static final String TAG = "UrgentNews";
	static final String FILE_NAME = "urgentNews.json";

	private static UrgentNews sInstance = null;
	private static volatile boolean b_urgentNewsLoaded = false;
	public static volatile boolean b_urgentNewsDismissed = false;

	private String mFileName = null;
	private final DataTrackeringListener mDataTrackingListener = new DataTrackeringListener()
	{
		@Override
		public void onLogEvent(String event)
		{
			Log.i(TAG, event);
		}

		@Override
		public void onLogEvent(String event, HashMap<String, String> parameters)
		{
			Log.i(TAG, event + " " + parameters);
		}
	};

	public static synchronized UrgentNews getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new UrgentNews();
		}
		return sInstance;
	}

	void setFileName(String fileName)
	{
		mFileName = fileName;
	}

	public DataTrackeringListener getDataTrackingListener()
	{
		return mDataTrackingListener;
	}

	@Override
	public void update(File directory)
	{
		File json = new File(directory, FILE_NAME);
		if (!CrossPromotionWrapper.downloadFile(mFileName, json))
		{
			return;
		}
		try
		{
			JSONObject news = new JSONArray(CrossPromotionWrapper.read(json)).getJSONObject(0);
			String image = news.optString("imageUrl", "");
			if (!image.isEmpty())
			{
				CrossPromotionWrapper.download(image, new File(directory, lastSegment(image)));
			}
			String dialogImage = news.optString("imageUrlDlg", "");
			File dialogImageFile = new File(directory, lastSegment(dialogImage));
			if (!dialogImage.isEmpty() && (CrossPromotionWrapper.download(dialogImage, dialogImageFile) || dialogImageFile.exists()))
			{
				b_urgentNewsLoaded = true;
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "Bad urgent news: " + e);
		}
	}

	/** UrgentNewsActivity closes itself without its JSON file. */
	@Override
	public void unload(File directory)
	{
		new File(directory, FILE_NAME).delete();
		b_urgentNewsLoaded = false;
	}

	private static String lastSegment(String url)
	{
		return url.substring(url.lastIndexOf('/') + 1);
	}

	void show(Activity activity)
	{
		Intent intent = new Intent(activity, UrgentNewsActivity.class);
		intent.putExtra("packageName", activity.getPackageName());
		activity.startActivity(intent);
	}

	public static boolean GetUrgentNewsLoadedState()
	{
		return b_urgentNewsLoaded;
	}

	public static boolean GetUrgentNewsDismissedState()
	{
		return b_urgentNewsDismissed;
	}

	public static void ResetUrgentNewsLoadedState()
	{
		b_urgentNewsLoaded = false;
	}

	public static void ResetUrgentNewsDismissedState()
	{
		b_urgentNewsDismissed = false;
	}
}
