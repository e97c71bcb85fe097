/*
 * Checks MainActivity's WebChromeClient. It verifies that a popup window opens as a child web view
 * handed back through WebViewTransport, and that the popup's own chrome client detaches it on
 * close. It also checks that geolocation and camera prompts are granted for the shop origin and
 * denied for other origins.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.democustomer.MainActivity;
import com.android.democustomer.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupChromeClientTest {

    @Test
    public void popupOpensInsidePageClosesAndShopPagePromptsAreGranted() {
        MainActivity activity = MainActivityTest.start().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // WebViewTransport is an inner class, so it is created from the main web view.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();

        // The arguments are not a dialog and are a user gesture; true means the client accepted
        // the new window.
        assertTrue(chrome.onCreateWindow(activity.webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        // The popup is expected as a direct child of the main web view.
        assertSame(activity.webView, activity.popupWebView.getParent());
        assertSame(activity.popupWebView, transport.getWebView());

        WebView popup = activity.popupWebView;
        // The popup gets its own chrome client, whose onCloseWindow removes it from its parent.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());

        List<Object> granted = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://www.shop.example",
                (origin, allow, retain) -> granted.add(origin + " " + allow));
        String[] camera = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        chrome.onPermissionRequest(cameraRequest("https://www.shop.example/", camera, granted));
        chrome.onPermissionRequest(cameraRequest("https://other.example/", camera, granted));
        // The expected order is the geolocation grant, then the camera array granted for the shop
        // origin, then the denial for the other origin. The array matches because it is the same
        // object.
        assertEquals(List.of("https://www.shop.example true", camera, "denied https://other.example/"), granted);
    }

    /**
     * Records grant and deny calls in the shared list; grant stores the resources array itself.
     */
    static PermissionRequest cameraRequest(String origin, String[] camera, List<Object> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return camera; }
            public void grant(String[] resources) { answers.add(resources); }
            public void deny() { answers.add("denied " + origin); }
        };
    }
}
