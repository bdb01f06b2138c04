/*
 * Plays a queue of videos through one Android MediaPlayer, drawn into a SurfaceView that sits in a
 * shared, full-screen, transparent FrameLayout over the activity content, and tells native code
 * when a video starts, pauses, resumes or finishes. Callers queue paths or descriptors and call
 * play(). The data source and prepareAsync are then run on the UI thread, and onPrepared moves
 * mState to PREPARED. A later update() positions the surface and starts playback, or pauses
 * instead if pause() came during preparation. mState is shared by the player callbacks and the
 * public methods and decides most branches, while playNextVideo resets the player and wraps round
 * the queue.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calranor.assassin.pirates.SparkActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Registered with SignalManager in the constructor so activity lifecycle calls reach it;
 * destroyVideoPlayer undoes that registration.
 */
public class VideoPlayerJava implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, ISignal {

    /**
     * Pixel rectangle for the video surface's position and size; mutable, and the single
     * mVideoClip instance is updated in place by setVideoFrame.
     */
    public static class VideoFrame {

        public int x, y, width, height;

        public VideoFrame(int pX, int pY, int pWidth, int pHeight) {
            x = pX;
            y = pY;
            width = pWidth;
            height = pHeight;
        }

        /**
         * Builds a fresh array each call in the order x, y, width, height.
         */
        public int[] toArray() {
            int[] fa = new int[4];

            fa[0] = x;
            fa[1] = y;
            fa[2] = width;
            fa[3] = height;

            return fa;
        }
    }

    /**
     * Abstraction over the view that shows the video; SurfaceViewListener is the implementation
     * created in onPrepared.
     */
    public interface SurfaceListener {
        ByteBuffer getPixelBuffer();
        int getPixelColor(int x, int y);
        SurfaceView getView();
        boolean isSurfaceCreated();
        void setSurfaceClip(VideoFrame clip);
    }

    /**
     * Static, so every player instance shares one layout and it is added to the activity only
     * once; InitLayout creates it lazily on the UI thread.
     */
    private static FrameLayout MediaLayout = null;

    /**
     * Values for mState, which getPlayerState maps to the strings below; INVALID means nothing
     * prepared or a failed prepare, and SYSTEM_INTERRUPT is set by onPause.
     */
    private static final int INVALID = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int FINISHED = 5;
    private static final int SYSTEM_INTERRUPT = 6;

    private long NativeHandle = 0;

    private MediaPlayer mMediaPlayer = null;
    private SurfaceTexture mSurfaceTexture = null;
    private SurfaceListener mSurface = null;
    private VideoFrame mVideoClip = null;

    /**
     * Queue in insertion order; mCurInfo points at one of its nodes, and indexOf on it gives the
     * position that playNextVideo and onCompletion use.
     */
    private LinkedList<FileInfo> mInfoList = new LinkedList<FileInfo>();
    private FileInfo mCurInfo = null;

    private int mState = INVALID;

    /**
     * Volume and looping are kept here as well as on the player so onPrepared can apply them again
     * to a newly prepared player.
     */
    private float mVolume = 1.0f;
    private boolean mIsLooping = false;
    /**
     * Set by pause() while PREPARING or INVALID; update() consumes it by pausing instead of
     * starting, and play() clears it.
     */
    private boolean mIsPausedWhilePreparing = false;
    /**
     * Position in milliseconds saved when pausing, returned by getCurrentTime while PAUSED because
     * the player no longer reports itself as playing.
     */
    private int mPausedTime = 0;

    /**
     * Allows only one seek at a time: setCurrentTime clears it and onSeekComplete sets it again.
     */
    private boolean mCanSeek = true;

    private static final String VIDEO_PLAYER_STATE_STOPPED = "StateStopped";
    private static final String VIDEO_PLAYER_STATE_PLAYING = "StatePlaying";
    private static final String VIDEO_PLAYER_STATE_PAUSED = "StatePaused";
    private static final String VIDEO_PLAYER_STATE_BUFFERING = "StateBuffering";
    private static final String VIDEO_PLAYER_STATE_FAILED = "StateFailed";
    private static final String VIDEO_PLAYER_STATE_UNKNOWN = "StateUnknown";

    public native void onQueueStart();
    public native void onQueueFinish();
    public native void onVideoStart();
    public native void onVideoResume();
    public native void onVideoPause();
    public native void onVideoFinish();

    public VideoPlayerJava() {

        // register the video signals
        SignalManager.getInstance().registerCallback(this);

        // we will spread the video out all over the screen
        int[] deviceWidth = SparkActivity.thiz.GetDeviceScreenSize();
        // Element 0 of the returned array is used as the width and element 1 as the height, so the
        // default clip covers the whole screen from the origin.
        mVideoClip = new VideoFrame(0, 0, deviceWidth[0], deviceWidth[1]);
    }

    /**
     * Creates and attaches views, so it must run on the UI thread; the null check makes repeated
     * calls do nothing.
     */
    private static void InitLayout()
    {
        if (MediaLayout == null) {

            // We need a FrameLayout that can contain a subview in order to display
            // our video. We add this FrameLayout onto the SparkActivity content in a global manner,
            // so it will be "on top" of all the other views.
            MediaLayout = new FrameLayout(SparkActivity.thiz);
            MediaLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            MediaLayout.setBackgroundColor(Color.TRANSPARENT);

            // addContentView layers the layout above the existing content, so the video appears
            // over the other views.
            SparkActivity.thiz.addContentView(MediaLayout, MediaLayout.getLayoutParams());
        }
    }

    private void initMediaPlayer() {

        // The layout is created asynchronously on the UI thread while the player below is created
        // at once on the calling thread, so MediaLayout can still be null for a moment; onPrepared
        // and onCompletion check it.
        SparkActivity.thiz.runOnUiThread(new Runnable() {
            public void run() {
                InitLayout();
            }
        });



        // The player is created once and reused; all its listeners are this object, so its
        // callbacks drive mState.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A partial wake lock keeps the CPU running during playback.
            mMediaPlayer.setWakeMode(SparkActivity.thiz.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
        }
    }

    private void playVideo(final FileInfo fi) {

        // we need to post a runnable on the UI thread to actually use the MediaPlayer to prepare the video
        SparkActivity.thiz.runOnUiThread(new Runnable()
        {
            public void run() {

                if (mMediaPlayer != null) {
                    // Any path containing "http", which includes "https", is treated as a URL and
                    // handed over as a Uri.
                    if ((fi.path.contains("http")) || (fi.path.contains("https"))) {

                        try {
                            mMediaPlayer.setDataSource(SparkActivity.thiz.getApplicationContext(), Uri.parse(fi.path));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        File videofile = new File(fi.path);
                        // Version codes 1 and 2 use the plain path because onVideoAdded copies the
                        // file to the cache folder and rewrites fi.path for them; any existing
                        // file also uses its path.
                        if ((SparkActivity.thiz.getAndroidVersion() == 1)
                            || (SparkActivity.thiz.getAndroidVersion() == 2)
                            || (videofile.exists())) {

                            try {
                                mMediaPlayer.setDataSource(fi.path);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (SparkActivity.thiz.getAndroidVersion() != 0) {
                            try {
                                mMediaPlayer.setDataSource(fi.fd, fi.offset, fi.length);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try {
                                // Version code 0 treats the path as an APK asset name; openFd only
                                // works on assets stored uncompressed.
                                AssetFileDescriptor afd = SparkActivity.thiz.getAssets().openFd(fi.path);
                                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                afd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A failed setDataSource above is only logged, so prepareAsync may throw
                    // IllegalStateException here. In that case mState goes back to INVALID, which
                    // reports failed.
                    try {
                        // Set before the call so pause() and onError see PREPARING while the
                        // asynchronous prepare runs; onPrepared later moves it to PREPARED.
                        mState = PREPARING;
                        mMediaPlayer.prepareAsync();

                    } catch (IllegalStateException ise) {
                        mState = INVALID;
                        Log.e("Spark2", "MediaPlayer Exception", ise);
                    }
                } else {
                    Log.d("Spark2", "Error: The video file will not play because the MediaPlayer is NULL");
                }
            }
        });
    }

    /**
     * Appends to the queue; a true onCompletion flag runs onVideoAdded on the entry. Only the
     * first add into an empty queue sets mCurInfo to the head; later adds leave it alone. Each
     * call makes a new node, so the same path added twice gives two separate entries.
     */
    public void addVideoToQueue(FileDescriptor fd, long offset, long length, String path, boolean onCompletion) {

        FileInfo fi = new FileInfo(fd, offset, length, path);
        mInfoList.add(fi);

        if (onCompletion)
            onVideoAdded(fi);

        // assign the very first file
        if (mCurInfo == null)
            mCurInfo = mInfoList.get(0);
    }

    /**
     * Passes a null descriptor and zero offset and length, so this entry relies on its path in
     * playVideo.
     */
    public void addVideoToQueue(String path, boolean onCompletion) {
        addVideoToQueue(null, 0, 0, path, onCompletion);
    }

    /**
     * reset stops playback and returns the player to idle, and mState goes back to INVALID, so the
     * next play() prepares the next video queued.
     */
    public void clearVideoQueue() {
        if (mMediaPlayer != null)
            mMediaPlayer.reset();
        mState = INVALID;

        mInfoList.clear();
        mCurInfo = null;
    }

    public void destroyVideoPlayer() {
        SignalManager.getInstance().unregisterCallback(this);
    }

    /**
     * Milliseconds. While paused, the saved position; otherwise 0 unless the player is actually
     * playing, so PREPARED or FINISHED both give 0.
     */
    public int getCurrentTime() {
        if( mState == PAUSED )
            return mPausedTime;

        return (mMediaPlayer != null) && (mMediaPlayer.isPlaying()) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public MediaPlayer getInternalPlayer() {
        return mMediaPlayer;
    }

    /**
     * Reads the player rather than mIsLooping, so before the player exists it returns false even
     * after setLoopVideo(true).
     */
    public boolean getLoopVideo() {
        return (mMediaPlayer != null) ? mMediaPlayer.isLooping() : false;
    }

    public ByteBuffer getPixelBuffer() {
        if (mSurface != null) {
            return mSurface.getPixelBuffer();
        }

        Log.w("Spark2", ": VideoPlayer - using a null pixel buffer");
        return null;
    }

    /**
     * Float coordinates are truncated toward zero before the lookup; with no surface the result is
     * 0.
     */
    public int getPixelColorFromVideo(float x, float y) {
        if (mSurface == null)
            return 0;
        return mSurface.getPixelColor((int)x, (int)y);
    }

    /**
     * PREPARED counts as playing because update() starts it next; INVALID and SYSTEM_INTERRUPT
     * both fall through to failed, so after onPause the state reads StateFailed until playback
     * resumes.
     */
    public String getPlayerState() {
        if (mState == PREPARING) {
            return VIDEO_PLAYER_STATE_BUFFERING;
        } else if ((mState == PLAYING) || (mState == PREPARED)) {
            return VIDEO_PLAYER_STATE_PLAYING;
        } else if (mState == PAUSED) {
            return VIDEO_PLAYER_STATE_PAUSED;
        } else if (mState == FINISHED) {
            return VIDEO_PLAYER_STATE_STOPPED;
        }
        return VIDEO_PLAYER_STATE_FAILED;
    }

    public VideoFrame getVideoClip() {
        return mVideoClip;
    }

    /**
     * Milliseconds, asked of the player only once prepare has finished; 0 before that or without a
     * player.
     */
    public int getVideoDuration() {
        return (mMediaPlayer != null) && (mState != INVALID && mState != PREPARING) ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Returns a copy, so changing the array does not move the video.
     */
    public int[] getVideoFrame() {
        return mVideoClip.toArray();
    }

    /**
     * Paths in queue order, including any cache paths written by onVideoAdded; an empty queue
     * gives an empty array.
     */
    public String[] getVideoNames() {
        String[] nameArray;

        int infoListSize = mInfoList.size();
        if (infoListSize == 0) {
            nameArray = new String[0];
        } else {
            nameArray = new String[infoListSize];

            int i = 0;
            for (FileInfo infoNode : mInfoList) {
                nameArray[i++] = infoNode.path;
            }
        }

        return nameArray;
    }

    public float getVolume() {
        return mVolume;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Acts only once the layout and surface exist. Since onError returns false, this also runs
        // after errors.
        if ((MediaLayout != null) && (mSurface != null)) {

            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {

                // no looping and no system interruption: the video is finished
                if (!mIsLooping && mState != SYSTEM_INTERRUPT) {

                    mState = FINISHED;
                    onVideoFinish();

                    // clear the view if we play our last video file(pause activity use case)
                    if ((mInfoList.indexOf(mCurInfo) >= mInfoList.size() - 1) && mSurface != null && mSurface.isSurfaceCreated())
                        MediaLayout.removeView(mSurface.getView());
                }
            } else if (!mIsLooping) {
                // The player still reports playing and looping is off, so playback is paused
                // through pause(), which saves the position and notifies native code.
                pause();
            }
        }
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {


    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after the error. A video that fails
        // while preparing reports failed.
        Log.e("Spark2", "Error occurred while playing video. what(" + what + ")  extra(" + extra + ")");
        if (mState == PREPARING)
            mState = INVALID;
        return false;
    }

    @Override
    public void onPause() {
        // Only records the interruption, so onCompletion does not mark the video finished and the
        // next play() resumes through resume(); the player itself is not paused here.
        mState = SYSTEM_INTERRUPT;
    }

    @Override
    public void onPrepared(MediaPlayer player)  {

        // reapply these settings to the prepared player
        setVolume(mVolume);
        setLoopVideo(mIsLooping);

        if (mSurface == null) {
            // The surface view is made once, with the first prepared player, and reused for later
            // videos; with no texture the view's own holder surface receives the frames.
            mSurface = new SurfaceViewListener(SparkActivity.thiz.getApplicationContext(), player, mSurfaceTexture);

            if (MediaLayout != null) {
                MediaLayout.addView(mSurface.getView());
            }
        }

        // Playback does not start here; update() starts it or pauses it.
        mState = PREPARED;
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        mCanSeek = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * For version codes 1 and 2 only, copies the file into the cache folder and points fi.path at
     * the copy. When called off the UI thread, this and playVideo are both posted there in order,
     * so a later prepare sees the new path.
     */
    public void onVideoAdded(final FileInfo fi) {
        SparkActivity.thiz.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if ((SparkActivity.thiz.getAndroidVersion() == 1) || (SparkActivity.thiz.getAndroidVersion() == 2)) {

                    StringTokenizer st1 = new StringTokenizer(fi.path,"/");
                    // The last '/'-separated token is the file name: "videos/intro.mp4" gives
                    // "intro.mp4"; a path without '/' gives the whole path, and an empty or
                    // slash-only path leaves it null.
                    String pathsubstr = null;

                    while (st1.hasMoreTokens()) {
                        pathsubstr = st1.nextToken();
                    }

                    fi.path = SparkActivity.thiz.CopyFileToCacheFolder(fi.path, pathsubstr);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void pause() {

        // if we had to pause while the video is still buffering
        if ((mState == PREPARING) || (mState == INVALID))
        {
            // No prepared player to pause yet, so only the request is recorded for update() to
            // honour.
            mIsPausedWhilePreparing = true;
        }
        else {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

                // Read before pausing and before mState becomes PAUSED, while isPlaying is still
                // true, so getCurrentTime returns the real position rather than 0.
                mPausedTime = getCurrentTime();

                mMediaPlayer.pause();

                onVideoPause(); // notify the native cpp we are now paused
            }

            mState = PAUSED;
        }
    }

    /**
     * PAUSED and SYSTEM_INTERRUPT resume the player; every other state except PLAYING prepares
     * mCurInfo again, if a video is queued.
     */
    public void play() {

        // we're starting the player for the first time
        if (mMediaPlayer == null)
            initMediaPlayer();

        // we're resuming from a paused state
        if (mState == PAUSED || mState == SYSTEM_INTERRUPT)
            resume();
        else if (mState != PLAYING && mCurInfo != null)
            playVideo(mCurInfo);

        // cancel any pause requested while the video was preparing
        mIsPausedWhilePreparing = false;
    }

    /**
     * Resets the player and advances mCurInfo with wrap-around: with three queued, index 2 goes to
     * 0, and a current entry not in the list (-1) also goes to 0. play() then sees INVALID and
     * prepares the new entry.
     */
    public void playNextVideo() {

        // INVALID makes the play() at the end take the prepare branch instead of resume.
        mState = INVALID;

        // we're starting for the first time
        if (mMediaPlayer == null)
            initMediaPlayer();

        // make sure we're no longer playing/pause and go to the next video
        if (mMediaPlayer.isPlaying())
            onVideoFinish();

        // Returns the player to idle, which setDataSource in playVideo needs before it can be
        // called again.
        mMediaPlayer.reset();

        // With an empty queue the player is left idle and mState stays INVALID.
        if (mInfoList.size() == 0) {
            Log.w("Spark2", ": MediaPlayer - your video list is empty");
            return;
        }

        int index = mInfoList.indexOf(mCurInfo);
        if ((index + 1) >= mInfoList.size())
            index = 0;
        else
            index++;

        // set the next video as our current video
        mCurInfo = mInfoList.get(index);

        play();
    }

    public void release() {

        // Runs on the UI thread because it removes a view; clearing mSurface lets the next
        // onPrepared build a fresh surface for a new player.
        SparkActivity.thiz.runOnUiThread(new Runnable()
        {
            public void run() {
                if (MediaLayout != null) {
                    if (mSurface != null)
                        MediaLayout.removeView(mSurface.getView());
                }

                mSurface = null;

                // released on the main thread, after the surface view has been removed
                releaseMediaPlayer();
            }
        });

    }

    /**
     * Afterwards mMediaPlayer is null, so the next play() builds a new player through
     * initMediaPlayer.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Native code is told before start(); if start throws IllegalStateException the error is
     * logged and mState keeps its earlier value.
     */
    public void resume() {
        try {

            onVideoResume();

            mMediaPlayer.start();

            mState = PLAYING;
        } catch (IllegalStateException ise) {
            Log.e("Spark2", "MediaPlayer Exception", ise);
        }
    }

    // currentTime unit is millisecond
    public void setCurrentTime(int currentTime) {
        // While a seek is pending or there is no player the request is dropped: two calls in quick
        // succession perform only the first until onSeekComplete.
        if (mCanSeek && mMediaPlayer != null) {
            mCanSeek = false;
            mMediaPlayer.seekTo(currentTime);
        }
    }

    public void setLoopVideo(boolean pIsLooping) {
        // Stored as well so onPrepared can apply it to a player prepared later.
        mIsLooping = pIsLooping;

        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(pIsLooping);
    }

    public void setVideoFrame() {
        // Posted to the UI thread because it changes view position and layout; nothing happens
        // until the surface has been created.
        SparkActivity.thiz.runOnUiThread(new Runnable() { public void run() {
            if (mSurface != null && mSurface.isSurfaceCreated())
                mSurface.setSurfaceClip(mVideoClip);
        }});
    }

    public void setVideoFrame(int pX, int pY, int pWidth, int pHeight) {
        // Changes the shared clip in place, so holders of getVideoClip see the new values.
        mVideoClip.x = pX;
        mVideoClip.y = pY;
        mVideoClip.width = pWidth;
        mVideoClip.height = pHeight;

        setVideoFrame();
    }

    public void setVolume(float volume) {
        mVolume = volume;

        if (mMediaPlayer != null) {
            // The same value goes to both channels, on MediaPlayer's 0 to 1 scale.
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Does work only in PREPARED: it moves to PLAYING, or to PAUSED when a pause came during
     * preparation. That later pause() finds the player not playing, so it only sets PAUSED, and
     * the next play() starts it through resume().
     */
    public void update() {

        if (mState == PREPARED) {

            // place the surface where we want the video to be
            if ((mSurface != null) && (mMediaPlayer != null))
                setVideoFrame();

            // start the video
            if (mIsPausedWhilePreparing == false) {

                onVideoStart();

                mMediaPlayer.start();
                mState = PLAYING;
            } else {
                mIsPausedWhilePreparing = false;
                pause();
            }
        }
    }

    /**
     * path is mutable because onVideoAdded rewrites it; entries are matched by identity in
     * indexOf.
     */
    private static class FileInfo {

        public FileDescriptor fd = null;
        public long offset = 0, length = 0;
        public String path = "";

        public FileInfo(FileDescriptor pFD, long pOffset, long pLength, String pPath) {
            fd = pFD;
            offset = pOffset;
            length = pLength;
            path = pPath;
        }
    }

    /**
     * Connects the player's output to this view's surface, or to a surface built on a texture,
     * once the surface exists.
     */
    private static class SurfaceViewListener extends SurfaceView implements SurfaceListener, SurfaceHolder.Callback {

        private MediaPlayer mMediaPlayer = null;
        private boolean mIsSurfaceCreated = false;

        SurfaceTexture mTexture = null;
        Surface mSurface = null;

        public SurfaceViewListener(Context context, MediaPlayer player, SurfaceTexture texture) {
            super(context);

            // Registered in the constructor so surfaceCreated reaches this object when the view is
            // attached.
            getHolder().addCallback(this);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            getHolder().setFormat(PixelFormat.RGB_888);

            mMediaPlayer = player;
            mTexture = texture;

            setKeepScreenOn(true);
            setBackgroundColor(Color.TRANSPARENT);
        }

        public ByteBuffer getPixelBuffer() {
            // TODO need to implement this function
            return null;
        }

        public int getPixelColor(int x, int y) {
            // TODO need to implement this function
            return 0;
        }

        public SurfaceView getView() {
            return this;
        }

        public boolean isSurfaceCreated() {
            return mIsSurfaceCreated;
        }

        /**
         * getLayoutParams is used as returned, so the view must already be in its parent layout;
         * onPrepared adds it and setVideoFrame checks isSurfaceCreated first.
         */
        public void setSurfaceClip(VideoFrame clip) {

            // set its position
            setX(clip.x);
            setY(clip.y);

            // set its size
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = clip.width;
            params.height = clip.height;
            setLayoutParams(params);
            requestLayout();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            // The player has no output surface until this runs; with a texture, frames go to a
            // Surface built on it instead of to the view's own surface.
            if (mTexture != null) {
                mSurface = new Surface(mTexture);
                mMediaPlayer.setSurface(mSurface);
            } else {
                mMediaPlayer.setSurface(surfaceholder.getSurface());
            }
            mIsSurfaceCreated = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            // Cleared so setVideoFrame and onCompletion skip the view while it has no surface.
            mIsSurfaceCreated = false;
        }
    }
}
