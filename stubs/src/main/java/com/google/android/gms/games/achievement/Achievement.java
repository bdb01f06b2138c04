// Stand-in for Google Play games services: an achievement and the player's progress in it.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String mId;
	private final String mName;
	private final String mDescription;
	private final int mType;
	private final int mTotalSteps;
	private final int mCurrentSteps;
	private final int mState;

	public Achievement(String id, String name, String description, int type, int totalSteps, int currentSteps, int state)
	{
		mId = id;
		mName = name;
		mDescription = description;
		mType = type;
		mTotalSteps = totalSteps;
		mCurrentSteps = currentSteps;
		mState = state;
	}

	public String getAchievementId() { return mId; }

	public String getName() { return mName; }

	public String getDescription() { return mDescription; }

	public int getType() { return mType; }

	public int getTotalSteps() { return mTotalSteps; }

	public int getCurrentSteps() { return mCurrentSteps; }

	public int getState() { return mState; }

	/**
	 * Always null in this stub. The real achievement gives the URI of its revealed image.
	 */
	public Uri getRevealedImageUri() { return null; }
}
