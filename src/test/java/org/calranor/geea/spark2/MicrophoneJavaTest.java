/*
 * Feeds a synthetic tone into Robolectric's AudioRecord shadow and checks that MicrophoneJava
 * reports its level in decibels while recording. The level reads 0 while paused or stopped, and
 * returns after resume without a new start. Levels are read by polling, because a reading follows
 * a change of input only after some delay.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneJavaTest
{
	/** What the microphone hears: a tone of the given peak, or silence at 0. */
	private static volatile int peak = 0;

	@After
	public void stop()
	{
		// Clears the audio source so later tests do not read this tone.
		ShadowAudioRecord.clearSource();
	}

	private static float levelSettledAt(float expected) throws InterruptedException
	{
		float level = MicrophoneJava.GetSoundDecibels();
		// Polls up to 200 times, 10 ms apart, until the level is within 0.5 of the expected value.
		// It returns the last reading either way, so the caller's assertion reports it.
		for (int i = 0; i < 200 && Math.abs(level - expected) > 0.5f; i++)
		{
			Thread.sleep(10);
			level = MicrophoneJava.GetSoundDecibels();
		}
		return level;
	}

	@Test
	public void givesTheLevelInDecibelsWhileRecording() throws Exception
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking)
			{
				for (int i = 0; i < sizeInShorts; i++)
				{
					// Alternates +peak and -peak, a square wave in which every sample has
					// magnitude peak.
					audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? peak : -peak);
				}
				return sizeInShorts;
			}
		});
		ActivityController<SparkActivity> controller = Robolectric.buildActivity(SparkActivity.class).setup();
		shadowOf(controller.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		assertTrue(MicrophoneJava.HasMicrophone());
		assertEquals(0f, MicrophoneJava.GetSoundDecibels(), 0f);

		peak = 10000;
		MicrophoneJava.StartRecordingAudio(1);
		// 80 is 20·log10 of the 10000 peak.
		assertEquals(80f, levelSettledAt(80f), 0.5f);

		controller.pause();
		assertEquals("a paused meter does not record", 0f, MicrophoneJava.GetSoundDecibels(), 0f);
		controller.resume();
		assertEquals(80f, levelSettledAt(80f), 0.5f);

		peak = 0;
		assertEquals("silence", 0f, levelSettledAt(0f), 0f);

		MicrophoneJava.StopRecordingAudio();
		assertEquals(0f, MicrophoneJava.GetSoundDecibels(), 0f);
		controller.pause().stop().destroy();
	}
}
