// Stand-in for Google Play games services: a gift or wish request.
package com.google.android.gms.games.request;

public class GameRequest
{
	private final String mRequestId;
	private final int mType;
	private final byte[] mData;

	public GameRequest(String requestId, int type, byte[] data)
	{
		mRequestId = requestId;
		mType = type;
		mData = data;
	}

	public String getRequestId() { return mRequestId; }

	public int getType() { return mType; }

	public byte[] getData() { return mData; }
}
