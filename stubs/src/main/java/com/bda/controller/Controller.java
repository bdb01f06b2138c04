// Stand-in for the MOGA controller SDK (a device): keeps its listener and a table of the
// controller's states; it sends no events by itself.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Controller
{
	private static Controller sInstance = null;

	private final Map<Integer, Integer> mStates = new HashMap<>();
	private ControllerListener mListener = null;

	public static synchronized Controller getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new Controller();
		}
		return sInstance;
	}

	public boolean init()
	{
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
	}

	public ControllerListener getListener()
	{
		return mListener;
	}

	public int getState(int state)
	{
		Integer value = mStates.get(state);
		return value != null ? value : 0;
	}

	/** Where the device reports a state (for example 4, its product version). */
	public void setState(int state, int value)
	{
		mStates.put(state, value);
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void exit()
	{
		mListener = null;
	}
}
