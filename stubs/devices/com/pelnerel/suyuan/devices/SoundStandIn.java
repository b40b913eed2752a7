package com.pelnerel.suyuan.devices;

import android.content.Context;

import com.pelnerel.suyuan.R;

import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's media player: under Robolectric, MediaPlayer.create(context, R.raw.x)
 * plays only sounds registered with ShadowMediaPlayer; this registers each of the app's raw
 * sounds, as the device's player knows them.
 */
public class SoundStandIn {

    /** The length the player reports for a sound, in ms. */
    private static final int DURATION = 150;

    public static void install(Context context) throws IllegalAccessException {
        for (Field sound : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }
}
