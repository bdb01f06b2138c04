// Stand-in for the OUYA console SDK (a device): there is no OUYA controller on this host.
package tv.ouya.console.api;

import android.content.Context;

public class OuyaController
{
	private static Context sContext = null;

	public static void init(Context context)
	{
		sContext = context;
	}
}
