// Stand-in for Firebase's FirebaseMessaging (Firebase is not served by any registry): keeps the topics subscribed to;
// there is no FCM server, so no message arrives.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /**
     * The topics subscribed to now.
     */
    public Set<String> getTopics() {
        return topics;
    }
}
