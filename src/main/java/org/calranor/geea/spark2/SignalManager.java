/*
 * Forwards activity lifecycle calls and activity results to every registered ISignal listener, in
 * registration order. One lazily created instance holds the listener list. Each forwarding method
 * skips null entries, because the list accepts them. The copy-on-write list lets listeners
 * register or unregister while a call is being forwarded.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignalManager
{
	private static SignalManager instance = null;
	private List<ISignal> mConsumers = null;
    
	private SignalManager()
	{
		mConsumers = new CopyOnWriteArrayList<>();
	}
	
	/**
	 * Synchronized, so two threads asking at the same time both get the one instance.
	 */
	public static synchronized SignalManager getInstance()
	{
		if(instance == null)
    	{ 
			instance = new SignalManager();
    	}
		
    	return instance;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onCreate(savedInstanceState);
			}
		}
	}
	
	public void onDestroy()
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onDestroy();
			}
		}
	}
	
	public void onPause()
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onPause();
			}
		}
	}

	public void onRestart()
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onRestart();
			}
		}
	}
	
	public void onResume()
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onResume();
			}
		}
	}
	
	public void onStart()
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onStart();
			}
		}
	}
	
	public void onStop()
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onStop();
			}
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		for(ISignal signal : mConsumers)
		{
			if(signal != null)
			{
				signal.onWindowFocusChanged(hasFocus);
			}
		}
	}
	
	public void registerCallback(ISignal signal)
	{
		// Duplicates are allowed, and a listener registered twice gets every call twice.
		// A call in progress goes on over the list as it was, so listeners may register or
		// unregister from inside a callback.
		mConsumers.add(signal);
	}
	
	/**
	 * List.remove drops only the first matching entry, so a listener registered twice needs two
	 * calls to unregister completely.
	 */
	public void unregisterCallback(ISignal signal)
	{
		mConsumers.remove(signal);
	}
}
