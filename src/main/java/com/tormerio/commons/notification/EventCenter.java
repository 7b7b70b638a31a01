/*
 * Keeps a list of observers per event name behind the class lock. sendEvent fetches the list under
 * the lock but calls the observers outside it, so an observer may add or remove observers while it
 * runs. The copy-on-write lists make each send loop over a snapshot, so changes made during a send
 * take effect from the next one.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.DataBundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events within the process. Observers are called on the sender's thread, in the order
 * they were added.
 */
public class EventCenter {

    private static final Map<String, List<EventObserver>> observers = new HashMap<>();

    public static synchronized void addObserver(String name, EventObserver observer) {
        List<EventObserver> list = observers.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(name, list);
        }
        list.add(observer);
    }

    public static synchronized void removeObserver(String name, EventObserver observer) {
        List<EventObserver> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    public static void sendEvent(String name, DataBundle bundle) {
        List<EventObserver> list;
        synchronized (EventCenter.class) {
            list = observers.get(name);
        }
        if (list != null) {
            for (EventObserver observer : list) {
                observer.onReceive(name, bundle);
            }
        }
    }
}
