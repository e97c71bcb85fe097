/*
 * Handles the result of the location-settings check that MainActivity starts once fine location is
 * granted. Only RESOLUTION_REQUIRED is acted on, by showing the system dialog that lets the user
 * change the settings; every other status is ignored.
 */
package app.webview;

import android.content.IntentSender;

import com.android.democustomer.MainActivity;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {
    public final MainActivity activity;

    public LocationSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                // The dialog's outcome arrives in MainActivity.onActivityResult with request code
                // 1, which matches none of its own checks.
                status.startResolutionForResult(activity, 1);
            } catch (IntentSender.SendIntentException e) { /** Ignore the error. */ }
        }
    }
}
