// Stand-in for Google+ (Google Play services): a person's profile.
package com.google.android.gms.plus.model.people;

public class Person
{
	public static final int GENDER_OTHER = 2;

	/** A profile picture. */
	public static class Image
	{
		public String getUrl() { return null; }
	}

	private final String mId;
	private final String mDisplayName;

	public Person(String id, String displayName)
	{
		mId = id;
		mDisplayName = displayName;
	}

	public String getId() { return mId; }

	public String getDisplayName() { return mDisplayName; }

	/**
	 * The fields from here down are fixed values in this stub, not profile data as in the library.
	 */
	public String getNickname() { return mDisplayName; }

	public String getBirthday() { return null; }

	public int getGender() { return GENDER_OTHER; }

	public String getLanguage() { return null; }

	public int getPlusOneCount() { return 0; }

	public String getUrl() { return null; }

	public Image getImage() { return null; }
}
