package com.calranor.crosspromotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * The info badge: an image shown over the current activity; a tap opens the web news.
 */
public class InfoBadge implements CrossPromotionWrapper.Component
{
	private static final int[] CORNERS = {
		Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };

	private static InfoBadge sInstance = null;
	private static volatile boolean b_infoBadgeLoaded = false;
	private static volatile boolean b_infoBadgeDismissed = false;

	private String mFileName = null;
	private volatile File mImage = null;
	private int mCorner = 0, mMarginX = 0, mMarginY = 0, mWidth = 0, mHeight = 0;
	private ImageView mView = null;

	public static synchronized InfoBadge getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new InfoBadge();
		}
		return sInstance;
	}

	void setFileName(String fileName)
	{
		mFileName = fileName;
	}

	void setParameters(int corner, int marginX, int marginY, int width, int height)
	{
		mCorner = corner;
		mMarginX = marginX;
		mMarginY = marginY;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void update(File directory)
	{
		File image = new File(directory, mFileName);
		if (CrossPromotionWrapper.downloadFile(mFileName, image))
		{
			mImage = image;
			b_infoBadgeLoaded = true;
		}
	}

	@Override
	public void unload(File directory)
	{
		mImage = null;
		b_infoBadgeLoaded = false;
	}

	void show(final Activity activity)
	{
		final File image = mImage;
		if (image == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
				if (bitmap == null)
				{
					return;
				}
				removeView();
				mView = new ImageView(activity);
				mView.setImageBitmap(bitmap);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						mWidth > 0 ? mWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
						mHeight > 0 ? mHeight : ViewGroup.LayoutParams.WRAP_CONTENT,
						CORNERS[Math.max(0, Math.min(mCorner, 3))]);
				params.setMargins(mMarginX, mMarginY, mMarginX, mMarginY);
				mView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						b_infoBadgeDismissed = true;
						WebNews.getInstance().show(activity);
					}
				});
				activity.addContentView(mView, params);
			}
		});
	}

	void hide(Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				removeView();
			}
		});
	}

	private void removeView()
	{
		if (mView != null && mView.getParent() != null)
		{
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		mView = null;
	}

	public static boolean GetInfoBadgeLoadedState()
	{
		return b_infoBadgeLoaded;
	}

	public static boolean GetInfoBadgeDismissedState()
	{
		return b_infoBadgeDismissed;
	}

	public static void ResetInfoBadgeLoadedState()
	{
		b_infoBadgeLoaded = false;
	}

	public static void ResetInfoBadgeDismissedState()
	{
		b_infoBadgeDismissed = false;
	}
}
