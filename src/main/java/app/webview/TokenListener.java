/*
 * Receives the Firebase instance ID result and stores a token string on the activity. It then
 * posts the activity's web view setup to the activity's handler, so setup waits for this task.
 */
package app.webview;

import androidx.annotation.NonNull;

import com.android.democustomer.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Objects;

public class TokenListener implements OnCompleteListener<InstanceIdResult> {
    public final MainActivity activity;

    public TokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            // On failure the exception message is stored instead, and that message is what ends up
            // as device_token in the start URL.
            activity.fcmToken = Objects.requireNonNull(task.getException()).getMessage();
        } else {
            activity.fcmToken = Objects.requireNonNull(task.getResult()).getToken();
        }

        if (activity.fromPush == 1) {
            // setupDelay is static, so after a push launch the zero delay stays for later
            // activities in the same process.
            MainActivity.setupDelay = 0;
        }

        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from setup is printed here and goes no further.
                try {
                    MainActivity.setupWebView(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, MainActivity.setupDelay);
    }
}
