package org.calranor.geea.spark2;

/**
 * An id and the value that goes with it.
 */
public class Pair<I, V>
{
	private final I mId;
	private final V mValue;

	public Pair(I id, V value)
	{
		mId = id;
		mValue = value;
	}

	public I getId()
	{
		return mId;
	}

	public V getValue()
	{
		return mValue;
	}
}
