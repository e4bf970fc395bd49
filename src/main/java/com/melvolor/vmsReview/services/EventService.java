/*
 * Process-wide publish/subscribe by event name; the map of subscriber lists is guarded by the
 * instance lock, and publish calls subscribers in subscription order on the caller's thread.
 */
package com.melvolor.vmsReview.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/** Publishes events by type; subscribers run on the publisher's thread. */
public class EventService {

    private static final EventService instance = new EventService();
    private final HashMap<String, List<Function<Object, Void>>> subscriptions = new HashMap<>();

    public static EventService getInstance() {
        return instance;
    }

    public synchronized void addSubscription(String type, Function<Object, Void> fn) {
        // Adding the same function twice makes it run twice per event.
        subscriptions.computeIfAbsent(type, key -> new ArrayList<>()).add(fn);
    }

    public synchronized void removeSubscription(String type, Function<Object, Void> fn) {
        // Removes one occurrence; an unknown type or an absent function changes nothing.
        subscriptions.getOrDefault(type, Collections.emptyList()).remove(fn);
    }

    public void publish(String type, Object data) {
        // A copy: subscribers may subscribe or unsubscribe while the event is handled.
        List<Function<Object, Void>> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<>(subscriptions.getOrDefault(type, Collections.emptyList()));
        }
        // Runs outside the lock; an exception from one subscriber skips the rest and reaches the
        // publisher.
        for (Function<Object, Void> fn : subscribers) {
            fn.apply(data);
        }
    }
}
