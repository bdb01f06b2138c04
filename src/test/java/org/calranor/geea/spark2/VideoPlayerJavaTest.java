/*
 * Tests the video player under Robolectric. Each test builds the game activity, queues local files
 * or stream addresses, then drives play, pause, resume, seek and skip. It checks the reported
 * state strings and the data source on the shadowed MediaPlayer. Preparation runs on the main
 * looper, so most steps are followed by idle(), and by update() where the reported state has to
 * catch up. start() gives every source a 5000 ms duration, which is the duration the first test
 * asserts.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJavaTest
{
	private SparkActivity activity;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(SparkActivity.class).setup().get();
		// MediaInfo takes a duration and then a preparation delay, both in milliseconds. A zero
		// delay lets a single idle() finish preparing any source.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	private String video(String name) throws Exception
	{
		File file = new File(activity.getFilesDir(), name);
		// The bytes are arbitrary, because the shadowed player takes its duration from the
		// provider and not from the file.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		return file.getAbsolutePath();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataSource source(VideoPlayerJava player)
	{
		// Reads what the player last passed to setDataSource, so a test can tell which queue entry
		// is loaded.
		return shadowOf(player.getInternalPlayer()).getDataSource();
	}

	@Test
	public void playsAQueueOverTheGameScreen() throws Exception
	{
		String intro = video("intro.mp4");
		String outro = video("outro.mp4");
		String stream = "http://localhost/trailer.mp4";

		VideoPlayerJava player = new VideoPlayerJava();
		// Before any frame is set, slots 2 and 3 of the video frame (width and height) match the
		// device screen size.
		assertArrayEquals(activity.GetDeviceScreenSize(), new int[] { player.getVideoFrame()[2], player.getVideoFrame()[3] });
		player.addVideoToQueue(intro, false);
		player.addVideoToQueue(outro, false);
		player.addVideoToQueue(stream, false);
		assertArrayEquals(new String[] { intro, outro, stream }, player.getVideoNames());

		player.setVolume(0.5f);
		// The pause comes before preparation finishes, so the state stays StateBuffering until the
		// looper runs. After idle() and update() the pause is kept and the player lands on
		// StatePaused, with the duration now known.
		player.play();
		player.pause();
		assertEquals("StateBuffering", player.getPlayerState());
		idle();
		player.update();
		assertEquals("paused while preparing", "StatePaused", player.getPlayerState());
		assertEquals(5000, player.getVideoDuration());

		player.resume();
		assertEquals("StatePlaying", player.getPlayerState());
		assertTrue(player.getInternalPlayer().isPlaying());
		// The seek completes on the looper, and pausing afterwards keeps the position at 1200.
		player.setCurrentTime(1200);
		idle();
		assertEquals(1200, player.getCurrentTime());
		player.pause();
		assertEquals(1200, player.getCurrentTime());

		player.playNextVideo();
		idle();
		player.update();
		assertEquals("StatePlaying", player.getPlayerState());
		assertEquals(DataSource.toDataSource(outro), source(player));
		// From outro, two more skips go to the stream and then back to intro, so the queue index
		// wraps to the start after the third entry.
		player.playNextVideo();
		player.playNextVideo();
		idle();
		assertEquals("wraps around", DataSource.toDataSource(intro), source(player));

		// A new queue plays even though the last one was playing.
		player.update();
		player.clearVideoQueue();
		player.addVideoToQueue(outro, false);
		player.play();
		idle();
		player.update();
		assertEquals("StatePlaying", player.getPlayerState());
		assertEquals(DataSource.toDataSource(outro), source(player));

		player.setVideoFrame(10, 20, 300, 200);
		assertArrayEquals(new int[] { 10, 20, 300, 200 }, player.getVideoFrame());

		// After release the internal player is null, yet clearing the queue still works and leaves
		// it empty.
		player.release();
		idle();
		assertNull(player.getInternalPlayer());
		player.clearVideoQueue();
		assertEquals(0, player.getVideoNames().length);
	}

	@Test
	public void withNothingPlayableThePlayerReportsFailed() throws Exception
	{
		VideoPlayerJava player = new VideoPlayerJava();
		// With an empty queue, play() ends in StateFailed once the looper runs.
		player.play();
		idle();
		assertEquals("nothing queued yet", "StateFailed", player.getPlayerState());

		String broken = video("broken.mp4");
		// Setting this source throws IOException. EMULATE makes calls made in a wrong state behave
		// as on a device instead of being ignored.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
		shadowOf(player.getInternalPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.addVideoToQueue(broken, false);
		player.play();
		idle();
		assertEquals("StateFailed", player.getPlayerState());

		// A stream that cannot be reached fails while preparing.
		player.clearVideoQueue();
		player.addVideoToQueue("http://localhost/missing.mp4", false);
		player.play();
		// The error listener is fired by hand, as an unreachable stream would report it. No idle()
		// is needed because the failed state is asserted straight after.
		shadowOf(player.getInternalPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("StateFailed", player.getPlayerState());
	}

	/** The game with its data packaged another way. */
	public static class PackagedActivity extends SparkActivity
	{
		/**
		 * Static because Robolectric constructs the activity itself, so a test sets the value
		 * before building it. Each test that builds PackagedActivity sets it first.
		 */
		static int packaging = 0;

		@Override
		public int getAndroidVersion()
		{
			return packaging;
		}
	}

	@Test
	public void theDataSourceFollowsHowTheDataIsPackaged() throws Exception
	{
		// With packaging 1 and the flag set, the file is copied into the cache directory under the
		// same name, and that copy is both queued and played.
		PackagedActivity.packaging = 1;
		activity = Robolectric.buildActivity(PackagedActivity.class).setup().get();
		String file = video("intro.mp4");
		VideoPlayerJava player = new VideoPlayerJava();
		player.addVideoToQueue(file, true);
		String cached = new File(activity.getCacheDir(), "intro.mp4").getAbsolutePath();
		assertArrayEquals("copied to the cache first", new String[] { cached }, player.getVideoNames());
		assertTrue(new File(cached).exists());
		player.play();
		assertEquals(DataSource.toDataSource(cached), source(player));

		// Otherwise a name that is no file is read through the descriptor the engine passes.
		PackagedActivity.packaging = 3;
		try (FileInputStream in = new FileInputStream(file))
		{
			player.clearVideoQueue();
			// The descriptor, offset 1 and length 2 are expected to reach setDataSource unchanged.
			player.addVideoToQueue(in.getFD(), 1, 2, "packed/intro.mp4", false);
			player.playNextVideo();
			assertEquals(DataSource.toDataSource(in.getFD(), 1, 2), source(player));
		}
	}
}
