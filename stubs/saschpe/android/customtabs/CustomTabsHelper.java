/*
 * Stand-in for the custom-tabs helper library, which no registry here serves: opens a custom
 * tab when a browser that serves them is installed, else hands the address to a fallback.
 */
package saschpe.android.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabsHelper {

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    /** Lets the browser bind KeepAliveService, so that this app stays alive behind the tab. */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAlive = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra("android.support.customtabs.extra.KEEP_ALIVE", keepAlive);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
