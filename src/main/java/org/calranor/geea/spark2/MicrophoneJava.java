/*
 * Static wrapper for native code around the AudioMeter singleton. A non-null mAudioMeter means
 * recording was started, and each method checks it, so calls made without a prior
 * StartRecordingAudio are ignored or return 0.
 */
package org.calranor.geea.spark2;

import android.content.pm.PackageManager;

import com.calranor.assassin.pirates.SparkActivity;

public class MicrophoneJava
{
	private static AudioMeter mAudioMeter = null;

	public static float GetSoundDecibels()
	{
		float decibels = 0.0f;
		if(mAudioMeter != null)
		{
			decibels = mAudioMeter.getAmplitude();
		}
		return decibels;
	}

    public static boolean HasMicrophone()
    {
		return SparkActivity.thiz.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	public static void StartRecordingAudio(int gain)
	{
		// Repeated calls while recording do nothing. StopRecordingAudio clears the reference, so
		// the next call fetches the instance and starts recording again.
		if (mAudioMeter == null)
		{
			mAudioMeter = AudioMeter.getInstance();
			mAudioMeter.startRecording();
		}
	}

    public static void StopRecordingAudio()
	{
		if (mAudioMeter != null)
		{
			mAudioMeter.stopRecording();
			mAudioMeter = null;
		}
	}

    public static void onDestroy()
	{
		if (mAudioMeter != null)
		{
			mAudioMeter.Destroy();
			mAudioMeter = null;
		}
	}

	public static void onPause()
	{
		if(mAudioMeter != null)
			mAudioMeter.Suspend();
	}

	public static void onResume()
	{
		if(mAudioMeter != null)
			mAudioMeter.Resume();
	}
}
