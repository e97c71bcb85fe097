/*
 * Hosts the shop web app in a full-screen AdvancedWebView. onCreate reads launch extras and the
 * device ID, then asks Firebase for an instance ID. TokenListener stores the token and posts
 * setupWebView, which requests permissions, builds the start URL and installs CustomWebViewClient
 * and PopupChromeClient. Those clients call back into this activity's public fields and methods:
 * popupWebView, the scanner result and the Twitter share. Granted fine location leads to a Play
 * services settings check handled by LocationSettingsCallback.
 */
package com.android.democustomer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.webview.CustomWebViewClient;
import app.webview.LocationSettingsCallback;
import app.webview.PopupChromeClient;
import app.webview.TokenListener;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.firebase.iid.FirebaseInstanceId;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener, Constants {

    public AdvancedWebView webView;
    /**
     * Holds the window a page opened through PopupChromeClient; it is null while no popup is open.
     */
    public AdvancedWebView popupWebView;

    /**
     * Set by TokenListener to the token, or to an error message when the request failed.
     */
    public String fcmToken;
    public String targetUrl;
    public ImageView logoView;

    /**
     * Delay in milliseconds before setupWebView runs; TokenListener sets it to 0 for push
     * launches.
     */
    public static int setupDelay = 100;

    public Handler handler = new Handler();

    /**
     * Both flags stay 0 without launch extras and become -1 when extras lack the key; only the
     * value 1 changes behaviour.
     */
    public int fromPush = 0;
    public int showAnnouncements = 0;

    /**
     * Fixed user agent for the main web view; the popup instead derives its agent from the system
     * default.
     */
    public static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, " +
                    "like Gecko) Chrome/84.0.4147.135 Mobile Safari/535.19";

    public String deviceId;

    public GoogleApiClient mGoogleApiClient;

    /** Whether the address is one of the shop's own pages: https on SHOP_HOST. */
    public static boolean isShopPage(Uri uri) {
        // Both the scheme and the host must match exactly, so an http address or a subdomain of
        // SHOP_HOST fails.
        return "https".equals(uri.getScheme()) && SHOP_HOST.equals(uri.getHost());
    }

    public static void setupWebView(MainActivity mainActivity) {
        if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        ArrayList<String> arrPermission = new ArrayList<>();
        ArrayList<String> modalMessageStrings = new ArrayList<>();

        arrPermission.add(Manifest.permission.CAMERA);
        arrPermission.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        arrPermission.add(Manifest.permission.RECORD_AUDIO);

        boolean needShowLocation = false;

        // Fine location is requested only when it is not yet granted. needShowLocation is true
        // when it is already granted or when the system advises showing a rationale.
        if (mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arrPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            needShowLocation = mainActivity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            needShowLocation = true;
        }

        if (!needShowLocation) {
            modalMessageStrings.add("Show Location");
        }

        // The list always holds the three entries above, so every call requests permissions with
        // code 124; the answer arrives in onRequestPermissionsResult.
        if (arrPermission.size() > 0) {
            // Get all required permissions from the user
            if (modalMessageStrings.size() > 0) {
                mainActivity.requestPermissions(arrPermission.toArray(new String[arrPermission.size()]), 124);
            } else {
                mainActivity.requestPermissions(arrPermission.toArray(new String[arrPermission.size()]), 124);
            }
        }

        // fcmToken and deviceId are concatenated unencoded; for example, a null deviceId appears
        // as the text "null".
        mainActivity.targetUrl = "https://www.shop.example/en?device_token="+mainActivity.fcmToken+"&pwa_app=1&device_type=1&ext_link=true&deviceId="+ mainActivity.deviceId +"&app_version=1";

        // Example: a launch with IS_SHOW_ANNOUNCEMENTS_SECTION set to 1 adds
        // &is_announcement_push=1 to the end.
        if (mainActivity.showAnnouncements == 1) {
            mainActivity.targetUrl += "&is_announcement_push=1";
        }

        mainActivity.webView.loadUrl(mainActivity.targetUrl);
        mainActivity.webView.setVisibility(View.VISIBLE);
        mainActivity.logoView.setVisibility(View.GONE);
        // Sends AdvancedWebView's page and download events to the Listener methods below.
        mainActivity.webView.setListener(mainActivity, mainActivity);

        // Webview settings
        mainActivity.webView.getSettings().setUserAgentString(USER_AGENT);
        mainActivity.webView.getSettings().setLoadsImagesAutomatically(true);
        mainActivity.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainActivity.webView.getSettings().setSupportMultipleWindows(true);
        mainActivity.webView.getSettings().setGeolocationEnabled(true);
        mainActivity.webView.getSettings().setGeolocationDatabasePath(mainActivity.getFilesDir().getPath());
        mainActivity.webView.setMixedContentAllowed(false);
        mainActivity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mainActivity.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        mainActivity.webView.getSettings().setJavaScriptEnabled(true);
        mainActivity.webView.getSettings().setLoadWithOverviewMode(true);

        mainActivity.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mainActivity.webView.getSettings().setDomStorageEnabled(true);
        // CustomWebViewClient routes clicked links; PopupChromeClient handles new windows and
        // permission requests.
        mainActivity.webView.setWebViewClient(new CustomWebViewClient(mainActivity));
        mainActivity.webView.setWebChromeClient(new PopupChromeClient(mainActivity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is forwarded before the code check so AdvancedWebView sees every result.
        webView.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 3131) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is loaded only if it parses as an https address on SHOP_HOST.
                String barcode = intent.getStringExtra("WEBAPP_URL");
                if (isShopPage(Uri.parse(barcode))) {
                    // The token is appended directly after the scanned text with no parameter
                    // name, followed by the start URL's other parameters without the announcement
                    // flag.
                    targetUrl = barcode + fcmToken+"&pwa_app=1&device_type=1&ext_link=true&deviceId="+deviceId+"&app_version=1";
                    webView.loadUrl(targetUrl);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A false return means the web view handled the press itself, so the activity is not
        // finished.
        if (!webView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate(Bundle savedInstanceState) {

        // Set before the content view so the layout extends behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logoView = findViewById(R.id.ivLogo);
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));

        // requireNonNull throws if there is no launch intent; missing extras leave both flags at
        // 0.
        Bundle extras = Objects.requireNonNull(getIntent()).getExtras();
        if (extras != null) {
            showAnnouncements = extras.getInt("IS_SHOW_ANNOUNCEMENTS_SECTION", -1);
            fromPush = extras.getInt("FROM_PUSH", -1);
        }

        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The web view is set up only after this task completes, through TokenListener.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenListener(this));
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 124) {
            // This runs for code 124 whenever fine location is held after the dialog, even if the
            // other permissions were refused.
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

                mGoogleApiClient.connect();

                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Requests high-accuracy updates every 10 s and at most every 5 s; setAlwaysShow
                // asks for the settings dialog without a "never" choice.
                locationRequest.setInterval(10 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                result.setResultCallback(new LocationSettingsCallback(this));
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * These AdvancedWebView.Listener callbacks are registered in setupWebView, and each one does
     * nothing.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    /**
     * Called by CustomWebViewClient with the raw link; the text from index 35 on is shared as
     * plain text through the Twitter app.
     */
    public void shareRefferalCodeViaTwitter(String url) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("com.twitter.android");
            share.putExtra(Intent.EXTRA_TEXT, url.substring(35));
            startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(35)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.android.chrome");
            startActivity(i);
        }
    }
}
