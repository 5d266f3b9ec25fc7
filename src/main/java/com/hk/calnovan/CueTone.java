/*
 * Loads the raw camera sound resource into a SoundPool when constructed, then plays or stops
 * sounds by the ID the caller passes.
 */
package com.hk.calnovan;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import x.boyue.cam.R;

public class CueTone {
    public static final int CAPTRUE = 1;
    private SoundPool soundPool;
    private Context context;

    public CueTone(Context ctx) {
        this.context = ctx;
        soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
        soundPool.load(context, R.raw.camera, CAPTRUE);
    }

    public void playKeySound(int sound) {
        // Arguments are full left and right volume, priority 0, loop 0 so the sound plays once,
        // and rate 1 for normal speed.
        soundPool.play(sound, 1, 1, 0, 0, 1);
    }

    public void stopKeySound(int sound) {
        soundPool.stop(sound);
    }
}
