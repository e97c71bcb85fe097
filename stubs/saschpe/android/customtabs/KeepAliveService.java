/* Part of the custom-tabs helper stand-in: the service a browser binds to keep the app alive. */
package saschpe.android.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
