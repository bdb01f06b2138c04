// Stand-in for the OUYA console SDK (a device): there is no OUYA controller on this host.
package tv.ouya.console.api;

import android.content.Context;

public class OuyaController
{
	public static void init(Context context)
	{
	}
}
