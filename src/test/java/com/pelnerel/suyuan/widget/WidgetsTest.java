/*
 * Checks that ITimeCounter reports each tick and then finishes on the main looper, and that
 * MyDialog's shared agreement dialog is not reused once the activity it was built for has
 * finished.
 */
package com.pelnerel.suyuan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The countdown and the shared agreement dialog. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void countdownReportsEachSecondDownToZeroThenFinishes() {
        final List<String> heard = new ArrayList<>();
        // Started at 3, the callback hears 2, 1, 0 and then finish, so the first value reported is
        // one below the start.
        new ITimeCounter(3, new ITimeCounter.GetBack() {
            @Override
            public void getTime(int time) {
                heard.add("" + time);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        }).start();
        // Advances the main looper clock 5 seconds so every step posted by the counter runs before
        // the check.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("[2, 1, 0, finish]", heard.toString());
    }

    @Test
    public void agreementDialogDismissedWhileItsScreenFinishesIsGoneAndBuiltAnew() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        MyDialog.agreeDialogShow(first);
        MyDialog.onShow();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The activity finishes before onDismiss; the dialog must then be hidden, and the next
        // agreeDialogShow builds a different AlertDialog.
        first.finish();
        MyDialog.onDismiss();
        assertFalse(shown.isShowing());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        MyDialog.agreeDialogShow(second);
        MyDialog.onShow();
        assertNotSame(shown, ShadowDialog.getLatestDialog());
    }
}
