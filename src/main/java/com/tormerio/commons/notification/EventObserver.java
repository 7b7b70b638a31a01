/*
 * Called by EventCenter.sendEvent with the event's name and its bundle, which can be null.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.DataBundle;

public interface EventObserver {
    void onReceive(String name, DataBundle bundle);
}
