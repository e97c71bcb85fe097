/*
 * Tests MainActivity: starting from a push loads the shop address with token, device id and
 * announcement flag, and a failed token task still shows the shop. It also covers the location
 * permission result and settings callback, back navigation through history, and lifecycle calls
 * reaching the web view. start() is shared with the app.webview tests.
 */
package com.android.democustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.webview.LocationSettingsCallback;
import app.webview.TokenListener;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity from a push, as the launcher would, and lets the web view set up. */
    public static ActivityController<MainActivity> start() {
        // The expected address ends with is_announcement_push=1 when these push extras are set;
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("FROM_PUSH", 1).putExtra("IS_SHOW_ANNOUNCEMENTS_SECTION", 1)).setup();
        // Runs the work already queued on the main looper; tasks delayed further stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startFromPushLoadsShopAddressWithTokenAndDevice() {
        // Setting ANDROID_ID before start makes the address carry deviceId=dev42.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        MainActivity activity = start().get();

        // getInstance returns one instance whose token stays fixed, so this is the token
        // MainActivity used.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.shop.example/en?device_token=" + token + "&"));
        assertTrue(url, url.contains("&deviceId=dev42&") && url.endsWith("&is_announcement_push=1"));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.logoView.getVisibility());
    }

    @Test
    public void failedTokenTaskStillShowsShopWithItsMessage() {
        // Only create runs, so the test controls what happens after setup begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.handler.removeCallbacksAndMessages(null); // answer the token request with a failure instead
        // The failure message takes the token's place in the address.
        new TokenListener(activity).onComplete(Tasks.forException(new Exception("no token")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.setupDelay));

        // String.valueOf turns a missing address into "null", so the assertion fails with a
        // message instead of throwing.
        String url = String.valueOf(shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(url, url.startsWith("https://www.shop.example/en?device_token=no token&"));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void grantedLocationStartsSettingsCheckAndResolutionNeededStartsIt() {
        MainActivity activity = start().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 124 with parallel arrays: camera denied, location granted.
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        LocationSettingsCallback callback = new LocationSettingsCallback(activity);
        // SUCCESS needs no resolution, so no intent sender may be started.
        callback.onResult(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // RESOLUTION_REQUIRED must start the carried resolution for result with request code 1.
        callback.onResult(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(resolution.getIntentSender(), request.intentSender);
        assertEquals(1, request.requestCode);
    }

    @Test
    public void backGoesBackInHistoryElseLeavesAndLifecycleReachesWebView() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Two history entries make canGoBack true for the first back press.
        shadowOf(activity.webView).pushEntryToHistory("https://www.shop.example/en");
        shadowOf(activity.webView).pushEntryToHistory("https://www.shop.example/en/cart");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        // With no earlier history left, back must finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Runs every lifecycle step so pause, resume and destroy are each forwarded to the web
        // view.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        assertTrue(shadowOf(activity.webView).wasOnResumeCalled());
        assertTrue(shadowOf(activity.webView).wasDestroyCalled());
    }
}
