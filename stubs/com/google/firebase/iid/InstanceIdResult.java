/* Part of the push-token stand-in (see FirebaseInstanceId). */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
