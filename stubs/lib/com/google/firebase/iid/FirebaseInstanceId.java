// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served by any registry): tokens are made here, with no
// network; each sender and scope gets a random token once, kept for the instance's life.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * @param authorizedEntity the sender id
     * @param scope for example "FCM"
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        // Makes no network call, so never throws, unlike Firebase.
        String key = authorizedEntity + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }
}
