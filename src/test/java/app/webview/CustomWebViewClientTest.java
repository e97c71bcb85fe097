/*
 * Drives the WebViewClient that MainActivity installs, calling shouldOverrideUrlLoading directly
 * and checking which activity or intent each address starts. The tests cover the scanner round
 * trip, where a scanned address is loaded only on RESULT_OK and only for the shop host, with token
 * and device parameters added. They also cover tracking links, external links shared or opened in
 * a native app, and the Custom Tab path taken below Android 11.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.android.democustomer.MainActivity;
import com.android.democustomer.MainActivityTest;
import com.android.democustomer.R;
import com.android.democustomer.SimpleScannerActivity;
import com.android.democustomer.TrackWebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewClientTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly started
     * activity.
     */
    final MainActivity activity = MainActivityTest.start().get();
    final WebViewClient client = shadowOf(activity.webView).getWebViewClient();

    /**
     * Returns true when the client handles the address itself instead of letting the web view load
     * it.
     */
    boolean open(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void scannedShopCodeLoadsWithTokenAndCancelledOrOtherHostLoadsNothing() {
        // The "scannerlink" path triggers the scanner even on a host that is not the shop's.
        assertTrue(open("https://a.example/scannerlink"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // MainActivity must recognise this same request code when the scanner's result comes back.
        assertEquals(3131, started.requestCode);
        assertEquals(SimpleScannerActivity.class.getName(), started.intent.getComponent().getClassName());

        // Builds the scanner from the intent MainActivity sent; setup runs it through to resumed.
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, started.intent).setup().get();
        // The scanned address ends with an empty device_token value, so the token is appended
        // straight after it.
        scanner.barcodeResult(new BarcodeResult(new Result("https://www.shop.example/qr?device_token=", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Records the current address so the next checks can show that rejected results load
        // nothing.
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        // A cancelled result with no data must leave the page unchanged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(loaded, shadowOf(activity.webView).getLastLoadedUrl());
        // An OK result whose host is not SHOP_HOST must also be ignored.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("WEBAPP_URL", "https://other.example/qr?device_token="));
        assertEquals(loaded, shadowOf(activity.webView).getLastLoadedUrl());

        // Passes back the scanner's own result intent, so the extra key written by the scanner and
        // read by MainActivity must match.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // Expected address: the scanned text, then the token, then pwa_app=1, device_type=1,
        // ext_link=true, the device id and app_version=1, in that order.
        assertEquals("https://www.shop.example/qr?device_token=" + activity.fcmToken + "&pwa_app=1&device_type=1&ext_link=true&deviceId="
                + activity.deviceId + "&app_version=1", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void trackLinkOpensTrackingPage() {
        assertTrue(open("https://a.example/order?trackUrl=https%3A%2F%2Ft.example%2F7"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackWebActivity.class.getName(), started.getComponent().getClassName());

        // setup runs onCreate, which loads the address from the extra.
        TrackWebActivity track = Robolectric.buildActivity(TrackWebActivity.class, started).setup().get();
        assertEquals("https://t.example/7", shadowOf(track.webView).getLastLoadedUrl());
    }

    @Test
    public void externalLinksShareOnTwitterOrOpenNativeAppOnly() {
        // Drops intents left over from starting the activity, so each getNextStartedActivity call
        // sees only what these links start.
        shadowOf(activity).clearNextStartedActivities();
        // The target keeps its own "?text=hi" because it contains no '&' to split the url
        // parameter.
        assertTrue(open("https://a.example/externallink?url=https://twitter.com/intent/tweet?text=hi"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share addresses are sent as text with ACTION_SEND to the named package, not opened.
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("https://twitter.com/intent/tweet?text=hi", share.getStringExtra(Intent.EXTRA_TEXT));
        // Only one intent may be started per link.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(open("https://a.example/externallink?url=https://maps.example/p/1"));
        Intent nativeApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://maps.example/p/1"), nativeApp.getData());
        // The flag asks Android to open the address only in a non-browser app.
        assertTrue((nativeApp.getFlags() & Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Shop-host addresses return false so the web view loads them itself, and nothing else is
        // started.
        assertFalse(open("https://www.shop.example/en/cart"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void belowAndroid11ExternalLinkOpensStyledCustomTabInInstalledBrowser() {
        // Registers a browser for plain http views and gives it a Custom Tabs service, which
        // CustomTabsClient.getPackageName looks for.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser.example";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.browser.example";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.browser.example"), tabs);

        int sdk = Build.VERSION.SDK_INT;
        // Forces the below-Android-11 path; the finally block restores the real value so later
        // tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            assertTrue(open("https://a.example/externallink?url=https://maps.example/p/1"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.browser.example", tab.getPackage());
        assertEquals(Uri.parse("https://maps.example/p/1"), tab.getData());
        // The tab must use the app's primary colour for its toolbar and must set a close-button
        // icon.
        assertEquals(activity.getColor(R.color.colorPrimary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertNotNull(tab.getParcelableExtra(CustomTabsIntent.EXTRA_CLOSE_BUTTON_ICON));
    }
}
