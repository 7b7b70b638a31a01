package com.tormerio.nativeads.base;

import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.api.BaseNativeAd.AdProvider;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sliding window limit of at most maxRequests requests per 60 seconds. canFetch does not record
 * anything; recordRequest must be called after each request is sent. Example: with maxRequests 3
 * and requests at 0 s, 10 s and 20 s, canFetch stays false until just after 60 s.
 */
public class RequestRateLimiter {
    private Queue<Long> requestTimes;
    private int maxRequests;

    private AdProvider vendor;

    public RequestRateLimiter(int maxRequests, AdProvider vendor) {
        this.maxRequests = maxRequests;
        this.vendor = vendor;
        requestTimes = new LinkedBlockingQueue<>();
    }

    public boolean canFetch() {
        if (requestTimes.size() < maxRequests) {
            return true;
        } else {
            long currentMillis = System.currentTimeMillis();
            // the oldest of the last maxRequests requests must be more than a minute old
            if (currentMillis - requestTimes.peek() > 60 * 1000) {
                return true;
            }
            HSLogger.debug("HSLog.NativeAdController", "fetchAds(), too frequency, break, vendor = " + vendor + ", request date queue = " + requestTimes + ", current time millis = " + currentMillis);
            return false;
        }
    }

    public void recordRequest() {
        // Drops the oldest entries so the queue keeps at most maxRequests timestamps. This also
        // trims the queue after the limit has been lowered.
        while (requestTimes.size() >= maxRequests) {
            requestTimes.poll();
        }
        requestTimes.add(System.currentTimeMillis());
    }

    /**
     * A new limit takes effect at the next canFetch. A lowered limit drops the oldest timestamps
     * at once, so canFetch looks at the oldest of the last maxRequests requests.
     */
    public void setMaxRequests(int maxRequests) {
        this.maxRequests = maxRequests;
        while (requestTimes.size() > maxRequests) {
            requestTimes.poll();
        }

    }
}
