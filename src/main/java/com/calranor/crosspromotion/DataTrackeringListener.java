package com.calranor.crosspromotion;

import java.util.HashMap;

/**
 * Receives the cross-promotion screens' tracking events.
 */
public interface DataTrackeringListener
{
	void onLogEvent(String event);

	void onLogEvent(String event, HashMap<String, String> parameters);
}
