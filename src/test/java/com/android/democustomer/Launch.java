/*
 * Starts MainActivity the way the launcher does and advances the main looper by
 * MainActivity.setupDelay so delayed setup runs. It then prints the loaded address and whether the
 * logo and web view are shown. It asserts nothing.
 */
package com.android.democustomer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Does the host's part: Android's launcher starts MainActivity; here Robolectric does. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // idleFor also runs tasks posted with a delay up to this length, which idle alone would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.setupDelay));
        System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("logo shown: " + (activity.logoView.getVisibility() == View.VISIBLE)
                + ", web view shown: " + (activity.webView.getVisibility() == View.VISIBLE));
    }
}
