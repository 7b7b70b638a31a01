/*
 * Checks three things: the task gives a non-empty id on a worker thread, it gives the same id on a
 * second call from another thread, and it gives "" when called directly on the test's main thread.
 */
package com.bravotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class GetAdvertisingIdTaskTest {

    @Test
    public void givesTheDeviceIdOrEmptyWhenPlayServicesFail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh single-thread executor runs doInBackground off the main thread.
        String id = Executors.newSingleThreadExecutor()
                .submit(() -> new GetAdvertisingIdTask(context).doInBackground()).get();
        assertFalse(id.isEmpty());
        assertEquals(id, Executors.newSingleThreadExecutor()
                .submit(() -> new GetAdvertisingIdTask(context).doInBackground()).get());
        // Play services refuse a call from the main thread: the task answers "" instead of throwing.
        assertEquals("", new GetAdvertisingIdTask(context).doInBackground());
    }
}
