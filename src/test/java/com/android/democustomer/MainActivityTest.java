package com.android.democustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.webview.TokenListener;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startFromPushLoadsShopAddressWithTokenAndDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)
                .putExtra("FROM_PUSH", 1).putExtra("IS_SHOW_ANNOUNCEMENTS_SECTION", 1));

        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.shop.example/en?device_token=" + token + "&"));
        assertTrue(url, url.contains("&deviceId=dev42&") && url.endsWith("&is_announcement_push=1"));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.logoView.getVisibility());
    }

    @Test
    public void failedTokenTaskKeepsItsMessageAndLoadsNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        new TokenListener(activity).onComplete(Tasks.forException(new Exception("no token")));

        assertEquals("no token", activity.fcmToken);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }
}
