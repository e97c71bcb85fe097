/*
 * Supplies the main web view's chrome callbacks. When a page opens a new window, it builds a
 * full-size AdvancedWebView over the parent and stores it in activity.popupWebView. It then
 * returns the view through the WebView transport message; the popup's own chrome client removes
 * and destroys it when the page closes the window. Geolocation prompts are allowed for any origin,
 * while PermissionRequests are granted only for shop pages, a rule the popup shares.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.democustomer.MainActivity;

import im.delight.android.webview.AdvancedWebView;

public class PopupChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public PopupChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public boolean onCreateWindow(final WebView parentView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // This replaces whatever popup the field held, so only the latest popup is tracked for
        // closing.
        this.activity.popupWebView = new AdvancedWebView(this.activity);

        String newUA = WebSettings.getDefaultUserAgent(this.activity);


        this.activity.popupWebView.getSettings().setSupportZoom(true);
        this.activity.popupWebView.getSettings().setBuiltInZoomControls(true);
        this.activity.popupWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.activity.popupWebView.getSettings().setGeolocationDatabasePath(this.activity.getFilesDir().getPath());
        this.activity.popupWebView.getSettings().setSupportMultipleWindows(true);

        this.activity.popupWebView.clearCache(true);
        this.activity.popupWebView.clearHistory();
        this.activity.popupWebView.getSettings().setJavaScriptEnabled(true);
        this.activity.popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The default agent gets the suffix appended directly with no space, and then the marker
        // "; wv" is removed wherever it appears.
        this.activity.popupWebView.getSettings().setUserAgentString((newUA + "WebViewApp Foo/1").replace("; wv", ""));

        this.activity.popupWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentView.addView(this.activity.popupWebView);
        // resultMsg.obj carries the transport. The new view must be set on it before sendToTarget
        // so the engine loads the popup's content into that view.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(this.activity.popupWebView);

        this.activity.popupWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.activity.popupWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                WebView popup = activity.popupWebView;
                if (popup != null) {
                    // This runs only while the field is set, so a later close after it has been
                    // cleared does nothing.
                    parentView.removeView(popup);
                    popup.setVisibility(View.VISIBLE);
                    popup.destroy();
                    activity.popupWebView = null;
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // invoke(origin, true, false) allows location for this origin without remembering
                // the choice.
                callback.invoke(origin, true, false);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The popup uses the same shop-page rule as the main view.
                PopupChromeClient.this.onPermissionRequest(request);
            }
        });

        resultMsg.sendToTarget();

        // Returning true tells WebView that a window was created for the request.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Every requested resource is granted only to https pages on SHOP_HOST; any other origin
        // is denied outright.
        if (MainActivity.isShopPage(request.getOrigin())) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }
}
