/*
 * Plays the app's short UI sounds from one SoundPool that allows up to 4 streams on the music
 * stream. The pool is created, and four clips loaded, on the first getInstance call. getInstance
 * must run before any play method, because the pool field is only set there.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvatia.lite.beautifulist.R;

public class SoundManager {

    private static SoundManager mSoundManager;

    private static SoundPool    mSoundPool;

    private static int          mSoundClick;
    private static int          mSoundNotify;
    private static int          mSoundShutter;
    private static int          mSoundButtonPingSoftDouble;

    private SoundManager() {
    }

    /**
     * Only the first call creates the pool and loads the clips; the context passed on any later
     * call is not used.
     */
    public static SoundManager getInstance(Context context) {
        if (mSoundManager == null) {
            mSoundManager = new SoundManager();
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

            mSoundClick = mSoundPool.load(context, R.raw.click, 1);
            mSoundNotify = mSoundPool.load(context, R.raw.notify, 1);
            mSoundShutter = mSoundPool.load(context, R.raw.shutter, 1);
            mSoundButtonPingSoftDouble = mSoundPool.load(context, R.raw.button_ping_soft_double, 1);
        }
        return mSoundManager;
    }

    /**
     * Each call starts a new thread that plays the clip once at full volume, priority 0 and normal
     * rate.
     */
    private static void play(final int sound) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mSoundPool.play(sound, 1f, 1f, 0, 0, 1f);
            }
        }).start();
    }

    public static void playClick() {
        play(mSoundClick);
    }

    public static void playShutter() {
        play(mSoundShutter);
    }

    public static void playNotify() {
        play(mSoundNotify);
    }

    public static void playButtonPing() {
        play(mSoundButtonPingSoftDouble);
    }
}
