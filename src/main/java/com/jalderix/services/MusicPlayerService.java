/*
 * Plays one audio URL at a time through a MediaPlayer owned by the service, controlled by clients
 * through the binder from onBind. startMusic records title and author, then startMediaPlayer
 * releases any earlier player, builds a new one and prepares it asynchronously, and onPrepared
 * starts playback. The prepare, completion and error callbacks each broadcast a reload so
 * listeners can refresh.
 */
package com.jalderix.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.jalderix.utilities.AppUtils;

import java.io.IOException;

public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = MusicPlayerService.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    private String mTitle;
    private String mAuthor;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all binders share the service's fields.
        return new MediaPlayerBinder();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        // Playback starts only here, once asynchronous preparation has finished.
        mp.start();
        AppUtils.broadcastReload(this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The rewind to 0 pairs with isPaused, which treats a zero position as not paused.
        mediaPlayer.seekTo(0);
        mediaPlayer.stop();
        AppUtils.broadcastReload(this);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A player in the Error state takes no seekTo or stop, so it is released here and
        // listeners are told; returning true keeps MediaPlayer from also calling onCompletion.
        mp.release();
        mMediaPlayer = null;
        AppUtils.broadcastReload(this);
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }

    public void startMediaPlayer(String url) throws IOException {

        // Releasing the earlier player first keeps only one player alive at a time.
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }

        this.mMediaPlayer = new MediaPlayer();
        this.mMediaPlayer.setDataSource(url);
        this.mMediaPlayer.setOnErrorListener(this);
        this.mMediaPlayer.setOnCompletionListener(this);
        // The partial wake lock keeps the CPU running during playback with the screen off.
        this.mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // Deprecation dealing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        } else {
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        this.mMediaPlayer.setOnPreparedListener(this);
        // Returns at once; later either onPrepared starts playback or onError releases the player.
        this.mMediaPlayer.prepareAsync();
    }

    // Service bind
    public class MediaPlayerBinder extends Binder {

        /**
         * Title and author are set before preparing, so the getters report this track while it
         * loads.
         */
        public void startMusic(String title, String author, String url) throws IOException {
            mTitle = title;
            mAuthor = author;
            startMediaPlayer(url);
        }

        public boolean isPlaying() {
            // The null checks also cover the player field cleared by onError.
            return mMediaPlayer != null && mTitle != null && mAuthor != null && mMediaPlayer.isPlaying();
        }

        public boolean isPaused() {
            // Paused means not playing with a nonzero position, so a rewound or unstarted track is
            // not paused.
            return mMediaPlayer != null && mTitle != null && mAuthor != null && !mMediaPlayer.isPlaying() && mMediaPlayer.getCurrentPosition() != 0;
        }

        public String getLastTrackTitle() {
            return mTitle;
        }

        public String getLastTrackAuthor() {
            return mAuthor;
        }

        /**
         * Does nothing when neither playing nor paused, so it never starts an unprepared player.
         */
        public void togglePlayPause() {
            if (isPlaying()) {
                mMediaPlayer.pause();
            } else if (isPaused()) {
                mMediaPlayer.start();
            }
        }
    }
}
