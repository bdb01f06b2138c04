/*
 * Gives classes in this package d, e, i and w methods taking a tag, a format and varargs, with an
 * optional Throwable. Unqualified Log calls in this package, such as those in Geolocation, resolve
 * here rather than to android.util.Log.
 */
package org.calranor.geea.spark2;

// Compatibility stub: logging methods are no-ops
public class Log
{
	public static String logFile = "";

	public static void d(String p_strTag, String p_strFormat, Object ... p_Args)
	{
	}

	public static void d(String p_strTag, Throwable p_Throwable, String p_strFormat, Object ... p_Args)
	{
	}

	public static void e(String p_strTag, String p_strFormat, Object ... p_Args)
	{
	}

	public static void e(String p_strTag, Throwable p_Throwable, String p_strFormat, Object ... p_Args)
	{
	}

	public static void i(String p_strTag, String p_strFormat, Object ... p_Args)
	{
	}

	public static void i(String p_strTag, Throwable p_Throwable, String p_strFormat, Object ... p_Args)
	{
	}

	public static void w(String p_strTag, String p_strFormat, Object ... p_Args)
	{
	}

	public static void w(String p_strTag, Throwable p_Throwable, String p_strFormat, Object ... p_Args)
	{
	}
	
	private static Process logProc = null;

	/**
	 * Records "unknown" as the log file name whatever filename is given, and starts no process.
	 */
	public static void SaveLogToFile(String filename)
	{
		logFile = "unknown";
	}

	/**
	 * Destroys a held process and waits for it to exit before dropping the reference. If the wait
	 * is interrupted, logProc stays set, so a later call can retry.
	 */
	public static void CancelSaveLogToFile()
	{
		if(logProc != null)
		{
			try
			{
				logProc.destroy();
				logProc.waitFor();
				logProc = null;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
