/* Stand-in for Firebase Cloud Messaging, whose package and server are not to be had here: the push server is played by calling the service. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Generated once and kept, as a registration token is. */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Already complete with a local UUID, unlike Firebase, whose task can wait on its server.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
