/*
 * Routes links clicked in the main web view by substring checks on the URL text. A scanner link
 * opens SimpleScannerActivity for a result, a tracking link opens TrackWebActivity, and an
 * external link goes to another app, a Custom Tab or the activity's Twitter share. Anything else
 * falls through to WebViewClient's default, so the web view loads it itself.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.democustomer.MainActivity;
import com.android.democustomer.R;
import com.android.democustomer.SimpleScannerActivity;
import com.android.democustomer.TrackWebActivity;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class CustomWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public CustomWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The framework's default for this overload passes request.getUrl() as a string to the
        // String overload below, so the routing there also applies on newer API levels.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // The checks run in this order and use contains, so the text may appear anywhere, query
        // included. A URL holding both "scannerlink" and "trackUrl" goes to the scanner.
        if (url.contains("scannerlink")) {
            Intent intent = new Intent(activity.getApplicationContext(), SimpleScannerActivity.class);
            // MainActivity.onActivityResult matches request code 3131 to load the scanned address.
            // Returning true keeps the web view from loading the link.
            activity.startActivityForResult(intent, 3131);
            return true;
        }

        if (url.contains("trackUrl")) {
            Uri targetUrl = Uri.parse(url);
            // This is null when "trackUrl" appears in the URL but not as a query key, for example
            // only in the path. The extra then holds null.
            String param = targetUrl.getQueryParameter("trackUrl");

            Intent intent = new Intent(activity.getApplicationContext(), TrackWebActivity.class);
            intent.putExtra("TRACK_URL", param);
            activity.startActivity(intent);
            return true;
        }

        if (url.contains("externallink"))
        {
            Uri targetUrl = Uri.parse(url);
            // The "url" parameter only gates this branch. What is opened is the raw url cut from
            // index 35 on.
            String param = targetUrl.getQueryParameter("url");
            if (param != null)
            {
                if (url.contains("twitter")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(35)));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (url.contains("twitter")) {
                        // This passes the whole url. shareRefferalCodeViaTwitter makes its own cut
                        // at index 35 before sharing.
                        activity.shareRefferalCodeViaTwitter(url);
                        return true;
                    } else {
                        i.setPackage("com.android.chrome");
                    }

                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException ex){
                        i.setPackage(null);
                        activity.startActivity(i);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        Uri nativeUri = Uri.parse(url.substring(35));
                        // Let a non-browser app handle the link if one is installed
                        Intent nativeIntent = new Intent(Intent.ACTION_VIEW, nativeUri)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw
                        // ActivityNotFoundException when only browsers could take the link. The
                        // empty catch then drops through to a plain Custom Tab.
                        try {
                            activity.startActivity(nativeIntent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                        }

                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(activity, Uri.parse(url.substring(35)));
                    }
                    else
                    {
                        targetUrl = Uri.parse(url.substring(35));

                        Bitmap closeIconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_back);

                        // Below Android 11 the tab gets the primary colour, no title, a hiding URL
                        // bar and the ic_back close icon.
                        CustomTabsIntent.Builder customTabsIntentBuilder =
                                new CustomTabsIntent.Builder()
                                        .setToolbarColor(activity.getResources().getColor(R.color.colorPrimary))
                                        .setShowTitle(false)
                                        .setUrlBarHidingEnabled(true)
                                        .setCloseButtonIcon(closeIconBitmap);

                        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
                        CustomTabsHelper.addKeepAliveExtra(activity, customTabsIntent.intent);
                        // The keep-alive extra is added to the same intent first. WebViewFallback
                        // is used if no Custom Tabs browser is available.
                        CustomTabsHelper.openCustomTab(activity, customTabsIntent, targetUrl, new WebViewFallback());
                    }
                }
            }

            // Every externallink URL is consumed, even one with no "url" parameter, in which case
            // nothing opens.
            return true;
        }

        // For other links the default returns false, so the web view loads them in place.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
