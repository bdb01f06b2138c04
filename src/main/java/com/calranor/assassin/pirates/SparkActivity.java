package com.calranor.assassin.pirates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.calranor.geea.spark2.CameraJava;
import org.calranor.geea.spark2.HasOfferJava;
import org.calranor.geea.spark2.MicrophoneJava;
import org.calranor.geea.spark2.MogaController;
import org.calranor.geea.spark2.PopupJava;
import org.calranor.geea.spark2.SignalManager;
import org.calranor.geea.spark2.UpsightJava;
import org.calranor.geea.spark2.VirtualKeyboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * The launcher activity: loads the native engine, gives it a screen to draw on and hands every
 * lifecycle call to the Java modules through SignalManager. The bridges reach it through thiz.
 */
public class SparkActivity extends Activity
{
	public static SparkActivity thiz = null;

	/** The engine's virtual keyboard; the engine opens and closes it through this field. */
	public VirtualKeyboard mVirtualKeyboard = null;

	static
	{
		System.loadLibrary("spark");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		thiz = this;
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));

		CameraJava.onCreate();
		PopupJava.onCreate();
		HasOfferJava.onCreate();
		UpsightJava.onCreate();

		// Created before onCreate is forwarded: it picks its implementation in its own onCreate.
		mVirtualKeyboard = new VirtualKeyboard();
		SignalManager.getInstance().onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		SignalManager.getInstance().onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		SignalManager.getInstance().onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Utils.msdkState = Utils.MsdkState.MSDK_RUNNING;
		CameraJava.onResume();
		PopupJava.onResume();
		MicrophoneJava.onResume();
		if (MogaController.instance != null)
		{
			MogaController.instance.OnResume();
		}
		SignalManager.getInstance().onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Utils.msdkState = Utils.MsdkState.MSDK_PAUSED;
		CameraJava.onPause();
		MicrophoneJava.onPause();
		if (MogaController.instance != null)
		{
			MogaController.instance.OnPause();
		}
		SignalManager.getInstance().onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SignalManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MicrophoneJava.onDestroy();
		if (MogaController.instance != null)
		{
			MogaController.instance.OnDestroy();
		}
		SignalManager.getInstance().onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		SignalManager.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SignalManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/** A tapped push reaches the running game here; GetPushes reads it through getIntent(). */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/** {width, height} of the display in pixels. */
	public int[] GetDeviceScreenSize()
	{
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		return new int[] { size.x, size.y };
	}

	/**
	 * How the game's data is packaged: 0, assets in the APK; 1 or 2, files copied to the cache
	 * folder first; other values, read through the file descriptor the engine passes.
	 */
	public int getAndroidVersion()
	{
		return getResources().getInteger(R.integer.dataPackaging);
	}

	/** Copies the file into the cache folder under the given name and returns the new path. */
	public String CopyFileToCacheFolder(String path, String name)
	{
		File target = new File(getCacheDir(), name);
		try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target))
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return target.getAbsolutePath();
	}
}
