// Stand-in for the Facebook SDK 3 (a sign-in service): keeps the dialog calls an activity waits on.
package com.facebook;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper
{
	private final List<FacebookDialog.PendingCall> mPendingCalls = new ArrayList<>();

	public UiLifecycleHelper(Activity activity)
	{
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
		if (pendingCall != null)
		{
			mPendingCalls.add(pendingCall);
		}
	}

	public List<FacebookDialog.PendingCall> getPendingCalls()
	{
		return mPendingCalls;
	}
}
