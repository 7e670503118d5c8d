/*
 * Bound Android service that plays one video URL into a caller-supplied SurfaceView. A client
 * binds, gets the instance through LocalBinder and calls init, which replaces the MediaPlayer and
 * prepares it asynchronously; onPrepared calls start when autoStart was set, otherwise the client
 * calls start. start installs the completion listener, which adds the played time to a running
 * total and notifies the VideoPlayerServiceInterface callback. Video size changes resize the
 * surface layout through ResetSize.
 */
package com.garrorex.lib;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Calendar;

public class VideoPlayerService
        extends Service
        implements
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "VideoPlayerService";

    private VideoPlayerServiceInterface onVideoDoneCallback;

    public MediaPlayer mPlayer;
    private String url;
    private SurfaceView vidSurface;
    private SurfaceHolder vidHolder;


    private final IBinder mBinder = new LocalBinder();

    //gives bound clients access to the service instance
    public class LocalBinder extends Binder {

        public VideoPlayerService getService() {
            return VideoPlayerService.this;
        }

    }

    @Override public IBinder onBind(Intent intent){ return mBinder;}

    private boolean _autoStart = false;

    public long _startTime = 0;
    public long _endTime = 0;
    public long _elapsedTime = 0;

    public void setVideoDoneCallback(VideoPlayerServiceInterface cont) {
        onVideoDoneCallback = cont;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPlayer = new MediaPlayer();
        mPlayer.setLooping(false);
    }


    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    public IBinder onUnBind(Intent arg0) {

        return null;
    }


    public int videoHeight = 0;
    public int videoWidth = 0;
    private boolean prepared = false;

    public void init(SurfaceView mainView, String newVideo) {

        init(mainView, newVideo, false);

    }

    /**
     * Each call releases the old player and builds a new one, so listeners from an earlier video
     * do not carry over. setDataSource must come before prepareAsync; failures are only logged.
     */
    public void init(SurfaceView mainView, String newVideo, boolean autoStart) {

        vidSurface = mainView;
        url = newVideo;
        _autoStart = autoStart;

        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;

            }
        });

        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                videoHeight = height;
                videoWidth = width;

                ResetSize(vidSurface.getHeight(), vidSurface.getWidth());
            }
        });

        try {

            vidHolder = vidSurface.getHolder();
            mPlayer.setDisplay(vidHolder);

            if (!mPlayer.isPlaying() ) {

                mPlayer.setOnPreparedListener(this);
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();

            }

        } catch (Exception e) {

            Log.d(TAG, "Init error: " + e.getMessage());
        }

    }

    public int GetCurrentPosition() {

        return mPlayer.getCurrentPosition();

    }

    public int GetDuration() {

        return mPlayer.getDuration();
    }

    /**
     * Seconds played: the stored total plus, while a run is open (start set, end not), the time
     * since it began. With 30000 ms stored and a run begun 12000 ms ago it returns 42.
     */
    public int GetElapsedTime() {

        long elapsed = _elapsedTime;
        if(_startTime > 0 && _endTime == 0){

            elapsed = elapsed + (Calendar.getInstance().getTimeInMillis() - _startTime);
        }

        return (int) (elapsed / 1000);
    }

    public void ResetTimer(){

        _startTime = 0;
        _endTime = 0;
    }

    public void RestartTimer(){

        _startTime = Calendar.getInstance().getTimeInMillis();
        _endTime = 0;
    }


    public void disconnect() {

        mPlayer.setDisplay(null);

    }

    public void reconnect(SurfaceHolder holder, SurfaceView view) {

        try {

            mPlayer.setDisplay(holder);

            vidSurface = view;

        } catch (Exception ex) {

        }

    }


    int previousPosition = 0;

    /**
     * With previousPosition at 0 the run's start time is recorded and playback begins at 0;
     * otherwise it seeks 3600 ms past previousPosition and the timer is left as it was.
     */
    public void start() {

        //-- start at beginning
        if(previousPosition == 0){

            _startTime = Calendar.getInstance().getTimeInMillis();

            mPlayer.seekTo(50);
            mPlayer.seekTo(0);

        }
        //-- start where we left off
        else{

            mPlayer.seekTo( previousPosition + 3600);

        }


        mPlayer.start();

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                if(onVideoDoneCallback != null){

                    // The run is added to the total before ResetTimer clears both stamps, so
                    // GetElapsedTime then returns only the total; without a callback the player
                    // rewinds and the run stays open.
                    _endTime = Calendar.getInstance().getTimeInMillis();
                    _elapsedTime = _elapsedTime + (_endTime - _startTime);
                    ResetTimer();

                    onVideoDoneCallback.OnVideoDone();
                }
                else{

                    //-- reset
                    mPlayer.seekTo(0);

                }

            }

        });

    }

    public void stop() {

        mPlayer.stop();
        mPlayer.release();

        stopSelf();


    }

    /**
     * The video size is read from the player, then fitted: a view taller than wide fits the width,
     * otherwise the height. A 1280x720 video in a view 1080 wide and 1920 tall gets width 1080 and
     * height 720/1280*1080, truncated to 607.
     */
    public void ResetSize(int detinationHeight, int destinationWidth) {

        videoWidth = mPlayer.getVideoWidth();
        videoHeight = mPlayer.getVideoHeight();

        ViewGroup.LayoutParams lp = vidSurface.getLayoutParams();

        //-- are we in portrait?
        if (detinationHeight > destinationWidth) {

            lp.width = destinationWidth;
            lp.height = (int) (((float) videoHeight / (float) videoWidth) * destinationWidth);

        } else {

            lp.height = detinationHeight;
            lp.width = (int) (((float) videoWidth / (float) videoHeight) * detinationHeight);

        }

        vidSurface.setLayoutParams(lp);

    }

    @Override
    public void onPrepared(MediaPlayer player) {

        // MediaPlayer calls this once prepareAsync completes; start is valid only from here on.
        prepared = true;

        if (_autoStart) {

            start();

        }

    }

}
