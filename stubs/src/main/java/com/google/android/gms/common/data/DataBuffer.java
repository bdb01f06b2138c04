// Stand-in for Google Play services: the items a load returned.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBuffer<T> implements Iterable<T>
{
	private final List<T> mItems;

	public DataBuffer(List<T> items)
	{
		mItems = new ArrayList<>(items);
	}

	public int getCount()
	{
		return mItems.size();
	}

	public T get(int position)
	{
		return mItems.get(position);
	}

	@Override
	public Iterator<T> iterator()
	{
		return mItems.iterator();
	}
}
