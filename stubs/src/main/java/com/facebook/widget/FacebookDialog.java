// Stand-in for the Facebook SDK 3 (a sign-in service): the native share dialogs. It can always
// present; present() starts a plain share intent and returns the call the activity waits on.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.model.OpenGraphAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class FacebookDialog
{
	public enum ShareDialogFeature
	{
		SHARE_DIALOG,
		PHOTOS
	}

	public enum OpenGraphActionDialogFeature
	{
		OG_ACTION_DIALOG
	}

	/** A share the activity waits the result of. */
	public static class PendingCall
	{
		private final UUID mCallId = UUID.randomUUID();
		private final int mRequestCode;
		private final Intent mIntent;

		PendingCall(int requestCode, Intent intent)
		{
			mRequestCode = requestCode;
			mIntent = intent;
		}

		public UUID getCallId()
		{
			return mCallId;
		}

		public int getRequestCode()
		{
			return mRequestCode;
		}

		public Intent getRequestIntent()
		{
			return mIntent;
		}
	}

	private static final int DEFAULT_REQUEST_CODE = 0xface;

	private final Activity mActivity;
	private final int mRequestCode;
	private final Intent mIntent;

	private FacebookDialog(Activity activity, int requestCode, Intent intent)
	{
		mActivity = activity;
		mRequestCode = requestCode;
		mIntent = intent;
	}

	/**
	 * Always true in this stub, whatever the features; the Facebook SDK answers true only when an
	 * installed Facebook app supports them.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
	{
		return true;
	}

	public static boolean canPresentOpenGraphActionDialog(Context context, OpenGraphActionDialogFeature... features)
	{
		return true;
	}

	/**
	 * Starts a plain share intent for result, where the Facebook SDK's present() opens the
	 * Facebook app's native dialog.
	 */
	public PendingCall present()
	{
		PendingCall call = new PendingCall(mRequestCode, mIntent);
		mIntent.putExtra("com.facebook.platform.protocol.CALL_ID", call.getCallId().toString());
		mActivity.startActivityForResult(mIntent, mRequestCode);
		return call;
	}

	public static class ShareDialogBuilder
	{
		private final Activity mActivity;
		private int mRequestCode = DEFAULT_REQUEST_CODE;
		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");

		public ShareDialogBuilder(Activity activity)
		{
			mActivity = activity;
		}

		public ShareDialogBuilder setRequestCode(int requestCode)
		{
			mRequestCode = requestCode;
			return this;
		}

		public ShareDialogBuilder setLink(String link)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture)
		{
			mIntent.putExtra("picture", picture);
			return this;
		}

		public ShareDialogBuilder setName(String name)
		{
			mIntent.putExtra(Intent.EXTRA_SUBJECT, name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption)
		{
			mIntent.putExtra("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description)
		{
			mIntent.putExtra("description", description);
			return this;
		}

		public FacebookDialog build()
		{
			return new FacebookDialog(mActivity, mRequestCode, mIntent);
		}
	}

	public static class PhotoShareDialogBuilder
	{
		private final Activity mActivity;
		private final ArrayList<Uri> mPhotos = new ArrayList<>();

		public PhotoShareDialogBuilder(Activity activity)
		{
			mActivity = activity;
		}

		public PhotoShareDialogBuilder addPhotoFiles(Collection<File> files)
		{
			for (File file : files)
			{
				mPhotos.add(Uri.fromFile(file));
			}
			return this;
		}

		public FacebookDialog build()
		{
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mPhotos);
			return new FacebookDialog(mActivity, DEFAULT_REQUEST_CODE, intent);
		}
	}

	public static class OpenGraphActionDialogBuilder
	{
		private final Activity mActivity;
		private final OpenGraphAction mAction;
		private final String mPreviewPropertyName;

		public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName)
		{
			mActivity = activity;
			mAction = action;
			mPreviewPropertyName = previewPropertyName;
		}

		public FacebookDialog build()
		{
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, mAction.getInnerJSONObject().toString());
			intent.putExtra("previewPropertyName", mPreviewPropertyName);
			return new FacebookDialog(mActivity, DEFAULT_REQUEST_CODE, intent);
		}
	}
}
