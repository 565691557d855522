/*
 * Plays one of the app's raw audio resources, chosen by name, when told to by broadcast. onCreate
 * builds a MediaPlayer and registers a receiver for the play and stop actions. ACTION_PLAY with a
 * non-empty EXTRA_MUSIC_PATH first stops the current clip. It then turns the extra into an R.raw
 * id, resets the player and plays that resource through an android.resource URI. ACTION_STOP only
 * stops, keeping the player for reuse; onDestroy stops with release and unregisters the receiver.
 * Binding returns a binder that hands bound clients the service instance itself.
 */
package cn.melrivio.fyc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

/**
 * 播放音乐服务
 *
 */
public class MusicPlayService extends Service {

    private static final String TAG = "MusicPlayService";

    public static final String ACTION_PLAY = "cn.melrivio.fyc.ACTION_PLAY";
    public static final String ACTION_STOP = "cn.melrivio.fyc.ACTION_STOP";
    public static final String EXTRA_MUSIC_PATH = "music_path";

    /**
     * Shared between the receiver callbacks and onDestroy; it becomes null after the forced stop
     * in onDestroy.
     */
    public MediaPlayer mMediaPlayer = null;

    // Service和Activity的沟通的桥梁。
    private final IBinder mBinder = new MusicPlayBinder();

    /**
     * Lets a client in the same process that binds to the service call its public members
     * directly.
     */
    public class MusicPlayBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The bundled clip is only the starting data source; play() resets the player before
        // loading the requested resource.
        mMediaPlayer = MediaPlayer.create(MusicPlayService.this, R.raw.paint_audio_1);
        registBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public ComponentName startService(Intent service) {
        Log.i(TAG, "startService");
        return super.startService(service);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Passing true releases the player as well as stopping it, so its native resources do not
        // outlive the service.
        stop(true);

        unregistBroadcast();

        super.onDestroy();
    }

    private void play(String musicResKey) {
        Log.i(TAG, "musicResKey:" + musicResKey);
        try {
            // Reset puts the player back in the idle state, the only state in which setDataSource
            // is allowed. If the lookup below fails, the player is left idle and nothing plays.
            mMediaPlayer.reset();

            int musicResId = exchangeMusicRawId(musicResKey);
            // exchangeMusicRawId returns 0 when the name is not found, and generated resource ids
            // are positive, so any value below 1 means there is nothing to play.
            if (musicResId < 1) {
                return;
            }

            try {
                Uri rawUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + musicResId);
                mMediaPlayer.setDataSource(getApplicationContext(), rawUri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() is synchronous and blocks the calling thread until the clip is ready. If
            // setDataSource failed above, prepare throws, and the outer catch below swallows it.
            mMediaPlayer.prepare();

            mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i(TAG, "onError what:" + what + " extra:" + extra);
                    // Returning false tells MediaPlayer the error was not handled, so it goes on
                    // to its completion listener; none is set here.
                    return false;
                }
            });
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the id by reflection, so musicResKey must equal a field name in R.raw exactly:
     * "paint_audio_1" gives R.raw.paint_audio_1. An unknown name or a failed field read leaves the
     * result at 0.
     */
    private int exchangeMusicRawId(String musicResKey) {
        int musicResId = 0;
        try {
            Field field = R.raw.class.getField(musicResKey);
            musicResId = field.getInt(new R.raw());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return musicResId;
    }

    /**
     * With isForce false, playback only stops and the player is kept for the next play(). With
     * isForce true, the player is reset, released and nulled.
     */
    private void stop(boolean isForce) {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                if (isForce) {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * register BroadcastReceiver
     */
    public void registBroadcast() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ACTION_PLAY);
        localIntentFilter.addAction(ACTION_STOP);
        Utils.registerAppReceiver(this, mReceiver, localIntentFilter);
    }

    /**
     * Must be paired with an earlier registBroadcast; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregistBroadcast() {
        unregisterReceiver(mReceiver);
    }


    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_PLAY)) {
                String musicResKey = intent.getStringExtra(EXTRA_MUSIC_PATH);
                if (!TextUtils.isEmpty(musicResKey)) {
                    // Stopping first halts any clip that is playing before play() resets the
                    // player for the new resource.
                    stop(false);
                    play(musicResKey);
                }
            } else if (action.equals(ACTION_STOP)) {
                stop(false);
            }
        }
    };
}
