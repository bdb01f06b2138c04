package org.calranor.geea.spark2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone on a thread of its own and gives the level of the latest buffer in
 * decibels: 20·log10 of its RMS, 0 for silence or when not recording.
 */
public class AudioMeter
{
	private static final int SAMPLE_RATE = 44100;

	private static AudioMeter sInstance = null;

	private AudioRecord mRecord = null;
	private Thread mThread = null;
	private volatile boolean mRecording = false;
	private volatile float mAmplitude = 0.0f;

	public static synchronized AudioMeter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new AudioMeter();
		}
		return sInstance;
	}

	public float getAmplitude()
	{
		return mRecording ? mAmplitude : 0.0f;
	}

	public synchronized void startRecording()
	{
		if (mRecording)
		{
			return;
		}
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (mRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			mRecord.release();
			mRecord = null;
			return;
		}
		mRecord.startRecording();
		mRecording = true;
		final AudioRecord record = mRecord;
		mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				short[] buffer = new short[bufferSize / 2];
				while (mRecording)
				{
					int read = record.read(buffer, 0, buffer.length);
					if (read > 0)
					{
						mAmplitude = decibels(buffer, read);
					}
				}
			}
		}, "AudioMeter");
		mThread.start();
	}

	public synchronized void stopRecording()
	{
		mRecording = false;
		mAmplitude = 0.0f;
		if (mThread != null)
		{
			try
			{
				mThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
		if (mRecord != null)
		{
			mRecord.stop();
			mRecord.release();
			mRecord = null;
		}
	}

	/** Stops recording for a pause; Resume starts it again. */
	public void Suspend()
	{
		stopRecording();
	}

	public void Resume()
	{
		startRecording();
	}

	public void Destroy()
	{
		stopRecording();
		synchronized (AudioMeter.class)
		{
			sInstance = null;
		}
	}

	static float decibels(short[] buffer, int count)
	{
		double sum = 0;
		for (int i = 0; i < count; i++)
		{
			sum += (double) buffer[i] * buffer[i];
		}
		double rms = Math.sqrt(sum / count);
		return rms > 0 ? (float) (20.0 * Math.log10(rms)) : 0.0f;
	}
}
